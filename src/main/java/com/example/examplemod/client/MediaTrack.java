/*
 * Holds one immutable playback snapshot whose source, title and artist are never null, and
 * estimates the live position from the time the snapshot was received. durationMillis prefers the
 * stored duration and otherwise asks LyricsManager for the loaded lyrics' duration;
 * currentPositionMillis uses that result to cap its estimate. Equality ignores the receive
 * timestamp, so repeated snapshots of the same state compare equal.
 */
package com.example.examplemod.client;

import java.util.Objects;

/**
 * Immutable snapshot of the current media playback state: source, title,
 * artist, play state, position and duration.
 */
public final class MediaTrack {

    /**
     * Each constant pairs a display label with a packed int accent color.
     */
    public enum Source {
        SPOTIFY("SPOTIFY", 0xFF1DB954),
        YOUTUBE_MUSIC("YOUTUBE MUSIC", 0xFFFF2851),
        YOUTUBE("YOUTUBE", 0xFFFF0000),
        APPLE_MUSIC("APPLE MUSIC", 0xFFFC3C44),
        TIDAL("TIDAL", 0xFF00FFFF),
        DEEZER("DEEZER", 0xFFA238FF),
        MEDIA_PLAYER("MUSIC", 0xFF4A90E2),
        MINECRAFT("MINECRAFT", 0xFF55FF55),
        NONE("", 0xFFFFFFFF);

        private final String label;
        private final int accentColor;

        Source(String label, int accentColor) {
            this.label = label;
            this.accentColor = accentColor;
        }

        public String label() {
            return label;
        }

        public int accentColor() {
            return accentColor;
        }
    }

    /**
     * Its receive timestamp of 0 makes currentPositionMillis return the stored position of 0
     * without extrapolating.
     */
    public static final MediaTrack NONE = new MediaTrack(
            Source.NONE,
            "",
            "",
            false,
            0L,
            0L,
            0L
    );

    private final Source source;
    private final String title;
    private final String artist;
    private final boolean playing;
    private final long positionMillis;
    private final long durationMillis;
    /**
     * System.nanoTime value when the snapshot arrived; 0 means unknown and turns off
     * extrapolation.
     */
    private final long receivedAtNanos;

    public MediaTrack(
            Source source,
            String title,
            String artist,
            boolean playing,
            long positionMillis,
            long durationMillis,
            long receivedAtNanos
    ) {
        // Null arguments are replaced by Source.NONE or an empty string, so source(), title() and
        // artist() never return null.
        this.source = source != null ? source : Source.NONE;
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.playing = playing;
        this.positionMillis = positionMillis;
        this.durationMillis = durationMillis;
        this.receivedAtNanos = receivedAtNanos;
    }

    public Source source() {
        return source;
    }

    public String title() {
        return title;
    }

    public String artist() {
        return artist;
    }

    public boolean playing() {
        return playing;
    }

    public long positionMillis() {
        return positionMillis;
    }

    public long receivedAtNanos() {
        return receivedAtNanos;
    }

    public boolean hasTrack() {
        // A track counts only with a source other than NONE and a title that is not blank after
        // trimming, so a whitespace-only title means no track.
        return source != Source.NONE && title != null && !title.trim().isEmpty();
    }

    /**
     * The lyric fallback is read on every call, so the result for the same snapshot can change
     * when different lyrics are loaded.
     */
    public long durationMillis() {
        if (durationMillis > 0L) {
            return durationMillis;
        }
        // Fall back to the duration known from the loaded lyrics
        LyricsManager.LyricsData lyrics = LyricsManager.lyrics();
        if (lyrics != null && lyrics.durationMillis() > 0L) {
            return lyrics.durationMillis();
        }
        return 0L;
    }

    /**
     * Returns an estimate of the real playback position, adjusted for how long
     * ago this snapshot was received.
     */
    public long currentPositionMillis() {
        // A paused snapshot, or one without a timestamp, reports its stored position unchanged.
        if (!playing || receivedAtNanos == 0L) {
            return positionMillis;
        }
        // Negative elapsed time is floored at 0. Example: a stored 30000 ms received 2.5 s ago
        // gives 32500 ms, and with a 31000 ms duration the result is capped at 31000.
        long elapsed = Math.max(0L, (System.nanoTime() - receivedAtNanos) / 1_000_000L);
        long pos = positionMillis + elapsed;
        long dur = durationMillis();
        // With no known duration (0), the position keeps growing with no cap.
        if (dur > 0L && pos > dur) {
            return dur;
        }
        return pos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaTrack that = (MediaTrack) o;
        // receivedAtNanos is left out here and in hashCode, and the raw duration field is compared
        // rather than the lyric fallback.
        return playing == that.playing
                && positionMillis == that.positionMillis
                && durationMillis == that.durationMillis
                && source == that.source
                && Objects.equals(title, that.title)
                && Objects.equals(artist, that.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, title, artist, playing, positionMillis, durationMillis);
    }
}
