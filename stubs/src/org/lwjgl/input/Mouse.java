// Stand-in for LWJGL 2's mouse: the launcher queues events in window pixels (origin bottom left);
// not part of the mod.
package org.lwjgl.input;

import java.util.ArrayDeque;
import java.util.Queue;

public final class Mouse {
    private static int x;
    private static int y;
    /** {x, y, button or -1, pressed 1/0, wheel} */
    private static final Queue<int[]> EVENTS = new ArrayDeque<int[]>();
    private static int[] event = {0, 0, -1, 0, 0};
    private static final boolean[] DOWN = new boolean[3];

    private Mouse() {
    }

    /** Called by the host: the cursor moves to x, y, a button may go down or up, and an event is queued there. */
    public static void addEvent(int newX, int newY, int button, boolean pressed, int wheel) {
        x = newX;
        y = newY;
        if (button != -1) DOWN[button] = pressed;
        EVENTS.add(new int[]{newX, newY, button, pressed ? 1 : 0, wheel});
    }

    public static boolean next() {
        int[] next = EVENTS.poll();
        if (next != null) event = next;
        return next != null;
    }

    public static boolean isButtonDown(int button) {
        return button < DOWN.length && DOWN[button];
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static int getEventX() {
        return event[0];
    }

    public static int getEventY() {
        return event[1];
    }

    public static int getEventButton() {
        return event[2];
    }

    public static boolean getEventButtonState() {
        return event[3] == 1;
    }

    public static int getEventDWheel() {
        return event[4];
    }
}
