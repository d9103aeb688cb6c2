/*
 * Holds each setting as a public static field that other code reads and writes directly, and
 * mirrors those fields to a Forge Configuration file split into general, widget, lyrics and colors
 * categories. init must run first: it creates the Configuration once and calls load, which fills
 * the fields from disk. Until then load and save return at once and the fields keep their
 * initializers. save copies the fields back under the same category and key pairs and writes the
 * file, and resetToDefaults restores the defaults and then saves. Each default appears in four
 * places (the field initializer, load, save and resetToDefaults), so changing one means changing
 * all four.
 */
package com.example.examplemod;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

public final class Config {
    /**
     * Null until init runs; load and save check it first and do nothing while it is null.
     */
    private static Configuration config;

    /**
     * Fields are plain mutable statics with no locking, so a value written by one caller is
     * visible to the next load or save as-is.
     */
    public static boolean ENABLED = true;
    public static boolean SHOW_BACKGROUND = true;
    public static boolean SHOW_WIDGET = true;
    public static WidgetHeaderMode WIDGET_HEADER_MODE = WidgetHeaderMode.PLATFORM;
    public static boolean SHOW_PROGRESS_BAR = true;
    public static boolean SHOW_LYRICS = true;
    /**
     * load clamps this to 140..500, so the default is also the smallest allowed width; a file
     * value of 90 comes back as 140 and 600 as 500.
     */
    public static int WIDGET_WIDTH = 140;
    /**
     * Read in load with no range, so zero or negative scales in the file pass straight through.
     */
    public static double HUD_SCALE = 0.75;
    public static double LYRICS_SCALE = 1.0;

    public static DisplayMode DISPLAY_MODE = DisplayMode.ALWAYS;
    /**
     * Clamped to 1..60 on load.
     */
    public static int NEW_TRACK_SECONDS = 10;

    public static ColorMode COLOR_MODE = ColorMode.SOURCE;
    public static int STATIC_RED = 245;
    public static int STATIC_GREEN = 245;
    public static int STATIC_BLUE = 255;
    
    public static RgbPalette RGB_PALETTE = RgbPalette.RAINBOW;
    /**
     * The three RGB_COLOR2 channels are each clamped to 0..255 on load.
     */
    public static int RGB_COLOR2_RED = 255;
    public static int RGB_COLOR2_GREEN = 0;
    public static int RGB_COLOR2_BLUE = 128;

    public static CornerStyle WIDGET_CORNER_STYLE = CornerStyle.ROUNDED;
    /**
     * Percent, clamped to 0..100 on load, as is LYRICS_BG_OPACITY.
     */
    public static int WIDGET_BG_OPACITY = 80;
    public static FontMode FONT_STYLE = FontMode.DEFAULT_MC;
    public static boolean TEXT_SHADOW = true;

    public static PositionMode WIDGET_POSITION = PositionMode.TOP_RIGHT;
    /**
     * Pixel offsets, clamped to -2000..2000 on load; the lyrics offsets use the same range.
     */
    public static int WIDGET_POS_X = 0;
    public static int WIDGET_POS_Y = 0;

    public static PositionMode LYRICS_POSITION = PositionMode.TOP_CENTER;
    public static int LYRICS_POS_X = 0;
    public static int LYRICS_POS_Y = 0;
    public static ColorMode LYRICS_COLOR_MODE = ColorMode.STATIC;
    public static int LYRICS_STATIC_RED = 255;
    public static int LYRICS_STATIC_GREEN = 255;
    public static int LYRICS_STATIC_BLUE = 255;
    public static int LYRICS_BG_OPACITY = 55;
    /**
     * Clamped to -5000..5000 on load.
     */
    public static int LYRICS_OFFSET_MS = 0;

    /**
     * A property is found by category and key together, so load and save must use the same pair; a
     * mismatch in save would create a second key instead of updating the one load reads.
     */
    private static final String CAT_GENERAL = "general";
    private static final String CAT_WIDGET = "widget";
    private static final String CAT_LYRICS = "lyrics";
    private static final String CAT_COLORS = "colors";

    /**
     * Enum settings are stored by constant name, so renaming a constant sets that setting back to
     * its default when an existing file is loaded.
     */
    public enum DisplayMode { ALWAYS, NEW_TRACK_ONLY }
    /**
     * Shared by the widget text (COLOR_MODE) and the lyrics (LYRICS_COLOR_MODE), which default to
     * different constants.
     */
    public enum ColorMode { STATIC, SOURCE, RGB }
    public enum CornerStyle { SHARP, ROUNDED }

    /**
     * The label is display text only; the file stores name(), so editing a label leaves saved
     * settings intact.
     */
    public enum FontMode {
        DEFAULT_MC("MC Default"),
        BOLD("Bold Pixel"),
        ITALIC("Italic"),
        BOLD_ITALIC("Bold Italic");

        private final String label;
        FontMode(String label) { this.label = label; }
        public String label() { return label; }
    }

    public enum PositionMode {
        TOP_RIGHT("Top Right"),
        TOP_LEFT("Top Left"),
        TOP_CENTER("Top Center"),
        BOTTOM_RIGHT("Bottom Right"),
        BOTTOM_LEFT("Bottom Left"),
        BOTTOM_CENTER("Bottom Center"),
        CUSTOM("Custom Pixels");

        private final String label;
        PositionMode(String label) { this.label = label; }
        public String label() { return label; }
    }
    
    public enum RgbPalette {
        RAINBOW("Full Rainbow"),
        DUAL_CUSTOM("Custom 2-Color Flow"),
        CYBERPUNK("Cyberpunk Neon"),
        PASTEL("Soft Pastel");

        private final String label;
        RgbPalette(String label) { this.label = label; }
        public String label() { return label; }
    }
    
    public enum WidgetHeaderMode {
        PLATFORM("Platform Name"),
        NOW_PLAYING("Now Playing ♫"),
        MINIMAL("Minimal (Song Only)");

        private final String label;
        WidgetHeaderMode(String label) { this.label = label; }
        public String label() { return label; }
    }
    
    /**
     * Only static members exist, so no instance is ever created.
     */
    private Config() {
    }

    /**
     * Only the first call creates the Configuration and loads it; a later call with a different
     * file is ignored and the first file stays in use.
     */
    public static void init(File configFile) {
        if (config == null) {
            config = new Configuration(configFile);
            load();
        }
    }

    /**
     * config.load re-reads the file, so any field changed in memory but not yet saved is
     * overwritten by the value on disk.
     */
    public static void load() {
        if (config == null) return;
        // Settings are read top to bottom. An unknown enum name gives that setting its default. If
        // one throws, every later setting keeps its current value and the failure only goes to the log.
        try {
            config.load();
            // Boolean settings come back as the given default when the key is absent from the
            // file.
            ENABLED = config.getBoolean("enabled", CAT_GENERAL, true, "Show the music overlay.");
            SHOW_WIDGET = config.getBoolean("showWidget", CAT_WIDGET, true, "Show the track info widget.");
            SHOW_BACKGROUND = config.getBoolean("showBackground", CAT_WIDGET, true, "Draw dark widget box.");
            WIDGET_HEADER_MODE = enumValue("widgetHeaderMode", CAT_WIDGET, WidgetHeaderMode.PLATFORM, "Header display mode: PLATFORM, NOW_PLAYING, or MINIMAL.");
            SHOW_PROGRESS_BAR = config.getBoolean("showProgressBar", CAT_WIDGET, true, "Show playback progress bar.");
            // getInt takes default, min and max in that order, and returns the stored value
            // clamped into min..max.
            WIDGET_WIDTH = config.getInt("widgetWidth", CAT_WIDGET, 140, 140, 500, "Unscaled width of track widget.");
            // get plus getDouble has no min or max, unlike the getInt calls.
            HUD_SCALE = config.get(CAT_WIDGET, "hudScale", 0.75, "Size scale of widget.").getDouble();
            DISPLAY_MODE = enumValue("displayMode", CAT_WIDGET, DisplayMode.ALWAYS, "Display mode: ALWAYS or NEW_TRACK_ONLY.");
            NEW_TRACK_SECONDS = config.getInt("newTrackSeconds", CAT_WIDGET, 10, 1, 60, "Seconds visible in timed mode.");

            WIDGET_CORNER_STYLE = enumValue("widgetCornerStyle", CAT_WIDGET, CornerStyle.ROUNDED, "Widget corner style: SHARP or ROUNDED.");
            WIDGET_BG_OPACITY = config.getInt("widgetBgOpacity", CAT_WIDGET, 80, 0, 100, "Background opacity percent (0-100).");
            WIDGET_POSITION = enumValue("widgetPosition", CAT_WIDGET, PositionMode.TOP_RIGHT, "Screen anchor for widget.");
            WIDGET_POS_X = config.getInt("widgetPosX", CAT_WIDGET, 0, -2000, 2000, "Horizontal pixel offset.");
            WIDGET_POS_Y = config.getInt("widgetPosY", CAT_WIDGET, 0, -2000, 2000, "Vertical pixel offset.");

            SHOW_LYRICS = config.getBoolean("showSpotifyLyrics", CAT_LYRICS, true, "Show synchronized lyrics.");
            LYRICS_SCALE = config.get(CAT_LYRICS, "lyricsScale", 1.0, "Size scale of lyrics.").getDouble();
            LYRICS_POSITION = enumValue("lyricsPosition", CAT_LYRICS, PositionMode.TOP_CENTER, "Screen anchor for lyrics.");
            LYRICS_POS_X = config.getInt("lyricsPosX", CAT_LYRICS, 0, -2000, 2000, "Lyrics horizontal pixel offset.");
            LYRICS_POS_Y = config.getInt("lyricsPosY", CAT_LYRICS, 0, -2000, 2000, "Lyrics vertical pixel offset.");
            LYRICS_COLOR_MODE = enumValue("lyricsColorMode", CAT_LYRICS, ColorMode.STATIC, "Lyrics color mode: STATIC, SOURCE, or RGB.");
            LYRICS_STATIC_RED = config.getInt("lyricsStaticRed", CAT_LYRICS, 255, 0, 255, "Lyrics static red.");
            LYRICS_STATIC_GREEN = config.getInt("lyricsStaticGreen", CAT_LYRICS, 255, 0, 255, "Lyrics static green.");
            LYRICS_STATIC_BLUE = config.getInt("lyricsStaticBlue", CAT_LYRICS, 255, 0, 255, "Lyrics static blue.");
            LYRICS_BG_OPACITY = config.getInt("lyricsBgOpacity", CAT_LYRICS, 55, 0, 100, "Lyrics box opacity percent (0-100).");
            LYRICS_OFFSET_MS = config.getInt("lyricsOffsetMs", CAT_LYRICS, 0, -5000, 5000, "Lyrics timing offset in milliseconds.");

            COLOR_MODE = enumValue("colorMode", CAT_COLORS, ColorMode.SOURCE, "Widget text color mode: STATIC, SOURCE, or RGB.");
            STATIC_RED = config.getInt("staticRed", CAT_COLORS, 245, 0, 255, "Static red.");
            STATIC_GREEN = config.getInt("staticGreen", CAT_COLORS, 245, 0, 255, "Static green.");
            STATIC_BLUE = config.getInt("staticBlue", CAT_COLORS, 255, 0, 255, "Static blue.");
            
            RGB_PALETTE = enumValue("rgbPalette", CAT_COLORS, RgbPalette.RAINBOW, "RGB palette: RAINBOW, DUAL_CUSTOM, CYBERPUNK, or PASTEL.");
            RGB_COLOR2_RED = config.getInt("rgbColor2Red", CAT_COLORS, 255, 0, 255, "RGB second color red.");
            RGB_COLOR2_GREEN = config.getInt("rgbColor2Green", CAT_COLORS, 0, 0, 255, "RGB second color green.");
            RGB_COLOR2_BLUE = config.getInt("rgbColor2Blue", CAT_COLORS, 128, 0, 255, "RGB second color blue.");

            FONT_STYLE = enumValue("fontStyle", CAT_GENERAL, FontMode.DEFAULT_MC, "Font style: DEFAULT_MC, BOLD, ITALIC, BOLD_ITALIC.");
            TEXT_SHADOW = config.getBoolean("textShadow", CAT_GENERAL, true, "Draw text drop shadow.");
        } catch (Exception e) {
            gownojakies.LOGGER.error("Failed to load configuration", e);
        } finally {
            // Runs even after an exception. hasChanged is set when a getter adds a missing key, so
            // on a first run with an empty file every key read so far is written out with its
            // default and comment.
            if (config.hasChanged()) config.save();
        }
    }

    /**
     * Writes every field, even those load never reached after a failure. The default passed to
     * each get only matters when the key is missing, and config.save writes the file once at the
     * end; on an exception the file is not written, and the fields stay as they were.
     */
    public static void save() {
        if (config == null) return;
        try {
            config.get(CAT_GENERAL, "enabled", true).set(ENABLED);
            config.get(CAT_WIDGET, "showWidget", true).set(SHOW_WIDGET);
            config.get(CAT_WIDGET, "showBackground", true).set(SHOW_BACKGROUND);
            // Enums are written as name(), which is what enumValue reads back with Enum.valueOf.
            config.get(CAT_WIDGET, "widgetHeaderMode", WidgetHeaderMode.PLATFORM.name()).set(WIDGET_HEADER_MODE.name());
            config.get(CAT_WIDGET, "showProgressBar", true).set(SHOW_PROGRESS_BAR);
            config.get(CAT_WIDGET, "widgetWidth", 140).set(WIDGET_WIDTH);
            // The double overload of get, so the stored value keeps its type and load's getDouble
            // can read it.
            config.get(CAT_WIDGET, "hudScale", 0.75).set(HUD_SCALE);
            config.get(CAT_WIDGET, "displayMode", DisplayMode.ALWAYS.name()).set(DISPLAY_MODE.name());
            config.get(CAT_WIDGET, "newTrackSeconds", 10).set(NEW_TRACK_SECONDS);
            config.get(CAT_WIDGET, "widgetCornerStyle", CornerStyle.ROUNDED.name()).set(WIDGET_CORNER_STYLE.name());
            config.get(CAT_WIDGET, "widgetBgOpacity", 80).set(WIDGET_BG_OPACITY);
            config.get(CAT_WIDGET, "widgetPosition", PositionMode.TOP_RIGHT.name()).set(WIDGET_POSITION.name());
            config.get(CAT_WIDGET, "widgetPosX", 0).set(WIDGET_POS_X);
            config.get(CAT_WIDGET, "widgetPosY", 0).set(WIDGET_POS_Y);
            
            config.get(CAT_LYRICS, "showSpotifyLyrics", true).set(SHOW_LYRICS);
            config.get(CAT_LYRICS, "lyricsScale", 1.0).set(LYRICS_SCALE);
            config.get(CAT_LYRICS, "lyricsPosition", PositionMode.TOP_CENTER.name()).set(LYRICS_POSITION.name());
            config.get(CAT_LYRICS, "lyricsPosX", 0).set(LYRICS_POS_X);
            config.get(CAT_LYRICS, "lyricsPosY", 0).set(LYRICS_POS_Y);
            config.get(CAT_LYRICS, "lyricsColorMode", ColorMode.STATIC.name()).set(LYRICS_COLOR_MODE.name());
            config.get(CAT_LYRICS, "lyricsStaticRed", 255).set(LYRICS_STATIC_RED);
            config.get(CAT_LYRICS, "lyricsStaticGreen", 255).set(LYRICS_STATIC_GREEN);
            config.get(CAT_LYRICS, "lyricsStaticBlue", 255).set(LYRICS_STATIC_BLUE);
            config.get(CAT_LYRICS, "lyricsBgOpacity", 55).set(LYRICS_BG_OPACITY);
            config.get(CAT_LYRICS, "lyricsOffsetMs", 0).set(LYRICS_OFFSET_MS);

            config.get(CAT_COLORS, "colorMode", ColorMode.SOURCE.name()).set(COLOR_MODE.name());
            config.get(CAT_COLORS, "staticRed", 245).set(STATIC_RED);
            config.get(CAT_COLORS, "staticGreen", 245).set(STATIC_GREEN);
            config.get(CAT_COLORS, "staticBlue", 255).set(STATIC_BLUE);
            config.get(CAT_COLORS, "rgbPalette", RgbPalette.RAINBOW.name()).set(RGB_PALETTE.name());
            config.get(CAT_COLORS, "rgbColor2Red", 255).set(RGB_COLOR2_RED);
            config.get(CAT_COLORS, "rgbColor2Green", 0).set(RGB_COLOR2_GREEN);
            config.get(CAT_COLORS, "rgbColor2Blue", 128).set(RGB_COLOR2_BLUE);

            config.get(CAT_GENERAL, "fontStyle", FontMode.DEFAULT_MC.name()).set(FONT_STYLE.name());
            config.get(CAT_GENERAL, "textShadow", true).set(TEXT_SHADOW);
            // Properties set above stay only in memory until this call writes them to disk.
            config.save();
        } catch (Exception e) {
            gownojakies.LOGGER.error("Failed to save configuration", e);
        }
    }

    /**
     * Values here must match the field initializers and the defaults in load. save runs
     * afterwards, so while config is null only the in-memory fields change.
     */
    public static void resetToDefaults() {
        ENABLED = true;
        SHOW_BACKGROUND = true;
        SHOW_WIDGET = true;
        WIDGET_HEADER_MODE = WidgetHeaderMode.PLATFORM;
        SHOW_PROGRESS_BAR = true;
        SHOW_LYRICS = true;
        WIDGET_WIDTH = 140;
        HUD_SCALE = 0.75;
        LYRICS_SCALE = 1.0;
        DISPLAY_MODE = DisplayMode.ALWAYS;
        NEW_TRACK_SECONDS = 10;
        COLOR_MODE = ColorMode.SOURCE;
        STATIC_RED = 245;
        STATIC_GREEN = 245;
        STATIC_BLUE = 255;
        RGB_PALETTE = RgbPalette.RAINBOW;
        RGB_COLOR2_RED = 255;
        RGB_COLOR2_GREEN = 0;
        RGB_COLOR2_BLUE = 128;
        WIDGET_CORNER_STYLE = CornerStyle.ROUNDED;
        WIDGET_BG_OPACITY = 80;
        WIDGET_POSITION = PositionMode.TOP_RIGHT;
        WIDGET_POS_X = 0;
        WIDGET_POS_Y = 0;
        FONT_STYLE = FontMode.DEFAULT_MC;
        TEXT_SHADOW = true;
        LYRICS_POSITION = PositionMode.TOP_CENTER;
        LYRICS_POS_X = 0;
        LYRICS_POS_Y = 0;
        LYRICS_COLOR_MODE = ColorMode.STATIC;
        LYRICS_STATIC_RED = 255;
        LYRICS_STATIC_GREEN = 255;
        LYRICS_STATIC_BLUE = 255;
        LYRICS_BG_OPACITY = 55;
        LYRICS_OFFSET_MS = 0;
        save();
    }

    /**
     * Reads an enum setting as config.getString does, by constant name. A name with no constant,
     * such as one edited by hand or in the wrong case, gives defaultValue.
     */
    private static <E extends Enum<E>> E enumValue(String name, String category, E defaultValue, String comment) {
        try {
            // getDeclaringClass gives the enum type itself, which valueOf needs. getString also
            // records the default and comment when the key is new, which marks the config as
            // changed.
            return Enum.valueOf(defaultValue.getDeclaringClass(), config.getString(name, category, defaultValue.name(), comment));
        } catch (IllegalArgumentException unknown) {
            // For example, a file value of rounded (lower case) matches no constant and yields the
            // default. The bad text is not rewritten here, so the next load reads it again.
            return defaultValue;
        }
    }
}
