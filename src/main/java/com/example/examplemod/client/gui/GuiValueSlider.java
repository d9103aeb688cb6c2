/*
 * A labeled slider that maps a fraction between 0 and 1 onto the range from minimum to maximum,
 * reports each new value to a ValueCallback and calls Config.save once when a drag ends. A press
 * and every draw call during a drag recompute the value from the mouse, so the callback fires
 * repeatedly while the user drags. The label shows either a signed millisecond offset, for the
 * "Sync Offset" label, or a formatted number followed by an optional suffix.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.Config;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

import org.lwjgl.opengl.GL11;

/**
 * Standard Slider UI element for Minecraft configuration screens.
 */
public class GuiValueSlider extends GuiButton {

    private final String label;
    private final double minimum;
    private final double maximum;
    private final ValueCallback callback;
    /**
     * Appended after the number; a null suffix is treated as no suffix.
     */
    private final String suffix;

    /**
     * Fraction of the way from minimum to maximum; the value shown and reported is minimum +
     * fraction × (maximum − minimum).
     */
    private double sliderValue;
    private boolean dragging;

    public GuiValueSlider(int id, int x, int y, int width, String label, double minimum, double maximum, double initial,
            ValueCallback callback, String suffix) {
        super(id, x, y, width, 20, "");
        this.label = label;
        this.minimum = minimum;
        this.maximum = maximum;
        this.callback = callback;
        this.suffix = suffix != null ? suffix : "";
        // Example: a range of -500 to 500 with initial 100 gives 0.6; maximum must differ from
        // minimum, or dividing by a zero span yields no usable fraction.
        this.sliderValue = (initial - minimum) / (maximum - minimum);
        this.updateDisplayString();
    }

    public void updateDisplayString() {
        double actual = minimum + (sliderValue * (maximum - minimum));
        
        // Matched by exact label text; every other label uses the generic format below.
        if ("Sync Offset".equals(label)) {
            // Example: 120.4 rounds to 120 and reads "+120 ms (Later)", while -30 reads "-30 ms
            // (Earlier)".
            long offsetVal = Math.round(actual);
            if (offsetVal == 0) {
                this.field_146126_j = "Sync Offset: 0 ms (Default)";
            } else if (offsetVal > 0) {
                this.field_146126_j = "Sync Offset: +" + offsetVal + " ms (Later)";
            } else {
                this.field_146126_j = "Sync Offset: " + offsetVal + " ms (Earlier)";
            }
            return;
        }

        // A span of 2 or less shows two decimals, such as 0.75, while a wider span shows a rounded
        // whole number, such as 42.
        String shown = (maximum - minimum) <= 2.0
                ? String.format(Locale.ROOT, "%.2f", actual)
                : String.valueOf(Math.round(actual));
        this.field_146126_j = label + ": " + shown + suffix;
    }

    @Override
    public int func_146114_a(boolean mouseOver) {
        return 0; // Static gray slider, never triggers vanilla hover highlight
    }

    @Override
    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
        if (this.field_146125_m && dragging) {
            // Same mouse-to-fraction mapping as a press; it runs on every draw call while
            // dragging, so the callback receives each intermediate value.
            this.sliderValue = (float) (mouseX - (this.field_146128_h + 4)) / (this.field_146120_f - 8);
            if (this.sliderValue < 0.0) this.sliderValue = 0.0;
            if (this.sliderValue > 1.0) this.sliderValue = 1.0;
            double actual = minimum + (sliderValue * (maximum - minimum));
            callback.onChange(actual);
            this.updateDisplayString();
        }
    }

    @Override
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        // A hit both sets the value at the mouse position and starts the drag.
        if (super.func_146116_c(mc, mouseX, mouseY)) {
            this.sliderValue = (float) (mouseX - (this.field_146128_h + 4)) / (this.field_146120_f - 8);
            if (this.sliderValue < 0.0) this.sliderValue = 0.0;
            if (this.sliderValue > 1.0) this.sliderValue = 1.0;
            this.dragging = true;
            double actual = minimum + (sliderValue * (maximum - minimum));
            callback.onChange(actual);
            this.updateDisplayString();
            return true;
        }
        return false;
    }

    @Override
    public void func_146118_a(int mouseX, int mouseY) {
        // Config.save runs once per completed drag, not on each intermediate value.
        if (this.dragging) {
            this.dragging = false;
            Config.save();
        }
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (this.field_146125_m) {
            mc.func_110434_K().func_110577_a(field_146122_a); // Vanilla buttons resource texture
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                    && mouseX < this.field_146128_h + this.field_146120_f
                    && mouseY < this.field_146129_i + this.field_146121_g;
            int hoverState = this.func_146114_a(this.field_146123_n);

            this.func_73729_b(this.field_146128_h, this.field_146129_i, 0, 46 + hoverState * 20, this.field_146120_f / 2,
                    this.field_146121_g);
            this.func_73729_b(this.field_146128_h + this.field_146120_f / 2, this.field_146129_i, 200 - this.field_146120_f / 2,
                    46 + hoverState * 20, this.field_146120_f / 2, this.field_146121_g);
            // Drag movement is applied before the thumb position is computed, so the thumb drawn
            // this frame matches the latest value.
            this.func_146119_b(mc, mouseX, mouseY);

            int thumbX = this.field_146128_h + (int) (sliderValue * (this.field_146120_f - 8));

            // Draw the slider thumb
            this.func_73729_b(thumbX, this.field_146129_i, 0, 66, 4, 20);
            this.func_73729_b(thumbX + 4, this.field_146129_i, 196, 66, 4, 20);

            // Which of the three colors is used depends on field_146124_l first, then on the hover
            // flag.
            int color = 14737632;
            if (!this.field_146124_l) {
                color = 10526880; // disabled
            } else if (this.field_146123_n) {
                color = 16777120; // hover
            }

            this.func_73732_a(mc.field_71466_p, this.field_146126_j, this.field_146128_h + this.field_146120_f / 2,
                    this.field_146129_i + (this.field_146121_g - 8) / 2, color);
        }
    }

    public interface ValueCallback {
        void onChange(double value);
    }
}
