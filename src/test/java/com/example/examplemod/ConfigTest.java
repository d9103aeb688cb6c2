/*
 * Checks amo.cfg through the running client: the keys written on first load, a save and load round
 * trip, clamping of out-of-range ints, the fallback for an unknown enum name, and the settings
 * screen's reset button. Each test starts from defaults via GameClient.reset, and some rewrite the
 * file text directly before calling Config.load.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest {
    /**
     * Every typed entry the first load should write, separated by spaces. The test compares them
     * as sets against the file's lines that start with B:, I:, D: or S:, so order and all other
     * lines in the file do not matter.
     */
    private static final String DEFAULTS = "B:enabled=true S:fontStyle=DEFAULT_MC B:textShadow=true"
            + " B:showWidget=true B:showBackground=true S:widgetHeaderMode=PLATFORM B:showProgressBar=true"
            + " I:widgetWidth=140 D:hudScale=0.75 S:displayMode=ALWAYS I:newTrackSeconds=10"
            + " S:widgetCornerStyle=ROUNDED I:widgetBgOpacity=80 S:widgetPosition=TOP_RIGHT I:widgetPosX=0"
            + " I:widgetPosY=0 B:showSpotifyLyrics=true D:lyricsScale=1.0 S:lyricsPosition=TOP_CENTER"
            + " I:lyricsPosX=0 I:lyricsPosY=0 S:lyricsColorMode=STATIC I:lyricsStaticRed=255"
            + " I:lyricsStaticGreen=255 I:lyricsStaticBlue=255 I:lyricsBgOpacity=55 I:lyricsOffsetMs=0"
            + " S:colorMode=SOURCE I:staticRed=245 I:staticGreen=245 I:staticBlue=255 S:rgbPalette=RAINBOW"
            + " I:rgbColor2Red=255 I:rgbColor2Green=0 I:rgbColor2Blue=128";
    /**
     * Captured once, before any test's reset runs, so it holds the file exactly as loading the mod
     * first wrote it.
     */
    private static String firstFile;

    @BeforeClass
    public static void load() throws Exception {
        GameClient.start(false);
        firstFile = GameClient.configFile();
    }

    @Before
    public void reset() throws Exception {
        GameClient.reset();
    }

    private static void writeConfig(String text) throws Exception {
        Files.write(new File(GameClient.gameDir, "config/amo.cfg").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loadingTheModWritesEveryKeyAtItsDefault() {
        TreeSet<String> entries = new TreeSet<String>();
        for (String line : firstFile.split("\n")) {
            if (line.trim().matches("[BIDS]:.*")) entries.add(line.trim());
        }
        assertEquals(new TreeSet<String>(Arrays.asList(DEFAULTS.split(" "))), entries);
    }

    @Test
    public void savedValuesComeBackAndIntsStayWithinBounds() throws Exception {
        Config.WIDGET_WIDTH = 320;
        Config.HUD_SCALE = 1.25;
        Config.LYRICS_POSITION = Config.PositionMode.CUSTOM;
        Config.SHOW_BACKGROUND = false;
        Config.save();
        // These fields are set to different values first, so the asserts after load can only pass
        // if load read the saved values back from the file.
        Config.WIDGET_WIDTH = 0;
        Config.HUD_SCALE = 0;
        Config.LYRICS_POSITION = Config.PositionMode.TOP_LEFT;
        Config.SHOW_BACKGROUND = true;
        Config.load();
        assertEquals(320, Config.WIDGET_WIDTH);
        assertEquals(1.25, Config.HUD_SCALE, 0.0);
        assertEquals(Config.PositionMode.CUSTOM, Config.LYRICS_POSITION);
        assertEquals(false, Config.SHOW_BACKGROUND);

        // Edits the saved file text itself: 9999 and -7000 lie outside the accepted ranges, and
        // load brings them to 500 and -5000.
        writeConfig(GameClient.configFile().replace("I:widgetWidth=320", "I:widgetWidth=9999")
                .replace("I:lyricsOffsetMs=0", "I:lyricsOffsetMs=-7000"));
        Config.load();
        assertEquals(500, Config.WIDGET_WIDTH);
        assertEquals(-5000, Config.LYRICS_OFFSET_MS);
    }

    @Test
    public void anUnknownEnumNameGivesItsDefaultAndLaterSettingsAreStillRead() throws Exception {
        // The name "minimal" matches no constant exactly, so the header mode falls back to
        // PLATFORM. Enabled, which comes before it, and widgetWidth, which comes after it, still
        // load as written.
        writeConfig(GameClient.configFile().replace("B:enabled=true", "B:enabled=false")
                .replace("S:widgetHeaderMode=PLATFORM", "S:widgetHeaderMode=minimal")
                .replace("I:widgetWidth=140", "I:widgetWidth=300"));
        Config.load();
        assertEquals(false, Config.ENABLED);
        assertEquals(Config.WidgetHeaderMode.PLATFORM, Config.WIDGET_HEADER_MODE);
        assertEquals(300, Config.WIDGET_WIDTH);
    }

    @Test
    public void resetToDefaultsRestoresEveryDefaultAndWritesTheFile() throws Exception {
        Config.WIDGET_POSITION = Config.PositionMode.CUSTOM;
        Config.LYRICS_OFFSET_MS = 1200;
        Config.COLOR_MODE = Config.ColorMode.RGB;
        Config.save();
        // B opens the settings screen, and the click at 100,226 lands on its reset button.
        // Afterwards the file must match firstFile character for character.
        GameClient.run("key B");
        GameClient.run("click 100 226");
        assertEquals(Config.PositionMode.TOP_RIGHT, Config.WIDGET_POSITION);
        assertEquals(0, Config.LYRICS_OFFSET_MS);
        assertEquals(Config.ColorMode.SOURCE, Config.COLOR_MODE);
        assertEquals(firstFile, GameClient.configFile());
    }
}
