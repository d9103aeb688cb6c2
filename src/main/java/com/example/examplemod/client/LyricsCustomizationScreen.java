/*
 * Builds a settings screen whose buttons and sliders edit lyric options held in static fields on
 * Config. Slider callbacks write to Config directly as they move. A button click toggles or cycles
 * a value, saves Config, then rebuilds the widget list so labels and the static colour row match
 * the new state. The Back button saves and returns to the screen passed in at construction.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.example.examplemod.client.gui.GuiValueSlider;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public final class LyricsCustomizationScreen extends GuiScreen {

    private final GuiScreen previous;

    public LyricsCustomizationScreen(GuiScreen previous) {
        this.previous = previous;
    }

    @Override
    public void func_73866_w_() {
        // Clearing first lets this method run again after every click without stacking duplicate
        // widgets.
        this.field_146292_n.clear();
        // These are two centred 150-wide columns with a 10-pixel gap; for example, a width of 400
        // gives left 45 and right 205.
        int left = this.field_146294_l / 2 - 155;
        int right = this.field_146294_l / 2 + 5;
        int y = 38;
        this.field_146292_n.add(new GuiButton(1, left, y, 150, 20, "Lyrics: " + (Config.SHOW_LYRICS ? "Enabled" : "Disabled")));
        this.field_146292_n.add(new GuiButton(2, right, y, 150, 20, "Position: " + Config.LYRICS_POSITION.label()));
        y += 24;
        this.field_146292_n.add(new GuiButton(3, left, y, 150, 20, "Text Color: " + colorModeLabel()));
        this.field_146292_n.add(new GuiValueSlider(4, right, y, 150, "Lyrics Scale",
                0.5, 3.0, Config.LYRICS_SCALE, new GuiValueSlider.ValueCallback() {
                    @Override public void onChange(double value) { Config.LYRICS_SCALE = value; }
                }, "×"));
        y += 24;
        this.field_146292_n.add(new GuiValueSlider(5, left, y, 310, "Sync Offset",
                -5000, 5000, Config.LYRICS_OFFSET_MS, new GuiValueSlider.ValueCallback() {
                    // Rounds to the nearest millisecond, so a slider value of 12.6 is stored as
                    // 13.
                    @Override public void onChange(double value) { Config.LYRICS_OFFSET_MS = (int) Math.round(value); }
                }, " ms"));
        y += 26;
        // The RGB sliders appear only in static mode, and because each click rebuilds the screen,
        // cycling the colour mode adds or removes this row.
        if (Config.LYRICS_COLOR_MODE == Config.ColorMode.STATIC) {
            // Three 100-wide sliders at offsets -155, -50 and +55 leave 5-pixel gaps and span the
            // same 310 pixels as the rows above.
            int width = 100;
            this.field_146292_n.add(new GuiValueSlider(6, this.field_146294_l / 2 - 155, y, width, "Red",
                    0, 255, Config.LYRICS_STATIC_RED, new GuiValueSlider.ValueCallback() {
                        @Override public void onChange(double value) { Config.LYRICS_STATIC_RED = (int) Math.round(value); }
                    }, ""));
            this.field_146292_n.add(new GuiValueSlider(7, this.field_146294_l / 2 - 50, y, width, "Green",
                    0, 255, Config.LYRICS_STATIC_GREEN, new GuiValueSlider.ValueCallback() {
                        @Override public void onChange(double value) { Config.LYRICS_STATIC_GREEN = (int) Math.round(value); }
                    }, ""));
            this.field_146292_n.add(new GuiValueSlider(8, this.field_146294_l / 2 + 55, y, width, "Blue",
                    0, 255, Config.LYRICS_STATIC_BLUE, new GuiValueSlider.ValueCallback() {
                        @Override public void onChange(double value) { Config.LYRICS_STATIC_BLUE = (int) Math.round(value); }
                    }, ""));
            y += 26;
        }
        this.field_146292_n.add(new GuiButton(999, this.field_146294_l / 2 - 50, this.field_146295_m - 28, 100, 20, "Back"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 1) {
            Config.SHOW_LYRICS = !Config.SHOW_LYRICS;
        } else if (button.field_146127_k == 2) {
            Config.PositionMode[] positions = Config.PositionMode.values();
            // Taking the modulo of the constant count wraps the last mode back to the first.
            Config.LYRICS_POSITION = positions[(Config.LYRICS_POSITION.ordinal() + 1) % positions.length];
        } else if (button.field_146127_k == 3) {
            Config.ColorMode[] modes = Config.ColorMode.values();
            Config.LYRICS_COLOR_MODE = modes[(Config.LYRICS_COLOR_MODE.ordinal() + 1) % modes.length];
        } else if (button.field_146127_k == 999) {
            // Saves here because the return below skips the shared save and rebuild at the end of
            // the method.
            Config.save();
            this.field_146297_k.func_147108_a(this.previous);
            return;
        }
        Config.save();
        // Rebuilding refreshes the button labels, which are only set when the widgets are created.
        this.func_73866_w_();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen with a translucent dark layer, using the same colour for both
        // gradient ends, before the widgets are drawn on top.
        this.func_73733_a(0, 0, this.field_146294_l, this.field_146295_m, 0x90000000, 0x90000000);
        super.func_73863_a(mouseX, mouseY, partialTick);
        this.func_73732_a(this.field_146289_q, "AMO - Lyrics Settings", this.field_146294_l / 2, 12, 0xFFFFFFFF);
        this.func_73732_a(this.field_146289_q, "Lyrics synchronization works best with Spotify desktop",
                this.field_146294_l / 2, 24, 0xFF9AA8B2);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    private String colorModeLabel() {
        switch (Config.LYRICS_COLOR_MODE) {
            case STATIC: return "Static Color";
            case SOURCE: return "Platform Color";
            case RGB: return "Animated RGB";
            // This branch is required for the method to compile, because Java does not treat a
            // switch over an enum as exhaustive.
            default: return "";
        }
    }
}
