// Stand-in for Minecraft 1.7.10's GUI scale, with the automatic scale; not part of the mod.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width;
    private final int height;
    private final int scaleFactor;

    /** The largest factor that keeps the GUI at least 320 by 240: 854×480 gives 427×240 at 2. */
    public ScaledResolution(Minecraft mc, int displayWidth, int displayHeight) {
        int factor = 1;
        while (displayWidth / (factor + 1) >= 320 && displayHeight / (factor + 1) >= 240) factor++;
        this.scaleFactor = factor;
        this.width = (int) Math.ceil(displayWidth / (double) factor);
        this.height = (int) Math.ceil(displayHeight / (double) factor);
    }

    public int func_78326_a() {
        return width;
    }

    public int func_78328_b() {
        return height;
    }

    public int func_78325_e() {
        return scaleFactor;
    }
}
