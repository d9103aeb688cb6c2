/*
 * A draggable timeline button that shows and sets the playback position of the track from
 * MediaBridge.current(). sliderValue holds the position as a fraction of the duration. While idle,
 * each draw call resyncs it with the live position; while dragging, it follows the mouse. Only
 * releasing the button sends a single seek through MediaBridge.seek, and without a positive
 * duration the label shows placeholders and no seek is sent.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.MediaBridge;
import com.example.examplemod.client.MediaTrack;
import com.example.examplemod.client.MinecraftMusicHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;

import org.lwjgl.opengl.GL11;

/**
 * Interactive seek timeline slider.
 * Allows players to scrub the playback position of the current track.
 */
public class GuiSeekSlider extends GuiButton {

    /**
     * Fraction of the track duration, clamped to 0..1 wherever it is written.
     */
    private double sliderValue;
    /**
     * Set on a hit and cleared on release; while it is set, draw calls stop overwriting
     * sliderValue with the live position.
     */
    private boolean dragging;

    public GuiSeekSlider(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, "");
        this.sliderValue = computeInitialProgress();
        this.updateDisplayString();
    }

    /**
     * Example: a position of 45000 ms in a 180000 ms track gives 0.25; an unknown duration gives
     * 0.
     */
    private static double computeInitialProgress() {
        MediaTrack track = MediaBridge.current();
        long dur = track.durationMillis();
        if (dur > 0L) {
            return Math.max(0.0, Math.min(1.0, (double) track.currentPositionMillis() / dur));
        }
        return 0.0;
    }

    public void updateDisplayString() {
        MediaTrack track = MediaBridge.current();
        long dur = track.durationMillis();

        if (dur > 0L) {
            // Example: sliderValue 0.25 with a 200000 ms duration gives 50 s of 200 s, shown as
            // "0:50 / 3:20".
            long currentSec = Math.round(this.sliderValue * (dur / 1000.0));
            long totalSec = dur / 1000L;
            
            String timeStr = MinecraftMusicHelper.formatDuration((int) currentSec)
                    + " / " 
                    + MinecraftMusicHelper.formatDuration((int) totalSec);
            
            this.field_146126_j = "§eSeek: §f" + timeStr;
        } else {
            this.field_146126_j = "§7Seek: --:-- / --:-- (No timeline info)";
        }
    }

    @Override
    public int func_146114_a(boolean mouseOver) {
        // A constant 0 makes hoverState 0, so the frame uses the same texture offset whether or
        // not the mouse is over it.
        return 0; // Static slider button, never triggers vanilla hover highlight
    }

    @Override
    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
        if (this.field_146125_m && dragging) {
            // Maps mouseX to a fraction of the width inset by 4 on each side. With field_146128_h
            // 100, field_146120_f 200 and mouseX 150, this is 46 / 192, about 0.24, before
            // clamping.
            this.sliderValue = (float) (mouseX - (this.field_146128_h + 4)) / (this.field_146120_f - 8);
            if (this.sliderValue < 0.0) this.sliderValue = 0.0;
            if (this.sliderValue > 1.0) this.sliderValue = 1.0;
            this.updateDisplayString();
        }
    }

    @Override
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        // Reacts only when the inherited check reports a hit; the press itself moves the slider
        // and starts a drag.
        if (super.func_146116_c(mc, mouseX, mouseY)) {
            this.sliderValue = (float) (mouseX - (this.field_146128_h + 4)) / (this.field_146120_f - 8);
            if (this.sliderValue < 0.0) this.sliderValue = 0.0;
            if (this.sliderValue > 1.0) this.sliderValue = 1.0;
            this.dragging = true;
            this.updateDisplayString();
            return true;
        }
        return false;
    }

    @Override
    public void func_146118_a(int mouseX, int mouseY) {
        // The seek is sent once here rather than during the drag, and only if this button started
        // a drag.
        if (this.dragging) {
            this.dragging = false;
            applySeek();
        }
    }

    private void applySeek() {
        MediaTrack track = MediaBridge.current();
        long dur = track.durationMillis();
        if (dur > 0L) {
            // Example: 0.5 of 200000 ms seeks to 100000 ms; nothing is sent when no duration is
            // known.
            long targetMillis = Math.round(this.sliderValue * dur);
            MediaBridge.seek(targetMillis);
        }
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (this.field_146125_m) {
            // Keep updating the slider position dynamically if playing and not being dragged
            if (!dragging) {
                MediaTrack track = MediaBridge.current();
                long dur = track.durationMillis();
                if (dur > 0L) {
                    this.sliderValue = Math.max(0.0, Math.min(1.0, (double) track.currentPositionMillis() / dur));
                }
                this.updateDisplayString();
            }

            mc.func_110434_K().func_110577_a(field_146122_a); // Vanilla buttons resource texture
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                    && mouseX < this.field_146128_h + this.field_146120_f
                    && mouseY < this.field_146129_i + this.field_146121_g;
            
            int hoverState = this.func_146114_a(this.field_146123_n);

            // Draw the outer button frame
            this.func_73729_b(this.field_146128_h, this.field_146129_i, 0, 46 + hoverState * 20, this.field_146120_f / 2,
                    this.field_146121_g);
            this.func_73729_b(this.field_146128_h + this.field_146120_f / 2, this.field_146129_i, 200 - this.field_146120_f / 2,
                    46 + hoverState * 20, this.field_146120_f / 2, this.field_146121_g);
            
            // Applies any drag movement before the thumb position is computed, so the thumb drawn
            // this frame follows the mouse.
            this.func_146119_b(mc, mouseX, mouseY);

            // Calculate thumb slider position coordinates
            int thumbX = this.field_146128_h + (int) (this.sliderValue * (this.field_146120_f - 8));

            // Draw the slider thumb
            this.func_73729_b(thumbX, this.field_146129_i, 0, 66, 4, 20);
            this.func_73729_b(thumbX + 4, this.field_146129_i, 196, 66, 4, 20);

            // The label color depends on field_146124_l first, then on the hover flag.
            int color = 14737632;
            if (!this.field_146124_l) {
                color = 10526880;
            } else if (this.field_146123_n) {
                color = 16777120;
            }

            this.func_73732_a(mc.field_71466_p, this.field_146126_j, this.field_146128_h + this.field_146120_f / 2,
                    this.field_146129_i + (this.field_146121_g - 8) / 2, color);
        }
    }
}
