package com.example.examplemod.client;

import com.example.examplemod.gownojakies;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches synced lyrics from LRCLIB for the track the overlay shows and keeps them for drawing. All
 * state is static, and the class cannot be instantiated.
 */
public final class LyricsManager
{
    public enum State { NONE, LOADING, READY }

    /**
     * The API's base address; the system property amo.lrclib.url points it elsewhere.
     */
    private static final String BASE_URL = System.getProperty("amo.lrclib.url", "https://lrclib.net");

    // One [mm:ss.xx] stamp at the start of what is left of a line; tag lines such as [ar: ...] do
    // not match and are therefore no lyrics
    private static final Pattern STAMP = Pattern.compile("^\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");

    private static final LyricsData NONE = new LyricsData(State.NONE, false, Collections.<Line>emptyList(), 0L);
    private static final LyricsData LOADING = new LyricsData(State.LOADING, false, Collections.<Line>emptyList(), 0L);

    /**
     * Never null. Replaced whole by tick() and by the fetch thread of the current track.
     */
    private static volatile LyricsData current = NONE;
    // Title and artist of the track the lyrics belong to; empty when there is no track
    private static volatile String currentKey = "";

    private LyricsManager()
    {
    }

    public static final class Line
    {
        private final long timeMillis;
        private final String text;

        Line(long timeMillis, String text)
        {
            this.timeMillis = timeMillis;
            this.text = text;
        }

        public long timeMillis()
        {
            return timeMillis;
        }

        public String text()
        {
            return text;
        }
    }

    public static final class LyricsData
    {
        private final State state;
        private final boolean synchronizedLyrics;
        private final List<Line> lines;
        private final long durationMillis;

        LyricsData(State state, boolean synchronizedLyrics, List<Line> lines, long durationMillis)
        {
            this.state = state;
            this.synchronizedLyrics = synchronizedLyrics;
            this.lines = lines;
            this.durationMillis = durationMillis;
        }

        public State state()
        {
            return state;
        }

        /**
         * False for plain lyrics, whose lines have no times.
         */
        public boolean synchronizedLyrics()
        {
            return synchronizedLyrics;
        }

        public List<Line> lines()
        {
            return lines;
        }

        /**
         * 0 when the length is unknown.
         */
        public long durationMillis()
        {
            return durationMillis;
        }

        /**
         * The last line starting at or before positionMillis, or -1 before the first line and for
         * plain lyrics.
         */
        public int currentLineIndex(long positionMillis)
        {
            int index = -1;
            if (synchronizedLyrics)
            {
                while (index + 1 < lines.size() && lines.get(index + 1).timeMillis() <= positionMillis)
                {
                    index++;
                }
            }
            return index;
        }
    }

    /**
     * Never null; its state is NONE when there is no track or nothing was found.
     */
    public static LyricsData lyrics()
    {
        return current;
    }

    /**
     * Follows the track the overlay shows. When its title or artist changes, the old lyrics are
     * dropped and the new ones are fetched once on a daemon thread.
     */
    public static synchronized void tick()
    {
        MediaTrack track = LyricOverlay.shownTrack();
        boolean shown = track.hasTrack() && track.playing();
        final String key = shown ? track.title() + "\n" + track.artist() : "";
        if (key.equals(currentKey))
        {
            return;
        }
        currentKey = key;
        current = shown ? LOADING : NONE;
        if (!shown)
        {
            return;
        }

        final String title = track.title();
        final String artist = track.artist();
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                LyricsData data;
                try
                {
                    data = fetch(title, artist);
                }
                catch (Exception e)
                {
                    gownojakies.LOGGER.debug("Could not fetch lyrics for " + title + " by " + artist + ": " + e.getMessage());
                    data = NONE;
                }
                // A result for a track that is no longer current is dropped.
                synchronized (LyricsManager.class)
                {
                    if (key.equals(currentKey))
                    {
                        current = data;
                    }
                }
            }
        }, "gownojakies-lyrics");
        fetchThread.setDaemon(true);
        fetchThread.start();
    }

    /**
     * Takes the first record with synced lyrics, else the first with plain lyrics.
     */
    private static LyricsData fetch(String title, String artist) throws IOException
    {
        String query = "/api/search?track_name=" + URLEncoder.encode(title, "UTF-8")
                + (artist.trim().isEmpty() ? "" : "&artist_name=" + URLEncoder.encode(artist, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + query).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", "AMO 1.0");
        try
        {
            if (connection.getResponseCode() != 200)
            {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            JsonArray records;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
            {
                records = new JsonParser().parse(reader).getAsJsonArray();
            }
            JsonObject plain = null;
            for (JsonElement element : records)
            {
                JsonObject record = element.getAsJsonObject();
                String synced = text(record, "syncedLyrics");
                if (!synced.trim().isEmpty())
                {
                    return new LyricsData(State.READY, true, parseLrc(synced), durationMillis(record));
                }
                if (plain == null && !text(record, "plainLyrics").trim().isEmpty())
                {
                    plain = record;
                }
            }
            if (plain == null)
            {
                throw new IOException("no lyrics found");
            }
            List<Line> lines = new ArrayList<Line>();
            for (String line : text(plain, "plainLyrics").split("\\r?\\n"))
            {
                lines.add(new Line(0L, line.trim()));
            }
            return new LyricsData(State.READY, false, lines, durationMillis(plain));
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static long durationMillis(JsonObject record)
    {
        // The API gives seconds, possibly with a fraction.
        return record.has("duration") && !record.get("duration").isJsonNull()
                ? Math.round(record.get("duration").getAsDouble() * 1000.0) : 0L;
    }

    private static String text(JsonObject record, String key)
    {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : "";
    }

    /**
     * Reads LRC text: each line may carry several stamps, an empty text is a line that blanks the
     * display, lines without a stamp are skipped. The result is sorted by time, keeping file order
     * for equal times.
     */
    static List<Line> parseLrc(String lrc)
    {
        List<Line> lines = new ArrayList<Line>();
        for (String raw : lrc.split("\\r?\\n"))
        {
            String rest = raw.trim();
            List<Long> times = new ArrayList<Long>();
            Matcher matcher = STAMP.matcher(rest);
            while (matcher.find())
            {
                // Two fraction digits are hundredths, three are thousandths: .5 is 500 ms.
                String fraction = matcher.group(3) != null ? matcher.group(3) : "0";
                long millis = Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                times.add(Long.parseLong(matcher.group(1)) * 60_000L + Long.parseLong(matcher.group(2)) * 1000L + millis);
                rest = rest.substring(matcher.end());
                matcher = STAMP.matcher(rest);
            }
            for (Long time : times)
            {
                lines.add(new Line(time, rest.trim()));
            }
        }
        Collections.sort(lines, (a, b) -> Long.compare(a.timeMillis(), b.timeMillis()));
        return lines;
    }
}
