/*
 * Drives the game client with text commands and checks both what a drawn frame shows and what the
 * media session file and MediaBridge report. The session file is written before the client starts
 * and again after each GameClient.reset(). Setup then waits until MediaBridge reports the first
 * track playing, so every test starts from that track whatever the previous test changed.
 */
package com.example.examplemod.client;

import static org.junit.Assert.assertTrue;

import com.example.examplemod.GameClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client passes for Windows, so MediaBridge follows the stand-in media session behind
 * stubs/powershell.exe (first on the tests' PATH), whose session file is MEDIA_SESSION_FILE.
 */
public class MediaBridgeTest {
    private static final File SESSION = new File(System.getenv("MEDIA_SESSION_FILE"));

    @BeforeClass
    public static void load() throws Exception {
        writeSession();
        GameClient.start(true);
    }

    @Before
    public void reset() throws Exception {
        GameClient.reset();
        writeSession();
        GameClient.waitUntil(() -> MediaBridge.current().title().equals("Paper Lanterns") && MediaBridge.current().playing(), "the session's track");
    }

    private static void writeSession() throws Exception {
        // Each track line is source|title|artist|length in ms; the seek test relies on the first
        // length, 200000, a quarter of which is 50000.
        Files.write(SESSION.toPath(), ("track=spotify|Paper Lanterns|The Quiet Harbour|200000\n"
                + "track=ytmusic|Night Bus Home|Lumen Drive|185000\n"
                + "current=0\nplaying=true\nposition=30000\nsetAt=" + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String session() throws Exception {
        return new String(Files.readAllBytes(SESSION.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theHudShowsTheSessionsTrack() throws Exception {
        GameClient.run("play records.far");
        String frame = GameClient.show();
        // The label is the current track's source, spotify, upper-cased.
        assertTrue(frame.contains("text \"SPOTIFY\" 338,12"));
        assertTrue(frame.contains("text \"Paper Lanterns  •  The Quiet Harbour\""));
    }

    @Test
    public void playPauseThenNextChangeWhatTheSessionPlays() throws Exception {
        GameClient.run("key B");
        GameClient.run("click 317 34");
        GameClient.run("click 108 63");
        GameClient.waitUntil(() -> !MediaBridge.current().playing(), "the pause");
        assertTrue(session().contains("playing=false"));
        GameClient.run("click 176 63");
        GameClient.waitUntil(() -> MediaBridge.current().title().equals("Night Bus Home") && MediaBridge.current().playing(), "the next track");
        assertTrue(session().contains("current=1"));
    }

    @Test
    public void releasingTheSeekSliderAtAQuarterSeeksToAQuarterOfTheTrack() throws Exception {
        GameClient.run("key B");
        GameClient.run("click 317 34");
        // The seek slider spans x 8..208; the thumb maps x 12..204 onto the track.
        GameClient.run("drag 10 90 60 90");
        GameClient.waitUntil(() -> {
            try {
                // A read that fails, for instance while the file is being rewritten, counts as not
                // yet seeked, so waitUntil keeps polling.
                return session().contains("position=50000");
            } catch (Exception e) {
                return false;
            }
        }, "the seek");
    }
}
