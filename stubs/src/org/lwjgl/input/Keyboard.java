// Stand-in for LWJGL 2's keyboard: the launcher queues key events; not part of the mod.
package org.lwjgl.input;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

public final class Keyboard {
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_T = 20;
    public static final int KEY_B = 48;
    public static final int KEY_F1 = 59;

    private static final Set<Integer> DOWN = new HashSet<Integer>();
    private static final Queue<int[]> EVENTS = new ArrayDeque<int[]>();
    private static int[] event;
    private static boolean repeatEvents;

    private Keyboard() {
    }

    /** Called by the host: the key goes down or up, and an event is queued. */
    public static void setKey(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
        EVENTS.add(new int[]{key, down ? 1 : 0});
    }

    public static boolean isCreated() {
        return true;
    }

    /** Like LWJGL, which reads a 256-key buffer, a key outside 0..255 throws. */
    public static boolean isKeyDown(int key) {
        if (key < 0 || key > 255) throw new IndexOutOfBoundsException("key " + key);
        return DOWN.contains(key);
    }

    public static void enableRepeatEvents(boolean enable) {
        repeatEvents = enable;
    }

    public static boolean areRepeatEventsEnabled() {
        return repeatEvents;
    }

    public static boolean next() {
        event = EVENTS.poll();
        return event != null;
    }

    public static int getEventKey() {
        return event[0];
    }

    public static boolean getEventKeyState() {
        return event[1] == 1;
    }
}
