/*
 * Drives the HUD with launcher commands and reads each drawn frame back from GameClient.show as
 * "text" and "rect" entries. The tests check where the widget is placed, the header styles, and
 * which sounds count as a track. Each test begins from defaults with no sound playing.
 */
package com.example.examplemod.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.Config;
import com.example.examplemod.GameClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HUD at 427×240 for the game's own music; the widget is 140×40 at scale 0.75. */
public class LyricOverlayTest {
    @BeforeClass
    public static void load() throws Exception {
        GameClient.start(false);
    }

    @Before
    public void reset() throws Exception {
        GameClient.reset();
    }

    /**
     * True only when the frame has neither drawn text nor any rectangle, so neither the widget nor
     * lyrics appeared.
     */
    private static boolean drawsNothing() throws Exception {
        String frame = GameClient.show();
        return !frame.contains("text ") && !frame.contains("rect ");
    }

    @Test
    public void aMusicDiscDrawsTheWidgetUnlessTheMusicIsMuted() throws Exception {
        GameClient.run("play records.far");
        String frame = GameClient.show();
        // The widget is 105 px wide (140 × 0.75) and 8 px from the edges, so its left edge is 427
        // − 8 − 105 = 314. The header text sits at 314 + 24 and the title line at 314 + 8.
        assertTrue(frame.contains("text \"MINECRAFT\" 338,12"));
        assertTrue(frame.contains("text \"Far  •  Music Disc\" 322,22"));

        GameClient.run("stop");
        // Starting the disc at music volume 0 and raising the volume only afterwards must still
        // leave the frame empty.
        GameClient.run("volume music 0");
        GameClient.run("play records.far");
        GameClient.run("volume music 1");
        assertTrue(drawsNothing());
    }

    @Test
    public void theWidgetStandsWherePositionPutsIt() throws Exception {
        GameClient.run("play records.far");
        Config.WIDGET_POSITION = Config.PositionMode.BOTTOM_LEFT;
        GameClient.run("wait 0");
        // BOTTOM_LEFT puts the widget's corner at 8, 240 − 8 − 30 = 202, so the header lands 24
        // right and 4 down at 32,206. The "wait 0" lets a frame draw with the changed field.
        assertTrue(GameClient.show().contains("text \"MINECRAFT\" 32,206"));
        Config.WIDGET_POSITION = Config.PositionMode.CUSTOM;
        Config.WIDGET_POS_X = 100;
        Config.WIDGET_POS_Y = 50;
        GameClient.run("wait 0");
        // In CUSTOM mode the corner is the given 100,50, and the header again sits 24 px right and
        // 4 px down from it.
        assertTrue(GameClient.show().contains("text \"MINECRAFT\" 124,54"));
    }

    @Test
    public void hiddenHudAndDisabledOverlayDrawNothing() throws Exception {
        GameClient.run("play records.far");
        // F1 toggles the game's hidden-HUD setting; the second press turns the HUD back on before
        // the disabled check.
        GameClient.run("key F1");
        assertTrue(drawsNothing());
        GameClient.run("key F1");
        Config.ENABLED = false;
        GameClient.run("wait 0");
        assertTrue(drawsNothing());
    }

    @Test
    public void theMinimalHeaderStyleDropsTheHeader() throws Exception {
        Config.WIDGET_HEADER_MODE = Config.WidgetHeaderMode.MINIMAL;
        GameClient.run("play records.far");
        String frame = GameClient.show();
        assertFalse(frame.contains("MINECRAFT"));
        assertTrue(frame.contains("text \"Far  •  Music Disc\""));
    }

    @Test
    public void onlyAPlayingAudibleMusicSoundIsATrack() throws Exception {
        GameClient.run("play random.click");
        assertTrue(drawsNothing());
        GameClient.run("play music.game");
        assertTrue(GameClient.show().contains("text \"Game  •  Minecraft OST\""));
        GameClient.run("stop music.game");
        assertTrue(drawsNothing());
        GameClient.run("play music.game");
        GameClient.run("volume master 0");
        assertTrue(drawsNothing());
    }
}
