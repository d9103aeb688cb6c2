/*
 * Draws a now-playing widget and the current synced lyric line over the game view, and opens
 * LyricsSettingsScreen from the OPEN_SETTINGS key. Two event handlers feed renderOverlay:
 * onRenderGuiPost uses the overlay event's resolution while field_71462_r is null, and
 * onScreenRender builds its own ScaledResolution when a screen is drawn. renderOverlay picks the
 * track through shownTrack, notes when its source, title or artist changes for the new-track fade,
 * then calls renderWidgetAt and renderLyrics, each pushing and popping its own GL matrix. Colours
 * come from configuredColor or configuredLyricColor and pass through applyAlpha, reading Config
 * afresh every frame. The static fields carry the last track, the cached song line and the key
 * state from one frame to the next.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.settings.GameSettings;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public final class LyricOverlay {
    /**
     * Identity of the last track renderOverlay drew; a change in source, title or artist resets
     * displayedSince. The NONE and empty starting values make the first real track count as new.
     */
    private static MediaTrack.Source lastTrackSource = MediaTrack.Source.NONE;
    private static String lastTrackTitle = "";
    private static String lastTrackArtist = "";
    /**
     * Millisecond time at which the current track was first drawn; the new-track-only fade
     * measures its elapsed time from here.
     */
    private static long displayedSince = 0L;
    /**
     * Song line built by renderWidgetAt, rebuilt only when the title or artist differs from the
     * two cached keys below.
     */
    private static String cachedSongLine = "";
    private static String cachedSongLineTitle = "";
    private static String cachedSongLineArtist = "";
    /**
     * Whether OPEN_SETTINGS was already down on the previous screen draw, so one press opens one
     * screen.
     */
    private static boolean keyWasDown = false;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires for both phases; acting on END alone keeps LyricsManager.tick to
        // one call per client tick.
        if (event.phase == TickEvent.Phase.END) {
            LyricsManager.tick();
            Minecraft mc = Minecraft.func_71410_x();
            // The key is handled here only while field_71462_r is null; onScreenRender covers the
            // other case.
            if (mc != null && mc.field_71462_r == null) {
                // Repeats for as long as func_151468_f returns true, and each pass opens a new
                // LyricsSettingsScreen with a null parent.
                while (KeyMappings.OPEN_SETTINGS.func_151468_f()) {
                    mc.func_147108_a(new LyricsSettingsScreen(null));
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onRenderGuiPost(RenderGameOverlayEvent.Post event) {
        // The post-overlay event fires for several element types; drawing only on ALL keeps the
        // overlay to one draw per frame.
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft mc = Minecraft.func_71410_x();
        // Draws only when Config.ENABLED is on and field_74319_N is false.
        if (!(Config.ENABLED && !mc.field_71474_y.field_74319_N)) return;
        if (mc.field_71462_r != null) return;

        ScaledResolution res = event.resolution;
        // The event's resolution gives the scaled width and height plus scaleFactor, which
        // drawMarquee needs to turn widget units into window pixels for its scissor box.
        renderOverlay(mc, res.func_78326_a(), res.func_78328_b(), res.func_78325_e());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onScreenRender(GuiScreenEvent.DrawScreenEvent.Post event) {
        Minecraft mc = Minecraft.func_71410_x();

        // The lyrics settings and customization screens get neither the shortcut nor the overlay.
        if (!(event.gui instanceof LyricsSettingsScreen) && !(event.gui instanceof LyricsCustomizationScreen)) {
            // The key is polled directly here, or its mouse button if it is bound to one. keyWasDown
            // turns a held key into a single open. Text input screens, such as chat and signs, turn
            // key repeat on while open; there the key is typed, not a shortcut.
            if (Keyboard.isCreated() && !Keyboard.areRepeatEventsEnabled() && GameSettings.func_100015_a(KeyMappings.OPEN_SETTINGS)) {
                // keyWasDown is set before the screen opens, and the return skips drawing the
                // overlay over the screen being replaced in this frame.
                if (!keyWasDown) {
                    keyWasDown = true;
                    // The screen being drawn is passed to the new settings screen, unlike the tick
                    // path, which passes null.
                    mc.func_147108_a(new LyricsSettingsScreen(event.gui));
                    return;
                }
            } else {
                // Reset whenever the key is up or key repeat is on, so the next real press opens
                // the screen again.
                keyWasDown = false;
            }
            // Only Config.ENABLED is checked on this path; the field_74319_N check of the overlay
            // path is not made here.
            if (!Config.ENABLED) return;

            // This event carries no resolution, so one is built from field_71443_c and
            // field_71440_d.
            ScaledResolution res = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
            renderOverlay(mc, res.func_78326_a(), res.func_78328_b(), res.func_78325_e());
        }
    }

    /**
     * Returns the top-left corner {left, top} of the widget after scaling. The size is scaled
     * first so right and bottom anchors keep their margin at any scale: screenWidth 427,
     * widgetWidth 150 and scale 1.2 give scaledW 180, and TOP_RIGHT gives left = 427 - 8 - 180 =
     * 239 before offX. The offsets are added in every mode; CUSTOM uses them as the corner itself.
     */
    public static int[] calculateWidgetPosition(int screenWidth, int screenHeight, int widgetWidth, int widgetHeight, float scale) {
        int scaledW = Math.round(widgetWidth * scale);
        int scaledH = Math.round(widgetHeight * scale);
        int offX = Config.WIDGET_POS_X;
        int offY = Config.WIDGET_POS_Y;

        int left;
        int top;

        switch (Config.WIDGET_POSITION) {
            case TOP_LEFT: left = 8 + offX; top = 8 + offY; break;
            case TOP_CENTER: left = (screenWidth - scaledW) / 2 + offX; top = 8 + offY; break;
            case TOP_RIGHT: left = screenWidth - 8 - scaledW + offX; top = 8 + offY; break;
            case BOTTOM_LEFT: left = 8 + offX; top = screenHeight - 8 - scaledH + offY; break;
            // BOTTOM_CENTER keeps 45 from the bottom where the other bottom modes keep 8.
            case BOTTOM_CENTER: left = (screenWidth - scaledW) / 2 + offX; top = screenHeight - 45 - scaledH + offY; break;
            case BOTTOM_RIGHT: left = screenWidth - 8 - scaledW + offX; top = screenHeight - 8 - scaledH + offY; break;
            case CUSTOM: left = offX; top = offY; break;
            // A mode without its own case is placed exactly as TOP_RIGHT.
            default: left = screenWidth - 8 - scaledW + offX; top = 8 + offY; break;
        }

        return new int[]{left, top};
    }

    /**
     * Returns an anchor point, not a top-left corner. renderLyrics aligns lines to its
     * left edge, right edge or centre by mode. Bottom modes end the block 50 above the bottom:
     * height 240 with totalHeight 22 gives screenY 168.
     */
    public static int[] calculateLyricsPosition(int screenWidth, int screenHeight, int totalHeight) {
        int offX = Config.LYRICS_POS_X;
        int offY = Config.LYRICS_POS_Y;

        int screenX;
        int screenY;

        // A mode without its own case takes the default, centred horizontally at 12 from the top,
        // which renderLyrics pairs with centred lines.
        switch (Config.LYRICS_POSITION) {
            case TOP_LEFT: screenX = 20 + offX; screenY = 12 + offY; break;
            case TOP_RIGHT: screenX = screenWidth - 20 + offX; screenY = 12 + offY; break;
            case BOTTOM_LEFT: screenX = 20 + offX; screenY = screenHeight - totalHeight - 50 + offY; break;
            case BOTTOM_CENTER: screenX = screenWidth / 2 + offX; screenY = screenHeight - totalHeight - 50 + offY; break;
            case BOTTOM_RIGHT: screenX = screenWidth - 20 + offX; screenY = screenHeight - totalHeight - 50 + offY; break;
            // CUSTOM takes the offsets as the anchor itself; renderLyrics centres lines on it,
            // since it is neither a left nor a right mode.
            case CUSTOM: screenX = offX; screenY = offY; break;
            default: screenX = screenWidth / 2 + offX; screenY = 12 + offY; break;
        }

        return new int[]{screenX, screenY};
    }

    /**
     * The track the overlay follows. A bridge track is preferred. The in-game music is used only
     * when the bridge has no track or it is paused.
     */
    static MediaTrack shownTrack() {
        MediaTrack track = MediaBridge.current();
        return track.hasTrack() && track.playing() ? track : MinecraftMusicHelper.currentTrack();
    }

    private static void renderOverlay(Minecraft mc, int screenWidth, int screenHeight, int scaleFactor) {
        MediaTrack track = shownTrack();
        // A paused or absent track hides both the widget and the lyrics.
        if (!track.hasTrack() || !track.playing()) return;

        long now = System.currentTimeMillis();
        // A change of source alone also counts as a new track, so switching between the bridge and
        // the in-game music with the same title restarts the display timer.
        if (track.source() != lastTrackSource
                || !track.title().equals(lastTrackTitle)
                || !track.artist().equals(lastTrackArtist)) {
            lastTrackSource = track.source();
            lastTrackTitle = track.title();
            lastTrackArtist = track.artist();
            displayedSince = now;
        }

        // In new-track-only mode the widget fades out over the last 1.5s of its display time
        float widgetAlpha = 1.0F;
        // With NEW_TRACK_SECONDS 5, totalMs is 5000 and the fade runs from 3500 to 5000 ms: at
        // 4250 ms alpha is 750 / 1500 = 0.5, and from 5000 ms on it is 0.
        if (Config.DISPLAY_MODE == Config.DisplayMode.NEW_TRACK_ONLY) {
            long elapsed = now - displayedSince;
            long totalMs = Config.NEW_TRACK_SECONDS * 1000L;
            long fadeDurationMs = 1500L;
            if (elapsed >= totalMs) {
                widgetAlpha = 0.0F;
            } else if (elapsed > totalMs - fadeDurationMs) {
                widgetAlpha = (float) (totalMs - elapsed) / fadeDurationMs;
            }
        }

        FontRenderer font = mc.field_71466_p;
        int accent = track.source().accentColor();

        // Below 0.01 the widget is skipped entirely; the lyrics below do not use widgetAlpha and
        // keep drawing after the fade.
        if (Config.SHOW_WIDGET && widgetAlpha > 0.01F) {
            int widgetWidth = Config.WIDGET_WIDTH;
            boolean isMinimal = Config.WIDGET_HEADER_MODE == Config.WidgetHeaderMode.MINIMAL;
            boolean showProgress = Config.SHOW_PROGRESS_BAR;
            // Minimal header is 24 tall and full header 36, each plus 4 with the progress bar;
            // renderWidgetAt recomputes the same height, and the two must agree or anchoring will
            // not match what is drawn.
            int widgetHeight = isMinimal ? (showProgress ? 28 : 24) : (showProgress ? 40 : 36);
            float scale = (float) Config.HUD_SCALE;
            
            int[] pos = calculateWidgetPosition(screenWidth, screenHeight, widgetWidth, widgetHeight, scale);

            renderWidgetAt(font, track, accent, pos[0], pos[1], scale, now, widgetAlpha, scaleFactor);
        }

        if (Config.SHOW_LYRICS && track.hasTrack()) {
            renderLyrics(font, track, accent, screenWidth, screenHeight, now);
        }
    }

    /**
     * Draws the widget with its top-left corner at screenLeft and screenTop; after glScalef every
     * coordinate inside is in unscaled widget units. The z of 500 lifts it over other HUD drawing.
     * screenLeft, screenTop, scale and scaleFactor are also handed to drawMarquee to place its
     * scissor box in window pixels, and alpha fades every colour drawn.
     */
    public static void renderWidgetAt(FontRenderer font, MediaTrack track, int accent, int screenLeft, int screenTop, float scale, long now, float alpha, int scaleFactor) {
        int widgetWidth = Config.WIDGET_WIDTH;
        boolean isMinimal = Config.WIDGET_HEADER_MODE == Config.WidgetHeaderMode.MINIMAL;
        boolean showProgress = Config.SHOW_PROGRESS_BAR;
        int widgetHeight = isMinimal ? (showProgress ? 28 : 24) : (showProgress ? 40 : 36);

        // Title "A" and artist "B" give "A  •  B"; a blank artist leaves the title alone.
        if (!track.title().equals(cachedSongLineTitle) || !track.artist().equals(cachedSongLineArtist)) {
            cachedSongLineTitle = track.title();
            cachedSongLineArtist = track.artist();
            cachedSongLine = track.artist().trim().isEmpty()
                    ? track.title()
                    : track.title() + "  \u2022  " + track.artist();
        }

        // Translate comes before scale so scaling grows the widget from its top-left corner; the
        // closing glPopMatrix undoes both.
        GL11.glPushMatrix();
        GL11.glTranslatef(screenLeft, screenTop, 500.0F);
        GL11.glScalef(scale, scale, 1.0F);
        // Blending makes the alpha byte of each faded ARGB colour below take effect.
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Character index 0 is used, so in RGB mode the strip, equalizer and progress fill all
        // share the colour of the first character's phase.
        int currentAccent = applyAlpha(configuredColor(accent, 0, now), alpha);

        if (Config.SHOW_BACKGROUND) {
            // Opacity is a percentage: alpha 0.5 with WIDGET_BG_OPACITY 60 gives 0.3, turning the
            // 0xFF alpha byte into 76.
            float bgAlpha = alpha * (Config.WIDGET_BG_OPACITY / 100.0f);
            if (Config.WIDGET_CORNER_STYLE == Config.CornerStyle.ROUNDED) {
                renderRoundedWidgetBackground(widgetWidth, widgetHeight, currentAccent, bgAlpha);
            } else {
                int bgMain = applyAlpha(0xFF0A1015, bgAlpha);
                int bgBorder = applyAlpha(0xFF405058, bgAlpha * 0.7f);
                drawRect(0, 0, widgetWidth, widgetHeight, bgMain);
                // The strip uses currentAccent, faded only by alpha and not by the background
                // opacity.
                drawRect(0, 0, 4, widgetHeight, currentAccent);
                // One-pixel border along the bottom, starting right of the strip.
                drawRect(4, widgetHeight - 1, widgetWidth, widgetHeight, bgBorder);
            }
        }

        // Minimal mode puts equalizer and song line on one row beside each other; the full header
        // puts the label at y 5 and the song line on a second row at y 18, from x 10 across
        // widgetWidth - 20.
        if (isMinimal) {
            drawEqualizer(12, 12, currentAccent, now);
            drawMarquee(font, cachedSongLine, 30, 8, widgetWidth - 38, screenLeft, screenTop, scale, accent, now, alpha, scaleFactor);
        } else {
            drawEqualizer(13, 10, currentAccent, now);
            String headerLabel;
            if (Config.WIDGET_HEADER_MODE == Config.WidgetHeaderMode.NOW_PLAYING) {
                // Flips between 0 and 1 every 600 ms, alternating two note characters.
                int pulseNote = (int) ((now / 600L) % 2L);
                headerLabel = pulseNote == 0 ? "NOW PLAYING \u266b" : "NOW PLAYING \u266a";
            } else {
                headerLabel = track.source().label();
            }

            // The header takes the single currentAccent colour, not drawConfiguredText, so it
            // never gets per-character RGB colouring.
            String styledHeader = applyFontStyle(headerLabel);
            if (Config.TEXT_SHADOW) {
                font.func_78261_a(styledHeader, 32, 5, currentAccent);
            } else {
                font.func_78276_b(styledHeader, 32, 5, currentAccent);
            }

            drawMarquee(font, cachedSongLine, 10, 18, widgetWidth - 20, screenLeft, screenTop, scale, accent, now, alpha, scaleFactor);
        }

        if (showProgress) {
            long pos = track.currentPositionMillis();
            long dur = track.durationMillis();
            float progressRatio = 0.0f;
            // A zero or negative duration leaves the bar empty; the clamp keeps a position past
            // the end at full. Position 90000 of 180000 with widgetWidth 150 gives barWidth 130
            // and filledW 65.
            if (dur > 0) {
                progressRatio = Math.max(0.0f, Math.min(1.0f, (float) pos / dur));
            }

            int barLeft = 10;
            int barRight = widgetWidth - 10;
            int barWidth = barRight - barLeft;
            // The bar sits 5 above the bottom edge: with height 40 it covers rows 35 and 36.
            int barY = widgetHeight - 5;
            int barH = 2;

            // The track behind the fill is white with alpha 0x50 (80), scaled by alpha.
            int bgBarColor = applyAlpha(0x50FFFFFF, alpha);
            drawRect(barLeft, barY, barRight, barY + barH, bgBarColor);

            int filledW = Math.round(barWidth * progressRatio);
            // A zero-width fill is skipped rather than drawn as an empty rectangle.
            if (filledW > 0) {
                drawRect(barLeft, barY, barLeft + filledW, barY + barH, currentAccent);
            }
        }

        GL11.glPopMatrix();
    }

    /**
     * Centres the wrapped text block on centerX and centerY. The wrap width is in unscaled units
     * so the block stays about 320 wide on screen: scale 1 gives 320, scale 0.5 gives 640, and
     * scale 2 would give 160, which is also the floor.
     */
    public static void renderLyricsPreviewAt(FontRenderer font, String text, int accent, int centerX, int centerY, float scale, long now) {
        String styledText = applyFontStyle(text);
        int maxAllowedWidth = Math.max(160, (int) (320.0f / scale));
        List<String> splitLines = font.func_78271_c(styledText, maxAllowedWidth);
        if (splitLines.isEmpty()) return;

        int fontHeight = font.field_78288_b;
        int scaledLineHeight = Math.round((fontHeight + 2) * scale);
        // Line height is rounded per line in screen units: font height 9 at scale 1.5 gives
        // round(16.5) = 17, so three lines total 51 and the block is shifted up 25.5.
        int totalHeight = splitLines.size() * scaledLineHeight;

        GL11.glPushMatrix();
        GL11.glTranslatef(centerX, centerY - totalHeight / 2.0f, 500.0F);
        GL11.glScalef(scale, scale, 1.0F);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        int currentY = 0;
        // One colour for the whole block; in RGB mode it follows the index-0 phase rather than
        // varying per character.
        int lyricColor = configuredLyricColor(accent, now);
        float lyricsBgAlpha = Config.LYRICS_BG_OPACITY / 100.0f;
        // Black boxes behind lines; opacity of 1% or less skips them.
        int lyricsBgColor = applyAlpha(0xFF000000, lyricsBgAlpha);
        boolean shadow = Config.TEXT_SHADOW;

        for (String line : splitLines) {
            int lineWidth = font.func_78256_a(line);
            int drawX = -lineWidth / 2;
            int padding = 4;

            // Each box runs from 2 above the line to 1 below the font height, with 4 of padding
            // either side.
            if (lyricsBgAlpha > 0.01f) {
                drawRect(
                    drawX - padding,
                    currentY - 2,
                    drawX + lineWidth + padding,
                    currentY + fontHeight + 1,
                    lyricsBgColor
                );
            }

            if (shadow) {
                font.func_78261_a(line, drawX, currentY, lyricColor);
            } else {
                font.func_78276_b(line, drawX, currentY, lyricColor);
            }
            currentY += fontHeight + 2;
        }

        GL11.glPopMatrix();
    }

    /**
     * The accent strip, 4 wide, and the right side have corners stepped in by 2 and 1 pixels. The
     * border is drawn after the main fill so it stays on top. The accent comes already faded, and
     * like the square style's strip it ignores the opacity.
     */
    private static void renderRoundedWidgetBackground(int width, int height, int currentAccent, float alpha) {
        int bgMain = applyAlpha(0xFF0A1015, alpha);
        int bgBorder = applyAlpha(0xFF405058, alpha * 0.7f);

        drawRect(2, 0, 4, 1, currentAccent);
        drawRect(1, 1, 4, 2, currentAccent);
        drawRect(0, 2, 4, height - 2, currentAccent);
        drawRect(1, height - 2, 4, height - 1, currentAccent);
        drawRect(2, height - 1, 4, height, currentAccent);

        // The main fill mirrors the left steps on the right: rows 0 and height - 1 end at width -
        // 2, rows 1 and height - 2 at width - 1.
        drawRect(4, 0, width - 2, 1, bgMain);
        drawRect(4, 1, width - 1, 2, bgMain);
        drawRect(4, 2, width, height - 2, bgMain);
        drawRect(4, height - 2, width - 1, height - 1, bgMain);
        drawRect(4, height - 1, width - 2, height, bgMain);

        // Top and bottom rows, the right column from 2 to height - 2, and two pixels at width - 2
        // trace the stepped right corners.
        drawRect(4, 0, width - 2, 1, bgBorder);
        drawRect(4, height - 1, width - 2, height, bgBorder);
        drawRect(width - 1, 2, width, height - 2, bgBorder);
        drawRect(width - 2, 1, width - 1, 2, bgBorder);
        drawRect(width - 2, height - 2, width - 1, height - 1, bgBorder);
    }

    /**
     * Wraps to the screen width less 40, in unscaled units, but never below 200: width 427 at
     * scale 1 gives 387, while scale 2 gives 193, raised to 200.
     */
    private static void renderLyrics(FontRenderer font, MediaTrack track, int accent, int screenWidth, int screenHeight, long now) {
        String lyric = currentLyric(track);
        // Blank lyrics, including those returned when lyrics are not ready or not synchronized,
        // draw nothing.
        if (lyric.trim().isEmpty()) return;

        float scale = (float) Config.LYRICS_SCALE;
        int maxAllowedWidth = Math.max(200, (int) ((screenWidth - 40) / scale));
        
        String styledText = applyFontStyle(lyric);
        List<String> splitLines = font.func_78271_c(styledText, maxAllowedWidth);
        if (splitLines.isEmpty()) return;

        int fontHeight = font.field_78288_b;
        int scaledLineHeight = Math.round((fontHeight + 2) * scale);
        int totalHeight = splitLines.size() * scaledLineHeight;
        
        // totalHeight is in screen units so bottom modes can lift the whole block clear of the
        // bottom margin.
        int[] pos = calculateLyricsPosition(screenWidth, screenHeight, totalHeight);
        int screenX = pos[0];
        int screenY = pos[1];

        GL11.glPushMatrix();
        GL11.glTranslatef(screenX, screenY, 500.0F);
        GL11.glScalef(scale, scale, 1.0F);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        int currentY = 0;
        int lyricColor = configuredLyricColor(accent, now);
        float lyricsBgAlpha = Config.LYRICS_BG_OPACITY / 100.0f;
        int lyricsBgColor = applyAlpha(0xFF000000, lyricsBgAlpha);
        boolean shadow = Config.TEXT_SHADOW;

        Config.PositionMode posMode = Config.LYRICS_POSITION;

        for (String line : splitLines) {
            int lineWidth = font.func_78256_a(line);
            // Align each line left, right or centered on the anchor point
            int drawX;
            // Left modes start each line at the anchor, right modes end it there, and any other
            // mode centres it.
            if (posMode == Config.PositionMode.TOP_LEFT || posMode == Config.PositionMode.BOTTOM_LEFT) {
                drawX = 0;
            } else if (posMode == Config.PositionMode.TOP_RIGHT || posMode == Config.PositionMode.BOTTOM_RIGHT) {
                // A 120-wide line gets drawX -120, so its right edge meets the anchor.
                drawX = -lineWidth;
            } else {
                drawX = -lineWidth / 2;
            }

            int padding = 4;
            if (lyricsBgAlpha > 0.01f) {
                drawRect(
                    drawX - padding,
                    currentY - 2,
                    drawX + lineWidth + padding,
                    currentY + fontHeight + 1,
                    lyricsBgColor
                );
            }

            if (shadow) {
                font.func_78261_a(line, drawX, currentY, lyricColor);
            } else {
                font.func_78276_b(line, drawX, currentY, lyricColor);
            }
            currentY += fontHeight + 2;
        }

        GL11.glPopMatrix();
    }

    /**
     * Prefixes Minecraft formatting codes for bold, italic or both; any other style returns the
     * input unchanged, and null returns an empty string. An empty input yields just the prefix,
     * which drawConfiguredText uses per character.
     */
    public static String applyFontStyle(String input) {
        if (input == null) return "";
        switch (Config.FONT_STYLE) {
            case BOLD: return "\u00A7l" + input;
            case ITALIC: return "\u00A7o" + input;
            case BOLD_ITALIC: return "\u00A7l\u00A7o" + input;
            default: return input;
        }
    }

    private static int configuredLyricColor(int accent, long now) {
        switch (Config.LYRICS_COLOR_MODE) {
            case STATIC:
                // Red 255, green 128 and blue 0 pack to 0xFFFF8000 with full alpha.
                return 0xFF000000 | (Config.LYRICS_STATIC_RED << 16) | (Config.LYRICS_STATIC_GREEN << 8) | Config.LYRICS_STATIC_BLUE;
            case SOURCE:
                return accent;
            case RGB:
                // Index 0 makes the whole lyric one colour that cycles over time.
                return calculateRgbColor(0, now);
            default:
                return accent;
        }
    }

    /**
     * Picks the line for the track's position, shifted back by LYRICS_OFFSET_MS: position 10000
     * with offset 500 looks up 9500, and the result is clamped at 0. A negative index gives an
     * empty string, as does any state other than READY with synchronized lyrics.
     */
    private static String currentLyric(MediaTrack track) {
        if (!Config.SHOW_LYRICS) return "";
        LyricsManager.LyricsData lyrics = LyricsManager.lyrics();
        if (lyrics.state() == LyricsManager.State.READY && lyrics.synchronizedLyrics()) {
            long adjustedPos = Math.max(0L, track.currentPositionMillis() - Config.LYRICS_OFFSET_MS);
            int index = lyrics.currentLineIndex(adjustedPos);
            return index >= 0 ? lyrics.lines().get(index).text() : "";
        }
        return "";
    }

    private static void drawEqualizer(int x, int centerY, int color, long now) {
        // Steps through 0 to 4 every 130 ms; bar heights are 3 + 2 × ((pulse + 2 × bar) mod 5), so
        // pulse 0 gives bars of 3, 7 and 11. The half-height is an integer, so 3 is drawn 2 tall.
        int pulse = (int) ((now / 130L) % 5L);
        for (int bar = 0; bar < 3; bar++) {
            int height = 3 + ((pulse + bar * 2) % 5) * 2;
            int barX = x + bar * 5;
            drawRect(barX, centerY - height / 2, barX + 2, centerY + height / 2, color);
        }
    }

    private static void drawMarquee(FontRenderer font, String text, int x, int y, int availableWidth, int screenLeft, int screenTop, float scale, int accent, long now, float alpha, int scaleFactor) {
        String styledText = applyFontStyle(text);
        int textWidth = font.func_78256_a(styledText);
        if (textWidth <= availableWidth) {
            drawConfiguredText(font, styledText, x, y, accent, 0, now, alpha);
            return;
        }

        // Clip the scrolling text to the available area; scissor works in window pixels with a bottom-left origin
        if (scaleFactor > 0) {
            int clipLeft = (int) ((screenLeft + x * scale) * scaleFactor);
            int clipTop = (int) (Minecraft.func_71410_x().field_71440_d - (screenTop + (y + font.field_78288_b + 2) * scale) * scaleFactor);
            int clipWidth = (int) ((availableWidth * scale) * scaleFactor);
            int clipHeight = (int) (((font.field_78288_b + 4) * scale) * scaleFactor);
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            GL11.glScissor(clipLeft, clipTop, clipWidth, clipHeight);
        }

        // Each loop pauses for 2 seconds, then scrolls one pixel per speedMs
        int gap = 45;
        int loopDistance = textWidth + gap;
        long speedMs = 30L;
        long totalLoopTime = loopDistance * speedMs + 2000L;
        long loopProgress = now % totalLoopTime;

        int offset = 0;
        if (loopProgress > 2000L) {
            offset = (int) ((loopProgress - 2000L) / speedMs);
        }

        int drawX = x - offset;

        drawConfiguredText(font, styledText, drawX, y, accent, 0, now, alpha);
        // The trailing copy starts loopDistance behind so the loop joins seamlessly, and its
        // character offset of text.length() continues the RGB phase after the first copy.
        drawConfiguredText(font, styledText, drawX + loopDistance, y, accent, text.length(), now, alpha);

        // Scissor is turned off only when this call turned it on.
        if (scaleFactor > 0) {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }

    /**
     * Outside RGB mode the whole string is drawn once in the index-0 colour with alpha applied.
     */
    private static void drawConfiguredText(FontRenderer font, String styledText, int x, int y, int accent, int characterOffset, long now, float alpha) {
        boolean shadow = Config.TEXT_SHADOW;
        if (Config.COLOR_MODE != Config.ColorMode.RGB) {
            int color = applyAlpha(configuredColor(accent, 0, now), alpha);
            if (shadow) {
                font.func_78261_a(styledText, x, y, color);
            } else {
                font.func_78276_b(styledText, x, y, color);
            }
            return;
        }

        // RGB mode draws character by character so each one can take its own colour. Each carries
        // the font style and is measured with it. The colour index counts the skipped code
        // characters too.
        String style = applyFontStyle("");
        int cursor = x;
        int len = styledText.length();
        for (int index = 0; index < len; index++) {
            char ch = styledText.charAt(index);
            // Skip formatting codes together with their code character
            if (ch == '\u00A7' && index + 1 < len) {
                index++;
                continue;
            }

            String chStr = style + ch;
            // Each character shifts the RGB phase: index 4 adds 0.3 to progress.
            int color = applyAlpha(configuredColor(accent, characterOffset + index, now), alpha);

            if (shadow) {
                font.func_78261_a(chStr, cursor, y, color);
            } else {
                font.func_78276_b(chStr, cursor, y, color);
            }
            // Advancing by the styled character's width keeps spacing right for bold text.
            cursor += font.func_78256_a(chStr);
        }
    }

    /**
     * Scales the colour's own alpha byte by the clamped factor and keeps the RGB: 0x50FFFFFF at
     * 0.5 becomes 0x28FFFFFF. A colour with alpha 0 stays invisible.
     */
    private static int applyAlpha(int argb, float alpha) {
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0.0f, Math.min(1.0f, alpha)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static int configuredColor(int accent, int characterIndex, long now) {
        switch (Config.COLOR_MODE) {
            case STATIC:
                return 0xFF000000 | (Config.STATIC_RED << 16) | (Config.STATIC_GREEN << 8) | Config.STATIC_BLUE;
            case SOURCE:
                return accent;
            case RGB:
                return calculateRgbColor(characterIndex, now);
            default:
                return accent;
        }
    }

    private static int calculateRgbColor(int characterIndex, long now) {
        // A cycle lasts 2800 ms, and each character adds 0.075, so about 13 characters span one
        // cycle: now % 2800 = 1400 gives 0.5, and character 2 gives 0.65.
        float progress = ((now % 2800L) / 2800.0f + characterIndex * 0.075f) % 1.0f;
        switch (Config.RGB_PALETTE) {
            case DUAL_CUSTOM: {
                // A sine from 0 to 1 blends from the static colour to colour 2: 0.5 at progress 0,
                // 1 at 0.25, 0 at 0.75.
                float wave = (float) (Math.sin(progress * Math.PI * 2.0) * 0.5 + 0.5);
                int r1 = Config.STATIC_RED;
                int g1 = Config.STATIC_GREEN;
                int b1 = Config.STATIC_BLUE;
                int r2 = Config.RGB_COLOR2_RED;
                int g2 = Config.RGB_COLOR2_GREEN;
                int b2 = Config.RGB_COLOR2_BLUE;
                int r = Math.round(r1 + (r2 - r1) * wave);
                int g = Math.round(g1 + (g2 - g1) * wave);
                int b = Math.round(b1 + (b2 - b1) * wave);
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            }
            case CYBERPUNK: {
                float wave = (float) (Math.sin(progress * Math.PI * 2.0) * 0.5 + 0.5);
                // Wave 0 gives (0, 240, 255) and wave 1 gives (255, 0, 127).
                int r = Math.round(0 + 255 * wave);
                int g = Math.round(240 + (-240) * wave);
                int b = Math.round(255 + (-128) * wave);
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            }
            case PASTEL: {
                // The same six hue sectors as rainbowColor, with each channel lifted into the
                // upper half: progress 0 gives (255, 128, 128).
                float h = progress * 6.0f;
                float x = 1.0f - Math.abs((h % 2.0f) - 1.0f);
                float r = 0, g = 0, b = 0;
                if (h < 1.0f) { r = 1; g = x; }
                else if (h < 2.0f) { r = x; g = 1; }
                else if (h < 3.0f) { g = 1; b = x; }
                else if (h < 4.0f) { g = x; b = 1; }
                else if (h < 5.0f) { r = x; b = 1; }
                else { r = 1; b = x; }
                int red = Math.round((r * 0.5f + 0.5f) * 255);
                int green = Math.round((g * 0.5f + 0.5f) * 255);
                int blue = Math.round((b * 0.5f + 0.5f) * 255);
                return 0xFF000000 | (red << 16) | (green << 8) | blue;
            }
            default:
                // Any other palette uses the full-saturation rainbow.
                return rainbowColor(progress);
        }
    }

    /**
     * Maps hue 0 to 1 onto six sectors at full saturation and brightness, truncating each channel:
     * hue 0.25 gives h 1.5 and x 0.5, so (127, 255, 0).
     */
    private static int rainbowColor(float hue) {
        float h = hue * 6.0f;
        float x = 1.0f - Math.abs((h % 2.0f) - 1.0f);
        float red = 0.0f;
        float green = 0.0f;
        float blue = 0.0f;
        if (h < 1.0f) { red = 1.0f; green = x; }
        else if (h < 2.0f) { red = x; green = 1.0f; }
        else if (h < 3.0f) { green = 1.0f; blue = x; }
        else if (h < 4.0f) { green = x; blue = 1.0f; }
        else if (h < 5.0f) { red = x; blue = 1.0f; }
        else { red = 1.0f; blue = x; }
        // The shifts bind tighter than the ORs, so each channel lands in its own byte.
        return 0xFF000000 | ((int) (red * 255.0f)) << 16 | ((int) (green * 255.0f)) << 8 | (int) (blue * 255.0f);
    }

    /**
     * Every rectangle in this class is drawn through here, passing the same arguments to
     * Gui.func_73734_a.
     */
    public static void drawRect(int left, int top, int right, int bottom, int color) {
        Gui.func_73734_a(left, top, right, bottom, color);
    }
}
