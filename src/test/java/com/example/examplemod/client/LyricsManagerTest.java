/*
 * Serves one LRC file from a lyrics server on a loopback port and points LyricsManager at it. The
 * tests check the HUD's lyric line against the track position and the offset, the NONE state for
 * an unknown track, and fading. parseLrc and currentLineIndex are also tested directly.
 */
package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.Config;
import com.example.examplemod.GameClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.LyricsServer;

/** Lyrics for the game's music, from the stand-in lyrics service on a free loopback port. */
public class LyricsManagerTest {
    @BeforeClass
    public static void load() throws Exception {
        File folder = Files.createTempDirectory("amo-lyrics").toFile();
        // The three tag lines carry no [mm:ss] stamp, so only the two timed lines become lyrics,
        // at 0 ms and 5000 ms.
        Files.write(new File(folder, "far.lrc").toPath(), ("[ar:Music Disc]\n[ti:Far]\n[length:3:00]\n"
                + "[00:00.00]Opening line\n[00:05.00]Second line\n").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port. The property is set before the client starts
        // so that BASE_URL, which is read once when LyricsManager initializes, picks it up.
        int port = LyricsServer.start(0, folder).getAddress().getPort();
        System.setProperty("amo.lrclib.url", "http://127.0.0.1:" + port);
        GameClient.start(false);
    }

    @Before
    public void reset() throws Exception {
        GameClient.reset();
    }

    private static void playAndWaitForLyrics(String sound) throws Exception {
        GameClient.run("play " + sound);
        // Polls until the fetch thread has replaced LOADING. One more wait then lets a frame draw
        // with the result.
        GameClient.waitUntil(() -> LyricsManager.lyrics().state() != LyricsManager.State.LOADING, "lyrics");
        GameClient.run("wait 0");
    }

    @Test
    public void theHudShowsTheLineForThePositionAndTheOffsetShiftsIt() throws Exception {
        playAndWaitForLyrics("records.far");
        assertTrue(GameClient.show().contains("text \"Opening line\""));
        // Near the start of the track, an offset of -5000 makes the 5000 ms line current in place
        // of the 0 ms one.
        Config.LYRICS_OFFSET_MS = -5000;
        GameClient.run("wait 0");
        String frame = GameClient.show();
        assertTrue(frame.contains("text \"Second line\""));
        assertFalse(frame.contains("Opening line"));
    }

    @Test
    public void aTrackTheServiceDoesNotKnowHasNoLyrics() throws Exception {
        // The folder holds only far.lrc, so this lookup finds no lyrics and the fetch thread
        // stores NONE. The widget still draws the title.
        playAndWaitForLyrics("records.cat");
        assertEquals(LyricsManager.State.NONE, LyricsManager.lyrics().state());
        assertTrue(GameClient.show().contains("text \"Cat  •  Music Disc\""));
        assertFalse(GameClient.show().contains(" line\""));
    }

    @Test
    public void fadeOnTrackChangeHidesTheWidgetButNotTheLyrics() throws Exception {
        Config.DISPLAY_MODE = Config.DisplayMode.NEW_TRACK_ONLY;
        Config.NEW_TRACK_SECONDS = 1;
        GameClient.run("play music.game");
        GameClient.run("stop");
        playAndWaitForLyrics("records.far");
        assertTrue(GameClient.show().contains("text \"MINECRAFT\""));
        GameClient.run("wait 1100");
        String frame = GameClient.show();
        assertFalse(frame.contains("MINECRAFT"));
        assertTrue(frame.contains(" line\""));
    }

    @Test
    public void lrcLinesFollowTheirStamps() {
        List<LyricsManager.Line> lines = LyricsManager.parseLrc("[ar:Someone]\n[ti:Song]\n"
                + "[00:12.50][00:40.00]Chorus\n[00:03.00]Verse\n[00:20.00]\n");
        LyricsManager.LyricsData data = new LyricsManager.LyricsData(LyricsManager.State.READY, true, lines, 0L);
        assertEquals(4, lines.size());
        assertEquals(-1, data.currentLineIndex(2_999L));
        assertEquals("Verse", lines.get(data.currentLineIndex(3_000L)).text());
        assertEquals("Chorus", lines.get(data.currentLineIndex(12_500L)).text());
        assertEquals("", lines.get(data.currentLineIndex(30_000L)).text());
        assertEquals("Chorus", lines.get(data.currentLineIndex(41_000L)).text());
    }
}
