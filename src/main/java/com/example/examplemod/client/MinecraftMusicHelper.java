/*
 * Watches Forge sound-play events for music and disc sounds and turns the latest one into a
 * MediaTrack with source MINECRAFT, a readable title and a duration taken from a lookup table.
 * onPlaySound writes the shared static state (the sound, its start time and the track), and
 * currentTrack reads it. currentTrack returns NONE while the music or master level is near zero,
 * and clears the state once the sound manager no longer reports the sound as playing. Elapsed time
 * is counted from the moment the play event arrived, not read from the sound engine.
 */
package com.example.examplemod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.SoundCategory;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent17;

/**
 * Intercepts local Minecraft music playback via Forge sound events and exposes
 * it as a media track.
 */
public final class MinecraftMusicHelper {

    /**
     * Static, so every handler instance and the static readers below share it; stays NONE until a
     * music sound is seen.
     */
    private static MediaTrack currentMinecraftTrack = MediaTrack.NONE;

    private static ISound currentlyPlayingSound = null;
    private static long trackStartedAtNanos = 0L;

    /**
     * Durations in whole seconds, keyed by sound path and read by getTrackDurationSeconds.
     */
    private static final Map<String, Integer> TRACK_DURATIONS = new HashMap<>();
    static {
        // Vanilla Music Discs
        TRACK_DURATIONS.put("music_disc.13", 178);       // 2:58
        TRACK_DURATIONS.put("music_disc.cat", 185);      // 3:05
        TRACK_DURATIONS.put("music_disc.blocks", 345);   // 5:45
        TRACK_DURATIONS.put("music_disc.chirp", 185);    // 3:05
        TRACK_DURATIONS.put("music_disc.far", 174);      // 2:54
        TRACK_DURATIONS.put("music_disc.mall", 197);     // 3:17
        TRACK_DURATIONS.put("music_disc.mellohi", 96);   // 1:36
        TRACK_DURATIONS.put("music_disc.stal", 150);     // 2:30
        TRACK_DURATIONS.put("music_disc.strad", 188);    // 3:08
        TRACK_DURATIONS.put("music_disc.ward", 251);     // 4:11
        TRACK_DURATIONS.put("music_disc.11", 71);        // 1:11
        TRACK_DURATIONS.put("music_disc.wait", 238);     // 3:58
        
        // Vanilla Overworld Ambient Music Paths
        TRACK_DURATIONS.put("music.game", 210);          // ~3:30 (Generic group)
        TRACK_DURATIONS.put("music.creative", 250);      // ~4:10
        TRACK_DURATIONS.put("music.menu", 180);          // ~3:00
        TRACK_DURATIONS.put("music.under_water", 220);   // ~3:40
        TRACK_DURATIONS.put("music.end", 300);           // ~5:00
        TRACK_DURATIONS.put("music.credits", 480);       // ~8:00
        TRACK_DURATIONS.put("music.nether", 240);        // ~4:00
    }

    /**
     * Example: "records.13" becomes "music_disc.13", matches the table exactly and gives 178.
     */
    public static int getTrackDurationSeconds(String path) {
        // Discs play as "records.<name>", which the table keys as "music_disc.<name>".
        path = path.replace("records.", "music_disc.");
        if (TRACK_DURATIONS.containsKey(path)) {
            return TRACK_DURATIONS.get(path);
        }
        // Try a partial match in either direction
        for (Map.Entry<String, Integer> entry : TRACK_DURATIONS.entrySet()) {
            if (path.contains(entry.getKey()) || entry.getKey().contains(path)) {
                return entry.getValue();
            }
        }
        // Default ambient duration (~3.5 mins) or disc duration (~3 mins)
        return path.startsWith("music_disc.") || path.contains("records") ? 180 : 210;
    }

    /**
     * Example: 185 seconds gives "3:05"; seconds below 10 get a leading zero, but minutes are not
     * padded.
     */
    public static String formatDuration(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return seconds < 10 ? (minutes + ":0" + seconds) : (minutes + ":" + seconds);
    }

    public static int getCurrentTrackElapsedSeconds() {
        // Returns 0 before any music sound has been seen, and after currentTrack has dropped a
        // finished one.
        if (trackStartedAtNanos == 0L || currentlyPlayingSound == null) {
            return 0;
        }
        long elapsedMillis = (System.nanoTime() - trackStartedAtNanos) / 1_000_000L;
        // Integer division truncates, so 2999 ms counts as 2 seconds.
        return (int) Math.max(0L, elapsedMillis / 1000L);
    }

    /**
     * An instance method, so Forge can call it on a registered handler, even though everything it
     * writes is static.
     */
    @SubscribeEvent
    public void onPlaySound(PlaySoundEvent17 event) {
        ISound sound = event.sound;
        if (sound == null) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71474_y == null) return;

        // Ignore music while the Master or Music volume is muted
        float musicVolume = mc.field_71474_y.func_151438_a(SoundCategory.MUSIC);
        float masterVolume = mc.field_71474_y.func_151438_a(SoundCategory.MASTER);
        // A sound that starts while either level is below 0.01 is not recorded at all, so the
        // previous track stays in place.
        if (musicVolume < 0.01f || masterVolume < 0.01f) return;

        ResourceLocation loc = sound.func_147650_b();
        if (loc != null) {
            String path = loc.func_110623_a(); // e.g. "music.game", "records.13"
            // Only paths containing "music" or "records" replace the current track; all other
            // sounds are ignored.
            if (path.contains("music") || path.contains("records")) {
                // Formatting a generic playback title based on vanilla tags
                String formattedTitle = formatSoundTitle(path);
                String artist = path.contains("records") ? "Music Disc" : "Minecraft OST";

                currentlyPlayingSound = sound;
                // The same start time feeds both the elapsed counter and the track's receive
                // timestamp, so the track's estimated position counts up from 0 starting now.
                trackStartedAtNanos = System.nanoTime();

                int durSeconds = getTrackDurationSeconds(path);
                // The table's seconds are multiplied by 1000L, in long arithmetic, to give the
                // milliseconds that MediaTrack stores.
                currentMinecraftTrack = new MediaTrack(
                        MediaTrack.Source.MINECRAFT,
                        formattedTitle,
                        artist,
                        true,
                        0L,
                        durSeconds * 1000L,
                        trackStartedAtNanos
                );
            }
        }
    }

    public static MediaTrack currentTrack() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71474_y == null) return MediaTrack.NONE;

        // Report no track while the Master or Music volume is muted
        float musicVolume = mc.field_71474_y.func_151438_a(SoundCategory.MUSIC);
        float masterVolume = mc.field_71474_y.func_151438_a(SoundCategory.MASTER);
        // Muting hides the track without clearing the stored state, so raising the level again
        // shows it again if the sound is still playing.
        if (musicVolume < 0.01f || masterVolume < 0.01f) {
            return MediaTrack.NONE;
        }

        // Verify if the sound is still actually running in the SoundManager
        if (currentlyPlayingSound != null) {
            // Checked only when a sound is stored; once it has stopped, the track resets to NONE
            // until the next music event.
            boolean stillPlaying = mc.func_147118_V().func_147692_c(currentlyPlayingSound);
            if (!stillPlaying) {
                currentlyPlayingSound = null;
                currentMinecraftTrack = MediaTrack.NONE;
            }
        }
        return currentMinecraftTrack;
    }

    public static String formatSoundTitle(String path) {
        // Example: "music.under_water" loses its "music." prefix, and its underscores become
        // spaces, giving "under water" and finally "Under Water".
        String clean = path
                .replace("music.", "")
                .replace("music_disc.", "")
                .replace("records.", "")
                .replace("music/", "")
                .replace("_", " ");
        
        // Take the last part of dot separated path
        String[] words = clean.split("\\.");
        // For "records.13" this yields "13"; a blank remainder, as for the path "music.", gets the
        // generic title below.
        String name = words[words.length - 1].trim();
        
        if (name.isEmpty()) name = "In-Game Music";
        
        // Capitalize words
        StringBuilder sb = new StringBuilder();
        // Each space-separated word gets its first letter uppercased and the rest kept as is;
        // empty pieces left by double spaces are skipped.
        for (String w : name.split(" ")) {
            if (w.isEmpty()) continue;
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }
}
