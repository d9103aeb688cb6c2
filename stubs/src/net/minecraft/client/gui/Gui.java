// Stand-in for Minecraft 1.7.10's Gui drawing helpers: fills go to the draw log, textures are not
// drawn; not part of the mod.
package net.minecraft.client.gui;

import stubs.DrawLog;

public class Gui {
    public static void func_73734_a(int left, int top, int right, int bottom, int colour) {
        DrawLog.rect(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom), colour);
    }

    /** A gradient is logged as a fill in its top colour. */
    protected void func_73733_a(int left, int top, int right, int bottom, int topColour, int bottomColour) {
        func_73734_a(left, top, right, bottom, topColour);
    }

    public void func_73732_a(FontRenderer font, String text, int centreX, int y, int colour) {
        font.func_78261_a(text, centreX - font.func_78256_a(text) / 2, y, colour);
    }

    public void func_73729_b(int x, int y, int u, int v, int width, int height) {
    }
}
