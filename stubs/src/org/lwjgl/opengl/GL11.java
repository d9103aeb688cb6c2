// Stand-in for LWJGL 2's GL11: keeps the translate/scale stack so drawn things land at screen
// coordinates, and draws nothing; not part of the mod.
package org.lwjgl.opengl;

import java.util.ArrayDeque;
import java.util.Deque;

public final class GL11 {
    public static final int GL_SRC_ALPHA = 0x302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x303;
    public static final int GL_BLEND = 0xBE2;
    public static final int GL_SCISSOR_TEST = 0xC11;

    /** {translateX, translateY, scaleX, scaleY} */
    private static float[] matrix = {0, 0, 1, 1};
    private static final Deque<float[]> STACK = new ArrayDeque<float[]>();

    private GL11() {
    }

    public static void reset() {
        matrix = new float[]{0, 0, 1, 1};
        STACK.clear();
    }

    public static int screenX(float x) {
        return Math.round(matrix[0] + matrix[2] * x);
    }

    public static int screenY(float y) {
        return Math.round(matrix[1] + matrix[3] * y);
    }

    public static void glPushMatrix() {
        STACK.push(matrix.clone());
    }

    public static void glPopMatrix() {
        matrix = STACK.pop();
    }

    public static void glTranslatef(float x, float y, float z) {
        matrix[0] += matrix[2] * x;
        matrix[1] += matrix[3] * y;
    }

    public static void glScalef(float x, float y, float z) {
        matrix[2] *= x;
        matrix[3] *= y;
    }

    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glBlendFunc(int sfactor, int dfactor) {
    }

    public static void glScissor(int x, int y, int width, int height) {
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
    }
}
