/*
 * Builds a tabbed settings screen that edits static Config fields, rebuilds its whole button list
 * after each change, and draws a live overlay preview beside the settings column. func_73866_w_
 * lays out the tab bar and picks one of three width bands for the column and preview sizes. It
 * then fills the scrollable column through the per-tab init methods and addScrollableButton, and
 * adds the fixed Reset and Done buttons. The wheel handler, the scrollbar drag handlers and the
 * renderer share the scroll state (scrollAmount, maxScroll, totalContentHeight), and every change
 * to it goes through applyScroll. func_146284_a writes the Config field for the pressed button,
 * saves, and calls func_73866_w_ again so labels and conditional rows show the new values.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.example.examplemod.client.gui.GuiSeekSlider;
import com.example.examplemod.client.gui.GuiValueSlider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.input.Mouse;

/**
 * Tabbed settings screen with a scrollable settings column and a live preview panel.
 */
public final class LyricsSettingsScreen extends GuiScreen {
    /**
     * The screen handed to field_146297_k.func_147108_a when Done (id 999) is pressed.
     */
    private final GuiScreen previous;

    /**
     * Declaration order matters: ordinals 0..2 are also the tab button ids, which func_146284_a
     * maps back through Tab.values(). Reordering the constants changes which button opens which
     * tab.
     */
    public enum Tab {
        WIDGET("Widget"),
        LYRICS("Lyrics"),
        PLAYBACK("Controls");

        private final String title;

        Tab(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * WIDGET when the one-argument constructor is used. It is kept across rebuilds, so
     * func_73866_w_ always repopulates the tab that was selected last.
     */
    private Tab activeTab = Tab.WIDGET;

    /**
     * Pairs a scrollable button with its Y after any row shift but before scrolling. applyScroll
     * derives every on-screen Y from initialY, so this value must stay the layout position.
     */
    private static final class ScrollableEntry {
        final GuiButton button;
        final int initialY;

        ScrollableEntry(GuiButton button, int initialY) {
            this.button = button;
            this.initialY = initialY;
        }
    }

    /**
     * Emptied and refilled by each func_73866_w_ call. Insertion order is also the order in which
     * addScrollableButton checks for row overlaps.
     */
    private final List<ScrollableEntry> scrollableWidgets = new ArrayList<>();
    /**
     * Holds the tab buttons plus Reset and Done. applyScroll never touches them, so they stay in
     * place while the column scrolls.
     */
    private final List<GuiButton> fixedButtons = new ArrayList<>();

    // Layout coordinates and scrolling state
    private double scrollAmount = 0.0;
    /**
     * Measured from the first content row to the end of the last, including extra rows added
     * through rowShift. It sets maxScroll and the scrollbar thumb size.
     */
    private int totalContentHeight = 0;
    /**
     * The largest allowed scrollAmount, and zero when everything fits. While it is zero, the
     * wheel, rail clicks and scrollbar drawing all do nothing.
     */
    private int maxScroll = 0;
    /** How far the single-column band's extra rows have moved the rest of the content down. */
    private int rowShift = 0;
    /**
     * func_73866_w_ writes these positions, and the drawing and mouse code read them afterwards.
     * That code relies on a layout having been done first.
     */
    private int settingsStartX = 0;
    private int settingsW = 0;
    private int previewX = 0;
    private int previewY = 0;
    private int previewW = 0;
    private int previewH = 0;

    /**
     * Set by a left click on the rail and cleared when the left button is released. While it is
     * set, drags move the scroll position instead of reaching the buttons, and the thumb is drawn
     * brighter.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * Only the tab loop takes ids from this counter. Every other button uses a fixed id that
     * func_146284_a switches on.
     */
    private int nextButtonId = 0;

    public LyricsSettingsScreen(GuiScreen previous) {
        this.previous = previous;
    }

    /**
     * Lets a caller open the screen directly on a chosen tab instead of WIDGET.
     */
    public LyricsSettingsScreen(GuiScreen previous, Tab initialTab) {
        this.previous = previous;
        this.activeTab = initialTab;
    }

    /**
     * Rebuilds the whole screen from the current Config values and window size. It runs again
     * after every setting change, tab switch and reset, so it starts by clearing the lists and
     * rowShift. scrollAmount is not cleared here: the position survives a rebuild and is only
     * clamped to the new range.
     */
    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();
        this.fixedButtons.clear();
        this.scrollableWidgets.clear();
        this.rowShift = 0;
        this.nextButtonId = 0; // tab buttons take ids 0..2, matching Tab ordinals

        // Top tab bar
        int tabWidth = 98;
        int tabGap = 6;
        Tab[] tabs = Tab.values();
        // Example: three tabs give 3*98 + 2*6 = 306 px, so on a 640 px wide screen tabStartX is
        // 320 - 153 = 167.
        int totalTabsWidth = tabs.length * tabWidth + (tabs.length - 1) * tabGap;
        int tabStartX = this.field_146294_l / 2 - totalTabsWidth / 2;
        int tabY = 24;

        for (int i = 0; i < tabs.length; i++) {
            Tab tab = tabs[i];
            int tx = tabStartX + i * (tabWidth + tabGap);
            boolean isSelected = (tab == this.activeTab);
            // The selected tab's title gets extra formatting and brackets. Because labels are
            // built here, switching tabs needs the full rebuild to move the marker.
            String titleText = (isSelected ? "§e§l[" : "") + tab.getTitle() + (isSelected ? "§e§l]" : "");
            GuiButton tabBtn = new GuiButton(this.nextButtonId++, tx, tabY, tabWidth, 20, titleText);
            fixedButtons.add(tabBtn);
            this.field_146292_n.add(tabBtn);
        }

        // Layout Boundaries
        int topContentY = 48; // starting Y of scrollable settings & Preview Box
        // The bottom 28 px hold the Reset and Done row, drawn at height minus 24. The space
        // between Y 48 and this line is the scroll viewport.
        int bottomContentY = this.field_146295_m - 28;
        int viewportHeight = bottomContentY - topContentY;

        // Left/Right Column Setup
        int colGap = 6;
        int previewGap;
        int colW;

        // Wide band. Example at 640 px: colW 145, settingsW 296, previewGap 16, previewW =
        // min(320, 640 - 296 - 32 - 4) = 308.
        if (this.field_146294_l >= 560) {
            colW = 145;
            settingsW = colW * 2 + colGap;
            previewGap = 16;
            previewW = Math.min(320, this.field_146294_l - settingsW - previewGap * 2 - 4);
        } else if (this.field_146294_l >= 460) {
            colW = 125;
            settingsW = colW * 2 + colGap;
            previewGap = 12;
            previewW = Math.max(160, this.field_146294_l - settingsW - previewGap * 2 - 4);
        } else {
            // Only one column fits below 460 px. Example at 400 px: colW = min(200, 220) = 200,
            // settingsW 200, previewW = max(140, 176) = 176.
            colW = Math.min(200, this.field_146294_l - 180);
            settingsW = colW;
            previewGap = 10;
            previewW = Math.max(140, this.field_146294_l - settingsW - previewGap * 2 - 4);
        }

        // Center settings panel horizontally
        int totalCombinedW = settingsW + previewGap + previewW;
        // Centers settings and preview together, never closer than 8 px to the left edge. Example
        // at 640 px: (640 - 620) / 2 = 10, so right is 161 and previewX is 322.
        settingsStartX = Math.max(8, (this.field_146294_l - totalCombinedW) / 2);

        int left = settingsStartX;
        // settingsW exceeds colW only in the two-column bands. In the single-column band right
        // equals left, and addScrollableButton puts each right-column button on its own row.
        int right = (settingsW > colW) ? settingsStartX + colW + colGap : settingsStartX;

        // The scrollbar is drawn 8 px left of previewX, inside the gap, so both rail hit-testing
        // and drawing are derived from this value.
        previewX = settingsStartX + settingsW + previewGap;
        previewY = topContentY + 4;
        // Example: a 240 px tall screen has a 164 px viewport, giving previewH = max(80, min(180,
        // 156)) = 156.
        previewH = Math.max(80, Math.min(180, viewportHeight - 8));

        // Populate widgets based on active tab
        int y = topContentY + 4;
        // Each init method returns the Y just below its last row, before rowShift is added.
        // PLAYBACK gets the full settings width instead of column coordinates and lays out its own
        // row of three buttons.
        switch (activeTab) {
            case WIDGET:
                y = initWidgetTab(left, right, colW, settingsW, y);
                break;
            case LYRICS:
                y = initLyricsTab(left, right, colW, settingsW, y);
                break;
            case PLAYBACK:
                y = initPlaybackTab(settingsStartX, settingsW, y);
                break;
        }

        // rowShift is added because addScrollableButton moves buttons down without changing the
        // local y. Example: the WIDGET tab in SOURCE color mode runs eight rows from 52 to 228, so
        // the height is 180; with a 164 px viewport, maxScroll is 16.
        totalContentHeight = y + rowShift - topContentY;
        maxScroll = Math.max(0, totalContentHeight - viewportHeight);
        // Keep the scroll position within range
        scrollAmount = Math.max(0, Math.min(scrollAmount, maxScroll));
        // Must come after the tab is populated, because it positions only buttons already in
        // scrollableWidgets.
        applyScroll();

        // Bottom Sticky Controls
        int btnW = Math.min(150, (this.field_146294_l - 30) / 2);
        // Ids 998 and 999 lie outside every tab's range. These buttons sit at height minus 24,
        // below the viewport edge that applyScroll uses.
        GuiButton resetBtn = new GuiButton(998, this.field_146294_l / 2 - btnW - 5, this.field_146295_m - 24, btnW, 20, "§cReset to Defaults");
        this.fixedButtons.add(resetBtn);
        this.field_146292_n.add(resetBtn);

        GuiButton doneBtn = new GuiButton(999, this.field_146294_l / 2 + 5, this.field_146295_m - 24, btnW, 20, "Done");
        this.fixedButtons.add(doneBtn);
        this.field_146292_n.add(doneBtn);
    }

    /**
     * Generic, so the caller gets back the same button or slider type it passed in. It registers
     * the button in both scrollableWidgets and field_146292_n.
     */
    private <T extends GuiButton> T addScrollableButton(T btn) {
        // Records the unscrolled layout Y. applyScroll always works from this value rather than
        // the button's current Y, so repeated scrolling never adds up. Buttons must therefore be
        // passed in before any scroll offset is applied.
        // A button that would overlap one already on its row (a right-column button in the
        // single-column band) takes its own row below, and everything after it moves down too.
        btn.field_146129_i += rowShift;
        // Example in the single-column band with left = right = 8: the first button at Y 52 stays.
        // The second, also at X 8 and Y 52, overlaps it, so rowShift becomes 22 and it moves to
        // 74. The next row, passed in at 74, then lands at 96.
        for (ScrollableEntry e : scrollableWidgets) {
            GuiButton o = e.button;
            // Overlap means the same stored Y and intersecting horizontal spans [x, x +
            // field_146120_f).
            if (e.initialY == btn.field_146129_i && btn.field_146128_h < o.field_146128_h + o.field_146120_f
                    && o.field_146128_h < btn.field_146128_h + btn.field_146120_f) {
                // 22 is the row pitch every init method uses for 20 px buttons.
                rowShift += 22;
                btn.field_146129_i += 22;
            }
        }
        scrollableWidgets.add(new ScrollableEntry(btn, btn.field_146129_i));
        this.field_146292_n.add(btn);
        return btn;
    }

    /**
     * Lays out the WIDGET tab as rows of two at left and right, advancing y by 22 per row. Ids 100
     * to 125 match the cases in func_146284_a, and slider callbacks write Config directly while
     * the slider is dragged. Returns the Y below the last row.
     */
    private int initWidgetTab(int left, int right, int colW, int settingsW, int y) {
        // Basic Options
        addScrollableButton(new GuiButton(100, left, y, colW, 20, "Overlay: " + (Config.ENABLED ? "Enabled" : "Disabled")));
        addScrollableButton(new GuiButton(101, right, y, colW, 20, "Track Widget: " + (Config.SHOW_WIDGET ? "Shown" : "Hidden")));
        y += 22;

        // Header & Appearance
        addScrollableButton(new GuiButton(102, left, y, colW, 20, "Header Style: " + Config.WIDGET_HEADER_MODE.label()));
        addScrollableButton(new GuiButton(103, right, y, colW, 20, "Widget Box: " + (Config.SHOW_BACKGROUND ? "Visible" : "Hidden")));
        y += 22;

        addScrollableButton(new GuiButton(104, left, y, colW, 20, "Corners: " + (Config.WIDGET_CORNER_STYLE == Config.CornerStyle.SHARP ? "Sharp" : "Rounded")));
        addScrollableButton(new GuiButton(105, right, y, colW, 20, "Font Style: " + Config.FONT_STYLE.label()));
        y += 22;

        addScrollableButton(new GuiButton(106, left, y, colW, 20, "Text Shadow: " + (Config.TEXT_SHADOW ? "Enabled" : "Disabled")));
        addScrollableButton(new GuiButton(107, right, y, colW, 20, "Widget Color: " + widgetColorModeLabel()));
        y += 22;

        addScrollableButton(new GuiButton(108, left, y, colW, 20, "Position: " + Config.WIDGET_POSITION.label()));
        addScrollableButton(new GuiButton(109, right, y, colW, 20, "Progress Bar: " + (Config.SHOW_PROGRESS_BAR ? "Enabled" : "Disabled")));
        y += 22;

        // Slider Controls (X/Y/Width/Scale)
        boolean isCustomW = Config.WIDGET_POSITION == Config.PositionMode.CUSTOM;
        // Slider ranges follow the position mode. CUSTOM uses an absolute position from 0 up to
        // max(1000, width) or max(800, height); other modes use an offset in -500..500. A
        // position-mode press rebuilds the screen, so the range changes with the mode.
        int minX_W = isCustomW ? 0 : -500;
        int maxX_W = isCustomW ? Math.max(1000, this.field_146294_l) : 500;
        int minY_W = isCustomW ? 0 : -500;
        int maxY_W = isCustomW ? Math.max(800, this.field_146295_m) : 500;
        String nameX_W = isCustomW ? "Pos X" : "Offset X";
        String nameY_W = isCustomW ? "Pos Y" : "Offset Y";

        addScrollableButton(new GuiValueSlider(110, left, y, colW, nameX_W, minX_W, maxX_W, Config.WIDGET_POS_X, v -> Config.WIDGET_POS_X = (int) Math.round(v), " px"));
        addScrollableButton(new GuiValueSlider(111, right, y, colW, nameY_W, minY_W, maxY_W, Config.WIDGET_POS_Y, v -> Config.WIDGET_POS_Y = (int) Math.round(v), " px"));
        y += 22;

        addScrollableButton(new GuiValueSlider(112, left, y, colW, "Widget Width", 140.0, 500.0, Config.WIDGET_WIDTH, v -> Config.WIDGET_WIDTH = (int) Math.round(v), " px"));
        // Scale is stored unrounded, unlike the pixel sliders, which round to whole ints.
        addScrollableButton(new GuiValueSlider(113, right, y, colW, "Widget Scale", 0.5, 2.0, Config.HUD_SCALE, v -> Config.HUD_SCALE = v, "×"));
        y += 22;

        // Display Mode & Opacity
        addScrollableButton(new GuiButton(114, left, y, colW, 20,
                "Display Time: " + (Config.DISPLAY_MODE == Config.DisplayMode.ALWAYS ? "Always" : "Fade on Track Change")));
        addScrollableButton(new GuiValueSlider(115, right, y, colW, "Box Opacity", 0.0, 100.0, Config.WIDGET_BG_OPACITY, v -> Config.WIDGET_BG_OPACITY = (int) Math.round(v), "%"));
        y += 22;

        // Dynamic Color Options
        if (Config.COLOR_MODE == Config.ColorMode.RGB) {
            addScrollableButton(new GuiButton(116, left, y, colW, 20, "RGB Palette: " + Config.RGB_PALETTE.label()));
            if (Config.RGB_PALETTE == Config.RgbPalette.DUAL_CUSTOM) {
                // Three narrow sliders share the right column with 3 px gaps. Example with colW
                // 145: (145 - 6) / 3 = 46, so they start at right, right + 49 and right + 98.
                int rgbThird = Math.max(30, (colW - 6) / 3);
                addScrollableButton(new GuiValueSlider(117, right, y, rgbThird, "C1 R", 0.0, 255.0, Config.STATIC_RED, v -> Config.STATIC_RED = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(118, right + rgbThird + 3, y, rgbThird, "C1 G", 0.0, 255.0, Config.STATIC_GREEN, v -> Config.STATIC_GREEN = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(119, right + (rgbThird + 3) * 2, y, rgbThird, "C1 B", 0.0, 255.0, Config.STATIC_BLUE, v -> Config.STATIC_BLUE = (int) Math.round(v), ""));
                y += 22;

                addScrollableButton(new GuiValueSlider(120, right, y, rgbThird, "C2 R", 0.0, 255.0, Config.RGB_COLOR2_RED, v -> Config.RGB_COLOR2_RED = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(121, right + rgbThird + 3, y, rgbThird, "C2 G", 0.0, 255.0, Config.RGB_COLOR2_GREEN, v -> Config.RGB_COLOR2_GREEN = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(122, right + (rgbThird + 3) * 2, y, rgbThird, "C2 B", 0.0, 255.0, Config.RGB_COLOR2_BLUE, v -> Config.RGB_COLOR2_BLUE = (int) Math.round(v), ""));
                y += 22;
            } else {
                // Advances past the palette button's row when no custom sliders sit beside it.
                y += 22;
            }
        } else if (Config.COLOR_MODE == Config.ColorMode.STATIC) {
            // Static sliders span the full settingsW with 4 px gaps. Example with settingsW 296:
            // (296 - 8) / 3 = 96 each, at left, left + 100 and left + 200.
            int rgbThird = Math.max(30, (settingsW - 8) / 3);
            addScrollableButton(new GuiValueSlider(123, left, y, rgbThird, "Red", 0.0, 255.0, Config.STATIC_RED, v -> Config.STATIC_RED = (int) Math.round(v), ""));
            addScrollableButton(new GuiValueSlider(124, left + rgbThird + 4, y, rgbThird, "Green", 0.0, 255.0, Config.STATIC_GREEN, v -> Config.STATIC_GREEN = (int) Math.round(v), ""));
            addScrollableButton(new GuiValueSlider(125, left + (rgbThird + 4) * 2, y, rgbThird, "Blue", 0.0, 255.0, Config.STATIC_BLUE, v -> Config.STATIC_BLUE = (int) Math.round(v), ""));
            y += 22;
        }

        return y;
    }

    /**
     * Uses the same row layout for the lyrics overlay, with ids 200 to 219. Font, shadow and
     * palette (205, 209, 210) and the C1/C2 sliders change the same Config fields as the widget
     * tab, so a change on one tab shows on the other. Static color uses the separate LYRICS_STATIC
     * fields.
     */
    private int initLyricsTab(int left, int right, int colW, int settingsW, int y) {
        // Lyrics Panel
        addScrollableButton(new GuiButton(200, left, y, colW, 20, "Lyrics: " + (Config.SHOW_LYRICS ? "Enabled" : "Disabled")));
        addScrollableButton(new GuiButton(201, right, y, colW, 20, "Position: " + Config.LYRICS_POSITION.label()));
        y += 22;

        boolean isCustomL = Config.LYRICS_POSITION == Config.PositionMode.CUSTOM;
        int minX_L = isCustomL ? 0 : -500;
        int maxX_L = isCustomL ? Math.max(1000, this.field_146294_l) : 500;
        int minY_L = isCustomL ? 0 : -500;
        int maxY_L = isCustomL ? Math.max(800, this.field_146295_m) : 500;
        String nameX_L = isCustomL ? "Pos X" : "Offset X";
        String nameY_L = isCustomL ? "Pos Y" : "Offset Y";

        addScrollableButton(new GuiValueSlider(202, left, y, colW, nameX_L, minX_L, maxX_L, Config.LYRICS_POS_X, v -> Config.LYRICS_POS_X = (int) Math.round(v), " px"));
        addScrollableButton(new GuiValueSlider(203, right, y, colW, nameY_L, minY_L, maxY_L, Config.LYRICS_POS_Y, v -> Config.LYRICS_POS_Y = (int) Math.round(v), " px"));
        y += 22;

        addScrollableButton(new GuiButton(204, left, y, colW, 20, "Lyrics Color: " + lyricsColorModeLabel()));
        addScrollableButton(new GuiButton(205, right, y, colW, 20, "Font Style: " + Config.FONT_STYLE.label()));
        y += 22;

        addScrollableButton(new GuiValueSlider(206, left, y, colW, "Box Opacity", 0.0, 100.0, Config.LYRICS_BG_OPACITY, v -> Config.LYRICS_BG_OPACITY = (int) Math.round(v), "%"));
        addScrollableButton(new GuiValueSlider(207, right, y, colW, "Lyrics Scale", 0.5, 3.0, Config.LYRICS_SCALE, v -> Config.LYRICS_SCALE = v, "×"));
        y += 22;

        // The offset is in milliseconds, from -5000 to 5000, rounded to whole ms.
        addScrollableButton(new GuiValueSlider(208, left, y, colW, "Sync Offset", -5000.0, 5000.0, Config.LYRICS_OFFSET_MS, v -> Config.LYRICS_OFFSET_MS = (int) Math.round(v), " ms"));
        addScrollableButton(new GuiButton(209, right, y, colW, 20, "Text Shadow: " + (Config.TEXT_SHADOW ? "Enabled" : "Disabled")));
        y += 22;

        // Lyrics Colors
        if (Config.LYRICS_COLOR_MODE == Config.ColorMode.RGB) {
            addScrollableButton(new GuiButton(210, left, y, colW, 20, "RGB Palette: " + Config.RGB_PALETTE.label()));
            if (Config.RGB_PALETTE == Config.RgbPalette.DUAL_CUSTOM) {
                int rgbThird = Math.max(30, (colW - 6) / 3);
                addScrollableButton(new GuiValueSlider(211, right, y, rgbThird, "C1 R", 0.0, 255.0, Config.STATIC_RED, v -> Config.STATIC_RED = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(212, right + rgbThird + 3, y, rgbThird, "C1 G", 0.0, 255.0, Config.STATIC_GREEN, v -> Config.STATIC_GREEN = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(213, right + (rgbThird + 3) * 2, y, rgbThird, "C1 B", 0.0, 255.0, Config.STATIC_BLUE, v -> Config.STATIC_BLUE = (int) Math.round(v), ""));
                y += 22;

                addScrollableButton(new GuiValueSlider(214, right, y, rgbThird, "C2 R", 0.0, 255.0, Config.RGB_COLOR2_RED, v -> Config.RGB_COLOR2_RED = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(215, right + rgbThird + 3, y, rgbThird, "C2 G", 0.0, 255.0, Config.RGB_COLOR2_GREEN, v -> Config.RGB_COLOR2_GREEN = (int) Math.round(v), ""));
                addScrollableButton(new GuiValueSlider(216, right + (rgbThird + 3) * 2, y, rgbThird, "C2 B", 0.0, 255.0, Config.RGB_COLOR2_BLUE, v -> Config.RGB_COLOR2_BLUE = (int) Math.round(v), ""));
                y += 22;
            } else {
                y += 22;
            }
        } else if (Config.LYRICS_COLOR_MODE == Config.ColorMode.STATIC) {
            int rgbThird = Math.max(30, (settingsW - 8) / 3);
            addScrollableButton(new GuiValueSlider(217, left, y, rgbThird, "Red", 0.0, 255.0, Config.LYRICS_STATIC_RED, v -> Config.LYRICS_STATIC_RED = (int) Math.round(v), ""));
            addScrollableButton(new GuiValueSlider(218, left + rgbThird + 4, y, rgbThird, "Green", 0.0, 255.0, Config.LYRICS_STATIC_GREEN, v -> Config.LYRICS_STATIC_GREEN = (int) Math.round(v), ""));
            addScrollableButton(new GuiValueSlider(219, left + (rgbThird + 4) * 2, y, rgbThird, "Blue", 0.0, 255.0, Config.LYRICS_STATIC_BLUE, v -> Config.LYRICS_STATIC_BLUE = (int) Math.round(v), ""));
            y += 22;
        }

        return y;
    }

    /**
     * Ignores the columns: three 22 px tall media buttons split totalW with 4 px gaps, then a
     * full-width seek slider follows. Example with totalW 296: btnW is 96, at startX, startX + 100
     * and startX + 200. The steps of 28 and 26 leave room for the taller buttons.
     */
    private int initPlaybackTab(int startX, int totalW, int y) {
        int btnW = Math.max(40, (totalW - 8) / 3);
        addScrollableButton(new GuiButton(300, startX, y, btnW, 22, "<< Prev"));
        addScrollableButton(new GuiButton(301, startX + btnW + 4, y, btnW, 22, "Play / Pause"));
        addScrollableButton(new GuiButton(302, startX + (btnW + 4) * 2, y, btnW, 22, "Next >>"));
        y += 28;

        // Seek slider for the current track
        addScrollableButton(new GuiSeekSlider(303, startX, y, totalW, 20));
        y += 26;
        return y;
    }

    /**
     * Handles setting buttons and tab switches.
     */
    @Override
    protected void func_146284_a(GuiButton button) {
        // Sliders set their value while dragged and act on release; the rebuild below would drop
        // the held slider from the screen.
        if (button instanceof GuiValueSlider || button instanceof GuiSeekSlider) return;
        // Tab buttons carry ids 0..2. The scroll position is reset so the new tab opens at its
        // top, then the screen is rebuilt for that tab.
        if (button.field_146127_k < 3) {
            this.activeTab = Tab.values()[button.field_146127_k];
            this.scrollAmount = 0.0;
            this.func_73866_w_();
            return;
        }

        // Each case updates Config and breaks to the shared save and rebuild at the end, so labels
        // show the new value. Enums cycle by (ordinal + 1) % length; for example, index 2 of three
        // constants wraps to 0.
        switch (button.field_146127_k) {
            case 100: Config.ENABLED = !Config.ENABLED; break;
            case 101: Config.SHOW_WIDGET = !Config.SHOW_WIDGET; break;

            case 102:
                Config.WidgetHeaderMode[] modes = Config.WidgetHeaderMode.values();
                Config.WIDGET_HEADER_MODE = modes[(Config.WIDGET_HEADER_MODE.ordinal() + 1) % modes.length];
                break;

            case 103: Config.SHOW_BACKGROUND = !Config.SHOW_BACKGROUND; break;
            case 104: Config.WIDGET_CORNER_STYLE = (Config.WIDGET_CORNER_STYLE == Config.CornerStyle.SHARP)
                    ? Config.CornerStyle.ROUNDED : Config.CornerStyle.SHARP; break;
            // Both tabs' font buttons land here, so they cycle one shared setting.
            case 105:
            case 205:
                Config.FontMode[] fontModes = Config.FontMode.values();
                Config.FONT_STYLE = fontModes[(Config.FONT_STYLE.ordinal() + 1) % fontModes.length];
                break;
            case 106:
            case 209: Config.TEXT_SHADOW = !Config.TEXT_SHADOW; break;

            case 107:
                Config.ColorMode[] colorModes = Config.ColorMode.values();
                Config.COLOR_MODE = colorModes[(Config.COLOR_MODE.ordinal() + 1) % colorModes.length];
                break;

            case 108:
                Config.PositionMode[] posModes = Config.PositionMode.values();
                Config.WIDGET_POSITION = posModes[(Config.WIDGET_POSITION.ordinal() + 1) % posModes.length];
                break;

            case 109: Config.SHOW_PROGRESS_BAR = !Config.SHOW_PROGRESS_BAR; break;
            case 114:
                Config.DISPLAY_MODE = (Config.DISPLAY_MODE == Config.DisplayMode.ALWAYS)
                        ? Config.DisplayMode.NEW_TRACK_ONLY : Config.DisplayMode.ALWAYS;
                break;

            case 116:
            case 210:
                Config.RgbPalette[] palettes = Config.RgbPalette.values();
                Config.RGB_PALETTE = palettes[(Config.RGB_PALETTE.ordinal() + 1) % palettes.length];
                break;

            case 200: Config.SHOW_LYRICS = !Config.SHOW_LYRICS; break;

            case 201:
                Config.PositionMode[] lPosModes = Config.PositionMode.values();
                Config.LYRICS_POSITION = lPosModes[(Config.LYRICS_POSITION.ordinal() + 1) % lPosModes.length];
                break;

            case 204:
                Config.ColorMode[] lColorModes = Config.ColorMode.values();
                Config.LYRICS_COLOR_MODE = lColorModes[(Config.LYRICS_COLOR_MODE.ordinal() + 1) % lColorModes.length];
                break;

            // Media commands change no Config, yet they still reach the save and rebuild at the
            // end.
            case 300: MediaBridge.previous(); break;
            case 301: MediaBridge.togglePlayPause(); break;
            case 302: MediaBridge.next(); break;

            case 998:
                // resetToDefaults() saves by itself, so this returns before the shared save below.
                Config.resetToDefaults();
                this.func_73866_w_();
                return;
            // Saves, switches back to previous, and returns without the rebuild.
            case 999:
                Config.save();
                this.field_146297_k.func_147108_a(previous);
                return;
        }

        Config.save();
        this.func_73866_w_();
    }

    /**
     * Sets each scrollable button's Y to initialY minus the rounded scrollAmount. It then sets
     * field_146125_m and field_146124_l to whether the button fits inside the viewport. Example:
     * at scrollAmount 8, a button laid out at 52 lands at 44, below the 46 limit, so both flags
     * become false.
     */
    private void applyScroll() {
        int top = 48;
        int bottom = this.field_146295_m - 28;
        for (ScrollableEntry entry : scrollableWidgets) {
            int newY = entry.initialY - (int) Math.round(scrollAmount);
            entry.button.field_146129_i = newY;
            // 2 px of slack on each edge keeps rows that sit right at the viewport bounds counted
            // as inside.
            boolean isVisible = newY >= top - 2 && (newY + entry.button.field_146121_g) <= bottom + 2;
            entry.button.field_146125_m = isVisible;
            entry.button.field_146124_l = isVisible;
        }
    }

    @Override
    public void func_146274_d() {
        // super runs first so normal mouse input handling still happens. Each wheel event then
        // moves exactly 18 px in its direction, whatever the delta's size, clamped to
        // 0..maxScroll.
        super.func_146274_d();
        int dWheel = Mouse.getEventDWheel();
        if (dWheel != 0 && maxScroll > 0) {
            if (dWheel > 0) {
                scrollAmount = Math.max(0, scrollAmount - 18.0);
            } else {
                scrollAmount = Math.min(maxScroll, scrollAmount + 18.0);
            }
            applyScroll();
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        // Interaction with scrollbar rail
        if (button == 0 && maxScroll > 0) {
            int top = 48;
            int bottom = this.field_146295_m - 28;
            int sbX = previewX - 8;
            if (mouseX >= sbX - 4 && mouseX <= sbX + 6 && mouseY >= top && mouseY <= bottom) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return;
            }
        }

        super.func_73864_a(mouseX, mouseY, button);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        // Only releasing the left button ends a scrollbar drag.
        if (state == 0) {
            isDraggingScrollbar = false;
        }
        super.func_146286_b(mouseX, mouseY, state);
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        // While dragging the scrollbar, super is skipped so the drag does not also move a slider.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return;
        }
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
    }

    /**
     * Maps mouse Y to a scroll position so the thumb's center follows the pointer. Example:
     * viewport 164 and content 180 give thumbH = round(164/180*164) = 149. mouseY 130 gives an
     * offset of 7.5, a ratio of 7.5/15 = 0.5, and scrollAmount 8. Ratios outside 0..1 are clamped.
     */
    private void updateScrollFromMouse(int mouseY) {
        int top = 48;
        int bottom = this.field_146295_m - 28;
        int barHeight = bottom - top;
        // Returns early when there is nothing to scroll, which also keeps the divisions below from
        // running on an empty or fitting content height.
        if (barHeight <= 0 || totalContentHeight <= barHeight || maxScroll <= 0) return;

        int thumbH = Math.max(18, Math.round((float) barHeight / totalContentHeight * barHeight));
        double clickOffset = mouseY - top - thumbH / 2.0;
        double scrollRatio = clickOffset / (barHeight - thumbH);
        scrollAmount = Math.max(0, Math.min(maxScroll, scrollRatio * maxScroll));
        applyScroll();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTick) {
        this.func_73733_a(0, 0, this.field_146294_l, this.field_146295_m, 0x90000000, 0x90000000);

        int topContentY = 48;
        int bottomContentY = this.field_146295_m - 28;

        // Divider lines above and below the settings area
        int sepRight = previewX - 4;
        // The dividers span from 4 px left of the settings column to 4 px before previewX, on the
        // viewport's top and bottom edges.
        func_73734_a(settingsStartX - 4, topContentY - 1, sepRight, topContentY, 0x33FFFFFF);
        func_73734_a(settingsStartX - 4, bottomContentY, sepRight, bottomContentY + 1, 0x33FFFFFF);

        super.func_73863_a(mouseX, mouseY, partialTick);

        // Live preview
        MediaTrack current = LyricOverlay.shownTrack();
        renderLivePreview(current);

        // Scrollbar
        if (maxScroll > 0) {
            renderScrollbar(topContentY, bottomContentY);
        }

        // Header and status text
        this.func_73732_a(this.field_146289_q, "AMO-1.0", this.field_146294_l / 2, 5, 0xFFFFFFFF);
        String nowPlayingText = buildNowPlayingString(current);
        // Text wider than width - 16 is cut to width - 24 before the ellipsis is appended, leaving
        // room for it.
        if (this.field_146289_q.func_78256_a(nowPlayingText) > this.field_146294_l - 16) {
            nowPlayingText = this.field_146289_q.func_78269_a(nowPlayingText, this.field_146294_l - 24) + "...";
        }
        this.func_73732_a(this.field_146289_q, nowPlayingText, this.field_146294_l / 2, 14, 0xFF55FF55);
    }

    /**
     * The thumb is the viewport's share of the content, at least 18 px tall. Its top moves
     * linearly from top to bottom - thumbH as scrollAmount goes from 0 to maxScroll. Example:
     * scroll 8 of 16, bar 164, thumb 149 gives top + round(7.5) = top + 8.
     */
    private void renderScrollbar(int top, int bottom) {
        int sbX = previewX - 8;
        int sbW = 3;
        int barHeight = bottom - top;
        if (totalContentHeight <= barHeight || maxScroll <= 0) return;

        func_73734_a(sbX, top, sbX + sbW, bottom, 0x44000000);
        int thumbH = Math.max(18, Math.round((float) barHeight / totalContentHeight * barHeight));
        int thumbY = top + Math.round((float) scrollAmount / maxScroll * (barHeight - thumbH));
        int thumbColor = isDraggingScrollbar ? 0xFFFFFFFF : 0xFFAAAAAA;
        func_73734_a(sbX, thumbY, sbX + sbW, thumbY + thumbH, thumbColor);
    }

    /**
     * Produces three formats. With no track there is a fixed message. MINECRAFT tracks take
     * elapsed seconds from MinecraftMusicHelper rather than the track's position; other sources
     * use currentPositionMillis. Example: a 185000 ms duration becomes 185 s. A duration under
     * 1000 ms drops the time bracket.
     */
    private String buildNowPlayingString(MediaTrack current) {
        if (!current.hasTrack()) return "§7♫ Nothing is currently playing";

        if (current.source() == MediaTrack.Source.MINECRAFT) {
            int elapsed = MinecraftMusicHelper.getCurrentTrackElapsedSeconds();
            int totalSec = (int) (current.durationMillis() / 1000L);
            return "§a♫ Playing: §f" + current.title() + " §e[" + MinecraftMusicHelper.formatDuration(elapsed) +
                    " / " + MinecraftMusicHelper.formatDuration(totalSec) + "] §7(" + current.source().label() + ")";
        } else {
            long posSec = current.currentPositionMillis() / 1000;
            long durSec = current.durationMillis() / 1000;
            if (durSec > 0) {
                return "§a♫ Playing: §f" + current.title() + " §e[" +
                        MinecraftMusicHelper.formatDuration((int) posSec) + " / " +
                        MinecraftMusicHelper.formatDuration((int) durSec) + "] §7(" +
                        current.source().label() + ")";
            }
            return "§a♫ Playing: §f" + current.title() + " §7(" + current.source().label() + ")";
        }
    }

    /**
     * Draws the preview frame, then either the widget (WIDGET and PLAYBACK tabs) or a sample lyric
     * line (LYRICS) centered in it. When currentTrack.hasTrack() is false, a fixed MediaTrack
     * built here is rendered instead.
     */
    private void renderLivePreview(MediaTrack currentTrack) {
        // Draw panel background and border
        func_73734_a(previewX, previewY, previewX + previewW, previewY + previewH, 0x770A1015);
        // Four 1 px edges are drawn over the translucent fill.
        func_73734_a(previewX, previewY, previewX + previewW, previewY + 1, 0xFF3D4F5D);
        func_73734_a(previewX, previewY + previewH - 1, previewX + previewW, previewY + previewH, 0xFF3D4F5D);
        func_73734_a(previewX, previewY, previewX + 1, previewY + previewH, 0xFF3D4F5D);
        func_73734_a(previewX + previewW - 1, previewY, previewX + previewW, previewY + previewH, 0xFF3D4F5D);

        // Header title
        String previewLabel = (activeTab == Tab.LYRICS) ? "§6✦ Live Lyrics Preview" : "§6✦ Live Widget Preview";
        this.field_146289_q.func_78276_b(previewLabel, previewX + 6, previewY + 6, 0xFFFFAA00);

        // A single timestamp is passed to whichever render call runs this frame.
        long now = System.currentTimeMillis();
        MediaTrack previewTrack = currentTrack.hasTrack() ? currentTrack : new MediaTrack(
                MediaTrack.Source.SPOTIFY, "Małomiasteczkowy", "Dawid Podsiadło",
                true, 45_000L, 180_000L, System.nanoTime()
        );
        int accent = previewTrack.source().accentColor();

        int contentCenterY = previewY + previewH / 2;
        ScaledResolution res = new ScaledResolution(this.field_146297_k, this.field_146297_k.field_71443_c,
                this.field_146297_k.field_71440_d);
        int scaleFactor = res.func_78325_e();

        if (activeTab == Tab.WIDGET || activeTab == Tab.PLAYBACK) {
            float scale = (float) Config.HUD_SCALE;
            int unscaledW = Config.WIDGET_WIDTH;
            // If the scaled widget is wider than previewW - 16, scale shrinks to fit, with a floor
            // of 0.35. Example: width 300, scale 1.0, previewW 176 gives 160/300 = 0.533, so
            // scaledW is 160 and drawX is previewX + 8.
            if (unscaledW * scale > previewW - 16) {
                scale = Math.max(0.35f, (float) (previewW - 16) / unscaledW);
            }

            int scaledW = Math.round(unscaledW * scale);
            boolean showProgress = Config.SHOW_PROGRESS_BAR;
            // Height is 24 in MINIMAL header mode and 36 otherwise, plus 4 with the progress bar.
            // It centers the preview and feeds the HUD position calculation below.
            int unscaledH = (Config.WIDGET_HEADER_MODE == Config.WidgetHeaderMode.MINIMAL) ? (showProgress ? 28 : 24) : (showProgress ? 40 : 36);
            int scaledH = Math.round(unscaledH * scale);

            int drawX = previewX + (previewW - scaledW) / 2;
            int drawY = contentCenterY - scaledH / 2;

            LyricOverlay.renderWidgetAt(this.field_146289_q, previewTrack, accent, drawX, drawY, scale, now, 1.0f, scaleFactor);
            // Uses Config.HUD_SCALE rather than the fitted preview scale, so the reported
            // coordinates are those of the real HUD.
            int[] screenPos = LyricOverlay.calculateWidgetPosition(this.field_146294_l, this.field_146295_m, unscaledW, unscaledH, (float) Config.HUD_SCALE);

            // The coordinate line is shown only when the panel is at least 95 px tall.
            if (previewH >= 95) {
                this.field_146289_q.func_78276_b("§7HUD: §fX=" + screenPos[0] + " px, Y=" + screenPos[1] + " px", previewX + 6, previewY + previewH - 14, 0xFFAAAAAA);
            }
        } else if (activeTab == Tab.LYRICS) {
            String sampleLyric = "♪ Znowu jadę do ciebie w nocy ♪";
            float scale = (float) Config.LYRICS_SCALE;
            int estimatedW = this.field_146289_q.func_78256_a(sampleLyric);
            // Same fit as the widget, with a 0.4 floor, based on the sample line's font width.
            if (estimatedW * scale > previewW - 16) {
                scale = Math.max(0.4f, (float) (previewW - 16) / estimatedW);
            }

            int centerX = previewX + previewW / 2;
            LyricOverlay.renderLyricsPreviewAt(this.field_146289_q, sampleLyric, accent, centerX, contentCenterY, scale, now);

            int[] screenPos = LyricOverlay.calculateLyricsPosition(this.field_146294_l, this.field_146295_m, 20);
            if (previewH >= 95) {
                this.field_146289_q.func_78276_b("§7HUD: §fX=" + screenPos[0] + " px, Y=" + screenPos[1] + " px", previewX + 6, previewY + previewH - 14, 0xFFAAAAAA);
            }
        }
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * Maps COLOR_MODE to its button label. Any constant besides the three listed gives an empty
     * label.
     */
    private String widgetColorModeLabel() {
        switch (Config.COLOR_MODE) {
            case STATIC: return "Static Color";
            case SOURCE: return "Platform Color";
            case RGB: return "Animated RGB";
            default: return "";
        }
    }

    /**
     * Same mapping for LYRICS_COLOR_MODE, which is cycled on its own by id 204, separate from
     * COLOR_MODE's id 107.
     */
    private String lyricsColorModeLabel() {
        switch (Config.LYRICS_COLOR_MODE) {
            case STATIC: return "Static Color";
            case SOURCE: return "Platform Color";
            case RGB: return "Animated RGB";
            default: return "";
        }
    }
}
