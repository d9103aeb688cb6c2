/*
 * Drives the settings screen with key, click, drag and wheel commands, and checks both the Config
 * fields and the saved file after each change. Tabs are clicked at x 111, 213 and 317 on y 34,
 * Done sits at 290,226, and row n spans y 52 + 22n to 72 + 22n. Further tests cover when B opens
 * the screen and where Done returns.
 */
package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.example.examplemod.Config;
import com.example.examplemod.GameClient;

import net.minecraft.client.gui.GuiIngameMenu;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

/**
 * At 854×480 the GUI is 427×240: one settings column from x 8 to 208, rows 22 apart from y 52, each
 * right-column button on its own row below its partner.
 */
public class LyricsSettingsScreenTest {
    @BeforeClass
    public static void load() throws Exception {
        GameClient.start(false);
    }

    @Before
    public void reset() throws Exception {
        GameClient.reset();
    }

    private static Object screen() {
        return GameClient.client.mc.field_71462_r;
    }

    @Test
    public void bOpensTheSettingsAndTheOverlayButtonSwitchesAndSaves() throws Exception {
        GameClient.run("key B");
        assertTrue(screen() instanceof LyricsSettingsScreen);
        // The point 50,60 falls in row 0 of the first tab, the overlay toggle. One click turns the
        // overlay off and writes the file at once.
        GameClient.run("click 50 60");
        assertFalse(Config.ENABLED);
        assertTrue(GameClient.show().contains("button 100 \"Overlay: Disabled\""));
        assertTrue(GameClient.configFile().contains("B:enabled=false"));
    }

    @Test
    public void theTabsSwitchTheRows() throws Exception {
        GameClient.run("key B");
        GameClient.run("click 213 34");
        String lyrics = GameClient.show();
        assertTrue(lyrics.contains("button 200 \"Lyrics: Enabled\""));
        assertFalse(lyrics.contains("button 100 "));
        GameClient.run("click 317 34");
        String controls = GameClient.show();
        assertTrue(controls.contains("button 301 \"Play / Pause\""));
        assertFalse(controls.contains("button 200 "));
    }

    @Test
    public void cyclingButtonsWrapFromTheirLastValueToTheFirst() throws Exception {
        Config.WIDGET_HEADER_MODE = Config.WidgetHeaderMode.MINIMAL;
        Config.LYRICS_POSITION = Config.PositionMode.CUSTOM;
        GameClient.run("key B");
        // Row 2 of the first tab holds the header mode and row 1 of the lyrics tab holds its
        // position. From MINIMAL and CUSTOM, a single click each wraps them to PLATFORM and
        // TOP_RIGHT.
        GameClient.run("click 50 104");
        GameClient.run("click 213 34");
        GameClient.run("click 50 80");
        assertEquals(Config.WidgetHeaderMode.PLATFORM, Config.WIDGET_HEADER_MODE);
        assertEquals(Config.PositionMode.TOP_RIGHT, Config.LYRICS_POSITION);
    }

    @Test
    public void aColourModeShowsOrHidesItsColourRows() throws Exception {
        GameClient.run("key B");
        GameClient.run("click 213 34");
        assertTrue(GameClient.show().contains("button 217 \"Red: 255\""));
        // Row 4 of the lyrics tab cycles STATIC, SOURCE, RGB and back to STATIC. The red row is
        // listed in STATIC but not in SOURCE, and RGB brings the palette row.
        GameClient.run("click 50 146");
        assertEquals(Config.ColorMode.SOURCE, Config.LYRICS_COLOR_MODE);
        assertFalse(GameClient.show().contains("button 217 "));
        GameClient.run("click 50 146");
        assertTrue(GameClient.show().contains("button 210 \"RGB Palette: Full Rainbow\""));
        GameClient.run("click 50 146");
        assertEquals(Config.ColorMode.STATIC, Config.LYRICS_COLOR_MODE);
        assertTrue(GameClient.show().contains("button 217 \"Red: 255\""));
    }

    @Test
    public void aSliderSetsItsValueWhileDraggedAndSavesOnRelease() throws Exception {
        GameClient.run("key B");
        GameClient.run("click 213 34");
        // Offset X runs from -500 to 500 over x 12..204: 108 is 0, 156 is 250.
        GameClient.run("drag 108 104 156 104");
        // Row 2 of the lyrics tab, y 96 to 116, is the Offset X slider; the file already holds the
        // new value once the drag has ended.
        assertEquals(250, Config.LYRICS_POS_X);
        assertTrue(GameClient.configFile().contains("I:lyricsPosX=250"));
    }

    @Test
    public void theWheelScrollsDownToTheLastRowAndHidesThoseOutsideTheViewport() throws Exception {
        GameClient.run("key B");
        // Before any scrolling, row 15 at 52 + 15 × 22 = 382 lies below the viewport, so it is
        // hidden and disabled.
        assertTrue(GameClient.show().contains("\"Box Opacity: 80%\" 8,382 200x20 hidden disabled"));
        // 16 rows end at y 404, 356 px of content in a 164 px viewport: 192 px of scrolling.
        for (int i = 0; i < 11; i++) GameClient.run("wheel 100 150 -1");
        // Eleven wheel steps reach the 192 px limit and stay there. Every row has moved up 192 px:
        // Box Opacity to 190 and Overlay from 52 to -140.
        String scrolled = GameClient.show();
        assertTrue(scrolled.contains("\"Box Opacity: 80%\" 8,190 200x20 visible enabled"));
        assertTrue(scrolled.contains("\"Overlay: Enabled\" 8,-140 200x20 hidden disabled"));
        // x 108 is the middle of a slider that runs from 12 to 204, so this click sets Box Opacity
        // to 50%.
        GameClient.run("click 108 198");
        assertEquals(50, Config.WIDGET_BG_OPACITY);
    }

    @Test
    public void noTwoVisibleButtonsOfATabOverlapAndTheRightColumnCanBeClicked() throws Exception {
        // RGB for both colour modes plus the dual palette, so the rows that depend on those
        // settings take part in the overlap check.
        Config.COLOR_MODE = Config.ColorMode.RGB;
        Config.LYRICS_COLOR_MODE = Config.ColorMode.RGB;
        Config.RGB_PALETTE = Config.RgbPalette.DUAL_CUSTOM;
        GameClient.run("key B");
        for (String tab : new String[] {"click 111 34", "click 213 34"}) {
            GameClient.run(tab);
            for (int i = 0; i < 16; i++) {
                List<int[]> boxes = new ArrayList<>();
                Matcher m = Pattern.compile("\" (-?\\d+),(-?\\d+) (\\d+)x(\\d+) visible").matcher(GameClient.show());
                while (m.find()) {
                    int[] b = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
                    for (int[] o : boxes) {
                        // Two boxes overlap when each starts before the other ends on both axes;
                        // boxes that only touch at an edge pass.
                        assertFalse(tab + " " + i, b[0] < o[0] + o[2] && o[0] < b[0] + b[2] && b[1] < o[1] + o[3] && o[1] < b[1] + b[3]);
                    }
                    boxes.add(b);
                }
                GameClient.run("wheel 100 150 -1");
            }
        }
        GameClient.run("click 111 34");
        // Back on the first tab, row 1 is the widget toggle; the click must turn the widget off
        // and save the change.
        GameClient.run("click 50 80");
        assertFalse(Config.SHOW_WIDGET);
        assertTrue(GameClient.configFile().contains("B:showWidget=false"));
    }

    @Test
    public void doneSavesAndReturnsToTheScreenBPressedOver() throws Exception {
        // Reset leaves no screen open, so ESC opens the pause menu. B then opens the settings over
        // it, and Done saves and returns to that menu rather than to the game.
        GameClient.run("key ESC");
        assertTrue(screen() instanceof GuiIngameMenu);
        GameClient.run("key B");
        assertTrue(screen() instanceof LyricsSettingsScreen);
        Config.TEXT_SHADOW = false;
        GameClient.run("click 290 226");
        assertTrue(screen() instanceof GuiIngameMenu);
        assertTrue(GameClient.configFile().contains("B:textShadow=false"));
    }

    @Test
    public void bOverTheSettingsScreenDoesNotReopenIt() throws Exception {
        GameClient.run("key B");
        Object settings = screen();
        GameClient.run("key B");
        assertSame(settings, screen());
    }

    @Test
    public void theHeaderShowsTheGameTracksOwnDuration() throws Exception {
        GameClient.run("play records.far");
        GameClient.run("key B");
        // With records.far playing, the screen's header ends its time readout with the track's
        // total of 2:54. The source name follows §7, the game's grey formatting code.
        assertTrue(GameClient.show().contains(" / 2:54] §7(MINECRAFT)"));
    }

    @Test
    public void bTypedInTheChatStaysThere() throws Exception {
        // T opens the chat, so B is typed into it as text. The first ESC closes the chat, the
        // second opens the pause menu, and over that menu B does open the settings.
        GameClient.run("key T");
        GameClient.run("key B");
        assertEquals("GuiChat", screen().getClass().getSimpleName());
        GameClient.run("key ESC");
        GameClient.run("key ESC");
        GameClient.run("key B");
        assertTrue(screen() instanceof LyricsSettingsScreen);
    }

    @Test
    public void theKeyMayBeBoundToAMouseButton() throws Exception {
        // In the game's key codes, -100 stands for mouse button 0. A click at 10,10 over the pause
        // menu, near its corner, fires the binding.
        KeyMappings.OPEN_SETTINGS.func_151462_b(-100);
        try {
            GameClient.run("key ESC");
            GameClient.run("click 10 10");
            assertTrue(screen() instanceof LyricsSettingsScreen);
        } finally {
            // The binding is shared by every test in this JVM, so it is put back to B even when
            // the assert fails.
            KeyMappings.OPEN_SETTINGS.func_151462_b(Keyboard.KEY_B);
        }
    }
}
