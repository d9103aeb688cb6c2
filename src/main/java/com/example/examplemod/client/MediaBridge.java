/*
 * Tracks what a Windows media session is playing and sends playback commands to it. start()
 * launches one daemon thread that keeps a long-running PowerShell child process alive, reads the
 * one-line JSON snapshots it prints, and turns each into a MediaTrack held in a shared atomic
 * reference that current() returns. previous, togglePlayPause and next press a media key through
 * user32 via JNA, and fall back to a short PowerShell process if that call throws. seek updates
 * the stored position at once and opens a short cooldown that readSnapshot honours, then asks the
 * session to move through its own background PowerShell process.
 */
package com.example.examplemod.client;

import com.example.examplemod.gownojakies;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaBridge
{
    /**
     * Written by the bridge thread (readSnapshot, and runBridge after each process ends) and by
     * seek on the caller's thread. Each write stores either MediaTrack.NONE or a freshly built
     * MediaTrack, so a reader always receives one whole snapshot.
     */
    private static final AtomicReference<MediaTrack> CURRENT = new AtomicReference<MediaTrack>(MediaTrack.NONE);
    /**
     * Flipped by the first start() call and never reset, even when the Windows check then fails,
     * so later start() calls do nothing.
     */
    private static final AtomicBoolean STARTED = new AtomicBoolean();

    // Until this time, polled positions for the same track are ignored after a seek
    private static volatile long seekCooldownUntilNanos = 0L;

    /**
     * Every member is static, so no instances are made.
     */
    private MediaBridge()
    {
    }

    /**
     * JNA maps interface methods to native exports by name, so the method name and its parameter
     * order must match the user32 export exactly.
     */
    private interface Win32User32 extends Library
    {
        /**
         * Loaded when the interface is first initialized, that is, on the first media key. A load
         * failure surfaces as a Throwable inside sendMediaKey, which sends the key through the
         * PowerShell fallback instead.
         */
        Win32User32 INSTANCE = Native.loadLibrary("user32", Win32User32.class);
        /**
         * dwFlags 0 means key down and 0x0002 means key up, as used in sendMediaKey.
         */
        void keybd_event(byte bVk, byte bScan, int dwFlags, int dwExtraInfo);
    }

    /**
     * Lock-free read of the latest snapshot. It holds MediaTrack.NONE before start(), off Windows,
     * and for about two seconds after each bridge process ends.
     */
    public static MediaTrack current()
    {
        return CURRENT.get();
    }

    /**
     * Sends the previous-track media key through the Windows JNA API.
     */
    public static void previous() {
        sendMediaKey((byte) 0xB1, "0xB1");
    }

    /**
     * Sends the play/pause media key through the Windows JNA API.
     */
    public static void togglePlayPause() {
        sendMediaKey((byte) 0xB3, "0xB3");
    }

    /**
     * Sends the next-track media key through the Windows JNA API.
     */
    public static void next() {
        sendMediaKey((byte) 0xB0, "0xB0");
    }

    /**
     * Runs synchronously on the caller's thread. fallbackHex must be the same key code written as
     * a PowerShell numeric literal, because it is pasted as-is into the fallback script text.
     */
    private static void sendMediaKey(final byte vk, final String fallbackHex) {
        // A down event followed by an up event forms one complete key press. Catching Throwable
        // also covers errors from loading the native library, not just exceptions from the call.
        try {
            // Send key down event
            Win32User32.INSTANCE.keybd_event(vk, (byte) 0, 0, 0);
            // Send key up event (KEYEVENTF_KEYUP = 0x0002)
            Win32User32.INSTANCE.keybd_event(vk, (byte) 0, 0x0002, 0);
        } catch (Throwable t) {
            // Logged only at debug level, so the switch to PowerShell is silent at default log
            // levels.
            gownojakies.LOGGER.debug("JNA keybd_event failed, falling back to powershell: " + t.getMessage());
            executeMediaKeyFallback(fallbackHex);
        }
    }

    public static void seek(final long targetMillis)
    {
        // Read once, so the rebuilt track below copies source, title, artist, playing state and
        // duration from a single consistent snapshot.
        final MediaTrack cur = CURRENT.get();
        // Negative targets become 0; for example, -500 gives 0. The same clamped value feeds both
        // the local update and the PowerShell command.
        final long clampedMillis = Math.max(0L, targetMillis);

        // Update local state immediately
        if (cur.hasTrack()) {
            // Apply a 1.5s cooldown where polling does not override this seek position
            seekCooldownUntilNanos = System.nanoTime() + 1_500_000_000L;
            // Only the position and the capture timestamp change, so the displayed position jumps
            // to the target before Windows confirms the seek. With no track, nothing is stored
            // locally and no cooldown starts, but the command below is still sent.
            CURRENT.set(new MediaTrack(cur.source(), cur.title(), cur.artist(), cur.playing(), clampedMillis, cur.durationMillis(), System.nanoTime()));
        }

        // Fire asynchronous background command
        Thread actionThread = new Thread(new Runnable() {
            // Runs off the caller's thread, because starting and waiting for PowerShell can take
            // far longer than a game tick.
            @Override
            public void run()
            {
                try
                {
                    // The script picks a session in this order: playing Spotify, any playing
                    // session, the manager's current session, any Spotify session, then the first
                    // session. It converts milliseconds to 100-nanosecond ticks (for example,
                    // 90000 ms becomes 900,000,000 ticks) and awaits
                    // TryChangePlaybackPositionAsync. Errors are swallowed inside the script, so a
                    // failed seek leaves no trace here; once the cooldown ends, polled positions
                    // replace the local one. clampedMillis is a long, so it is concatenated as
                    // plain digits.
                    String cmd = "$ErrorActionPreference = 'SilentlyContinue'; " +
                                 "try { " +
                                 "[System.Reflection.Assembly]::LoadWithPartialName('System.Runtime.WindowsRuntime') | Out-Null; " +
                                 "[Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media, ContentType = WindowsRuntime] | Out-Null; " +
                                 "function Await-WinRt([object] $operation, [Type] $resultType) { " +
                                 "$method = [System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object { $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1' } | Select-Object -First 1; " +
                                 "if ($null -eq $method) { return $null }; " +
                                 "$task = $method.MakeGenericMethod($resultType).Invoke($null, @($operation)); " +
                                 "return $task.GetAwaiter().GetResult(); " +
                                 "}; " +
                                 "$manager = Await-WinRt ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]); " +
                                 "if ($null -ne $manager) { " +
                                 "$sessions = @($manager.GetSessions()); " +
                                 "$session = @($sessions | Where-Object { $_.SourceAppUserModelId -match '(?i)spotify' -and $_.GetPlaybackInfo().PlaybackStatus.ToString() -eq 'Playing' } | Select-Object -First 1)[0]; " +
                                 "if ($null -eq $session) { " +
                                 "$session = @($sessions | Where-Object { $_.GetPlaybackInfo().PlaybackStatus.ToString() -eq 'Playing' } | Select-Object -First 1)[0] " +
                                 "}; " +
                                 "if ($null -eq $session) { $session = $manager.GetCurrentSession() }; " +
                                 "if ($null -eq $session) { " +
                                 "$session = @($sessions | Where-Object { $_.SourceAppUserModelId -match '(?i)spotify' } | Select-Object -First 1)[0] " +
                                 "}; " +
                                 "if ($null -eq $session -and $sessions.Count -gt 0) { " +
                                 "$session = $sessions[0] " +
                                 "}; " +
                                 "if ($null -ne $session) { " +
                                 "$ticks = [long](" + clampedMillis + " * 10000); " +
                                 "$timespan = [TimeSpan]::FromTicks($ticks); " +
                                 "$null = Await-WinRt ($session.TryChangePlaybackPositionAsync($timespan.Ticks)) ([bool]); " +
                                 "}; " +
                                 "}; " +
                                 "} catch {}";
                    // -EncodedCommand expects Base64 of UTF-16LE text. Encoding this way sidesteps
                    // quoting of the quotes, braces and dollar signs in the script on the command
                    // line.
                    String encoded = Base64.getEncoder().encodeToString(cmd.getBytes(StandardCharsets.UTF_16LE));
                    // waitFor blocks only this daemon thread until PowerShell exits. The exit code
                    // and the output stream are not read.
                    new ProcessBuilder("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive", "-EncodedCommand", encoded).start().waitFor();
                } catch (Exception e)
                {
                    // Reached when the process cannot be started or the wait is interrupted;
                    // failures inside the script never reach this point.
                    gownojakies.LOGGER.debug("Could not seek position " + clampedMillis + ": " + e.getMessage());
                }
            }
        }, "gownojakies-media-seek");
        // A daemon thread, so a slow or hung PowerShell call does not keep the JVM alive at
        // shutdown.
        actionThread.setDaemon(true);
        actionThread.start();
    }

    /**
     * Each call starts a new thread and a new PowerShell process, so rapid key presses can run
     * several processes at once, and their order is not guaranteed.
     */
    private static void executeMediaKeyFallback(final String vkHex) {
        Thread actionThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // Add-Type compiles a small P/Invoke declaration of the same user32
                    // keybd_event. The script then sends the key down with flag 0 and up with flag
                    // 2, with vkHex inserted as a numeric literal.
                    String cmd = "$wsh = New-Object -ComObject WScript.Shell; " +
                                 "$null = Add-Type -MemberDefinition '[DllImport(\"user32.dll\")] public static extern void keybd_event(byte bVk, byte bScan, uint dwFlags, uint dwExtraInfo);' -Name 'Win32Key' -Namespace 'Win32' -PassThru; " +
                                 "[Win32.Win32Key]::keybd_event(" + vkHex + ", 0, 0, 0); " +
                                 "[Win32.Win32Key]::keybd_event(" + vkHex + ", 0, 2, 0)";
                    // Same UTF-16LE Base64 encoding that -EncodedCommand requires, as in seek.
                    String encoded = Base64.getEncoder().encodeToString(cmd.getBytes(StandardCharsets.UTF_16LE));
                    new ProcessBuilder("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive", "-EncodedCommand", encoded).start().waitFor();
                } catch (Exception e)
                {
                    // Covers only a failure to start or wait for the process, not errors raised
                    // inside the script.
                    gownojakies.LOGGER.debug("Could not send media key " + vkHex + ": " + e.getMessage());
                }
            }
        }, "gownojakies-media-control");
        // A daemon thread, so a pending key press never delays JVM exit.
        actionThread.setDaemon(true);
        actionThread.start();
    }

    /**
     * Safe to call repeatedly or from several threads; only the first call has any effect.
     */
    public static void start()
    {
        // compareAndSet lets exactly one caller move the flag from false to true, even under
        // concurrent calls.
        if (!STARTED.compareAndSet(false, true))
        {
            return;
        }

        // A missing os.name defaults to the empty string, which counts as not Windows. The match
        // ignores case because the name is lowercased first.
        if (!System.getProperty("os.name", "").toLowerCase().contains("windows"))
        {
            gownojakies.LOGGER.warn("Lyrics overlay is currently available on Windows only.");
            return;
        }

        // Polling runs on its own thread, because runBridge blocks on reading the process output
        // and loops until interrupted.
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                runBridge();
            }
        }, "gownojakies-media-bridge");
        // A daemon thread, so the endless polling loop never prevents the JVM from exiting.
        bridgeThread.setDaemon(true);
        bridgeThread.start();
    }

    /**
     * Each pass runs one PowerShell process whose script loops forever. readLine therefore returns
     * null only when that process exits or closes its output, after which the track is cleared and
     * a new process starts two seconds later.
     */
    private static void runBridge()
    {
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                // redirectErrorStream merges stderr into stdout, so a single reader drains both
                // and the child cannot block on a full error pipe. Error text arrives as ordinary
                // lines, and readSnapshot drops any line not starting with "{".
                Process process = new ProcessBuilder(
                        "powershell.exe",
                        "-NoLogo",
                        "-NoProfile",
                        "-NonInteractive",
                        "-EncodedCommand",
                        encodedScript()
                ).redirectErrorStream(true).start();

                // UTF-8 matches the script's first action, setting [Console]::OutputEncoding to
                // UTF-8 without a byte-order mark, so non-ASCII titles decode correctly.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                try
                {
                    String line;
                    // Blocks until the next line. The script prints one compressed JSON object and
                    // then sleeps 500 ms, so a snapshot arrives roughly twice a second plus the
                    // time each pass takes.
                    while ((line = reader.readLine()) != null)
                    {
                        readSnapshot(line);
                    }
                }
                finally
                {
                    // Runs whether the stream ended normally or readLine threw. destroy() ends a
                    // process that might otherwise keep running after its output stops being read.
                    reader.close();
                    process.destroy();
                }
            }
            catch (Exception exception)
            {
                // Failure to start PowerShell or to read its output lands here; the loop still
                // continues to the reset and retry below.
                gownojakies.LOGGER.debug("Unable to read the Windows media session: " + exception.getMessage());
            }

            // Clears the track as soon as the process ends, so the last title does not linger as
            // if it were still playing during the restart gap.
            CURRENT.set(MediaTrack.NONE);
            try
            {
                // The two-second pause caps how often PowerShell is respawned when it fails
                // immediately on every start.
                Thread.sleep(2000L);
            }
            catch (InterruptedException exception)
            {
                // Restores the interrupt flag cleared by sleep, so the while condition sees it and
                // the loop ends.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Turns one line of script output into a new CURRENT value. Any parsing or type error is
     * swallowed, which leaves the previous snapshot in place.
     */
    private static void readSnapshot(String line)
    {
        // Filters out blank lines and non-JSON text, such as merged stderr output.
        if (line == null || !line.startsWith("{"))
        {
            return;
        }

        try
        {
            // Uses the instance-based JsonParser.parse; getAsJsonObject throws for a non-object
            // value, and the catch below absorbs it.
            JsonObject json = new JsonParser().parse(line).getAsJsonObject();
            String source = getString(json, "source");
            // The script has already split "Artist - Title" when the artist is empty and removed
            // trailing platform suffixes. For example, "Band - Song - YouTube Music" becomes
            // artist "Band" and title "Song". clean then turns any control characters into spaces.
            String title = clean(getString(json, "title"));
            String artist = clean(getString(json, "artist"));
            // A missing key counts as not playing.
            boolean playing = json.has("playing") && json.get("playing").getAsBoolean();
            // For a playing session, the script adds the time since the timeline's
            // LastUpdatedTime. For example, 30000 ms reported 2500 ms ago gives 32500; gaps
            // outside 0 to 86,400,000 ms are ignored. For a track found from a window title, the
            // position is the time since that source|title|artist key first appeared. Negative
            // values are clamped to 0.
            long position = json.has("position") ? Math.max(0L, json.get("position").getAsLong()) : 0L;
            // The script reports EndTime minus StartTime when that is positive, otherwise
            // MaxSeekTime when positive, otherwise 0. Window-title results always report 0.
            long duration = json.has("duration") ? Math.max(0L, json.get("duration").getAsLong()) : 0L;

            // If a manual seek just occurred, keep the local position instead of the polled one
            MediaTrack current = CURRENT.get();
            // All three conditions must hold: the seek deadline has not passed, a track is stored,
            // and the titles match ignoring case. For example, after seeking to 60000, a poll 0.4
            // s later still reporting 12000 is replaced by the stored track's
            // currentPositionMillis(). A changed title lets the polled position through at once.
            if (System.nanoTime() < seekCooldownUntilNanos && current.hasTrack() && current.title().equalsIgnoreCase(title)) {
                position = current.currentPositionMillis();
            }

            // The script's kind names map onto MediaTrack.Source values. An empty source, which
            // the script prints when nothing is found, or any unknown name becomes Source.NONE.
            String srcLower = source.toLowerCase();
            MediaTrack.Source parsedSource;
            if ("spotify".equals(srcLower)) {
                parsedSource = MediaTrack.Source.SPOTIFY;
            } else if ("ytmusic".equals(srcLower)) {
                parsedSource = MediaTrack.Source.YOUTUBE_MUSIC;
            } else if ("youtube".equals(srcLower)) {
                parsedSource = MediaTrack.Source.YOUTUBE;
            } else if ("applemusic".equals(srcLower)) {
                parsedSource = MediaTrack.Source.APPLE_MUSIC;
            } else if ("tidal".equals(srcLower)) {
                parsedSource = MediaTrack.Source.TIDAL;
            } else if ("deezer".equals(srcLower)) {
                parsedSource = MediaTrack.Source.DEEZER;
            } else if ("generic".equals(srcLower) || "browser".equals(srcLower) || "music".equals(srcLower)) {
                parsedSource = MediaTrack.Source.MEDIA_PLAYER;
            } else {
                parsedSource = MediaTrack.Source.NONE;
            }

            // The capture time is taken after parsing, so it marks when this snapshot arrived in
            // Java rather than when PowerShell measured the position.
            CURRENT.set(new MediaTrack(
                    parsedSource,
                    title,
                    artist,
                    playing,
                    position,
                    duration,
                    System.nanoTime()
            ));
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Returns "" for an absent key or a JSON null, so clean and toLowerCase never receive null. A
     * nested object or array makes getAsString throw, and readSnapshot catches that.
     */
    private static String getString(JsonObject json, String key)
    {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static String clean(String value)
    {
        // \p{Cntrl} matches the ASCII control characters 0x00 to 0x1F and 0x7F. Each one becomes a
        // space before trimming, so "Song\tName\n" gives "Song Name".
        return value.replaceAll("[\\p{Cntrl}]", " ").trim();
    }

    private static String encodedScript()
    {
        // Rebuilt on every restart in runBridge, using the UTF-16LE Base64 form that
        // -EncodedCommand expects.
        return Base64.getEncoder().encodeToString(powerShellScript().getBytes(StandardCharsets.UTF_16LE));
    }

    /**
     * The script prints one compressed JSON object per line, about every 500 ms, with the keys
     * source, title, artist, playing, position and duration. Sessions are ranked playing music app
     * 100, any playing 70, music app 40, paused 20. The first playing session ends the search;
     * with none playing, the best-ranked usable one is kept.
     * With no usable session, window titles of YouTube Music, YouTube and then Spotify are tried.
     * When nothing is found, an empty source and title are printed.
     */
    private static String powerShellScript()
    {
        // While the session manager is unavailable, the script retries getting it on passes 1, 11,
        // 21 and so on. The process window list is cached and refreshed every sixth pass or
        // whenever it is empty. Sessions whose app id matches none of the known app patterns are
        // skipped. For browser sessions, the kind comes from title or artist text, then open
        // window titles, then the kind last recorded for that app id in $knownPlatforms. A
        // window-title result keeps its start time until its source|title|artist key changes, so
        // three seconds on the same title reports position 3000.
        return "$ErrorActionPreference = 'SilentlyContinue'\n"
                + "[Console]::OutputEncoding = [System.Text.UTF8Encoding]::new($false)\n"
                + "\n"
                + "try {\n"
                + "    [System.Reflection.Assembly]::LoadWithPartialName(\"System.Runtime.WindowsRuntime\") | Out-Null\n"
                + "    [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media, ContentType = WindowsRuntime] | Out-Null\n"
                + "    function Await-WinRt([object] $operation, [Type] $resultType) {\n"
                + "        $method = [System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object {\n"
                + "            $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'\n"
                + "        } | Select-Object -First 1\n"
                + "        if ($null -eq $method) { throw 'Windows Runtime async bridge unavailable' }\n"
                + "        $task = $method.MakeGenericMethod($resultType).Invoke($null, @($operation))\n"
                + "        return $task.GetAwaiter().GetResult()\n"
                + "    }\n"
                + "    $manager = Await-WinRt ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])\n"
                + "} catch { $manager = $null }\n"
                + "\n"
                + "$fallbackKey = ''\n"
                + "$fallbackStarted = [DateTime]::UtcNow\n"
                + "$loopCount = 0\n"
                + "$cachedWindows = @()\n"
                + "$knownPlatforms = @{}\n"
                + "\n"
                + "while ($true) {\n"
                + "    $result = $null\n"
                + "    $fromWindowTitle = $false\n"
                + "    $loopCount++\n"
                + "\n"
                + "    if ($null -eq $manager -and ($loopCount % 10 -eq 1)) {\n"
                + "        try {\n"
                + "            $manager = Await-WinRt ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])\n"
                + "        } catch {}\n"
                + "    }\n"
                + "\n"
                + "    function Get-WindowList {\n"
                + "        if ($script:cachedWindows.Count -eq 0 -or ($loopCount % 6 -eq 1)) {\n"
                + "            $script:cachedWindows = @(Get-Process | Where-Object { $_.MainWindowTitle })\n"
                + "        }\n"
                + "        return $script:cachedWindows\n"
                + "    }\n"
                + "\n"
                + "    if ($null -ne $manager) {\n"
                + "        try {\n"
                + "            $allSessions = @($manager.GetSessions())\n"
                + "            $scoredSessions = @()\n"
                + "            foreach ($s in $allSessions) {\n"
                + "                $src = $s.SourceAppUserModelId\n"
                + "                $pb = $s.GetPlaybackInfo()\n"
                + "                $isPlaying = ($null -ne $pb -and $pb.PlaybackStatus.ToString() -eq 'Playing')\n"
                + "                $isMusic = $src -match '(?i)spotify|ytmusic|music\\.youtube|apple|itunes|tidal|deezer'\n"
                + "                $score = 0\n"
                + "                if ($isPlaying -and $isMusic) { $score = 100 }\n"
                + "                elseif ($isPlaying) { $score = 70 }\n"
                + "                elseif ($isMusic) { $score = 40 }\n"
                + "                elseif ($null -ne $pb -and $pb.PlaybackStatus.ToString() -eq 'Paused') { $score = 20 }\n"
                + "                $scoredSessions += [PSCustomObject]@{ Session = $s; Score = $score }\n"
                + "            }\n"
                + "            $sorted = @($scoredSessions | Sort-Object Score -Descending | ForEach-Object { $_.Session })\n"
                + "\n"
                + "            foreach ($session in $sorted) {\n"
                + "                $sourceId = $session.SourceAppUserModelId\n"
                + "                $isSpotify = $sourceId -match '(?i)spotify'\n"
                + "                $isYtMusic = $sourceId -match '(?i)ytmusic|music\\.youtube'\n"
                + "                $isYoutube = $sourceId -match '(?i)youtube'\n"
                + "                $isApple = $sourceId -match '(?i)apple|itunes'\n"
                + "                $isTidal = $sourceId -match '(?i)tidal'\n"
                + "                $isDeezer = $sourceId -match '(?i)deezer'\n"
                + "                $isBrowser = $sourceId -match '(?i)chrome|msedge|firefox|brave|opera|vivaldi|arc'\n"
                + "                $isOtherMedia = $sourceId -match '(?i)wmplayer|foobar|vlc|aimp|music'\n"
                + "\n"
                + "                if (!$isSpotify -and !$isYtMusic -and !$isYoutube -and !$isApple -and !$isTidal -and !$isDeezer -and !$isBrowser -and !$isOtherMedia) {\n"
                + "                    continue\n"
                + "                }\n"
                + "\n"
                + "                $properties = Await-WinRt ($session.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])\n"
                + "                if ($null -eq $properties -or [string]::IsNullOrWhiteSpace($properties.Title)) { continue }\n"
                + "                \n"
                + "                $playback = $session.GetPlaybackInfo()\n"
                + "                $timeline = $session.GetTimelineProperties()\n"
                + "                $posMs = 0\n"
                + "                $durMs = 0\n"
                + "                $isPlaying = ($null -ne $playback -and $playback.PlaybackStatus.ToString() -eq 'Playing')\n"
                + "                if ($null -ne $timeline) {\n"
                + "                    $rawPos = $timeline.Position.TotalMilliseconds\n"
                + "                    if ($isPlaying -and $null -ne $timeline.LastUpdatedTime) {\n"
                + "                        $diff = ([DateTimeOffset]::UtcNow - $timeline.LastUpdatedTime).TotalMilliseconds\n"
                + "                        if ($diff -gt 0 -and $diff -lt 86400000) {\n"
                + "                            $rawPos += $diff\n"
                + "                        }\n"
                + "                    }\n"
                + "                    $posMs = [math]::Round($rawPos)\n"
                + "                    $endMs = [math]::Round($timeline.EndTime.TotalMilliseconds)\n"
                + "                    $startMs = [math]::Round($timeline.StartTime.TotalMilliseconds)\n"
                + "                    if ($endMs -gt $startMs) {\n"
                + "                        $durMs = $endMs - $startMs\n"
                + "                    } elseif ($null -ne $timeline.MaxSeekTime -and $timeline.MaxSeekTime.TotalMilliseconds -gt 0) {\n"
                + "                        $durMs = [math]::Round($timeline.MaxSeekTime.TotalMilliseconds)\n"
                + "                    }\n"
                + "                }\n"
                + "\n"
                + "                $titleStr = $properties.Title\n"
                + "                $artistStr = if ([string]::IsNullOrWhiteSpace($properties.Artist)) { '' } else { $properties.Artist }\n"
                + "                $albumTitle = if ([string]::IsNullOrWhiteSpace($properties.AlbumTitle)) { '' } else { $properties.AlbumTitle }\n"
                + "                $genres = if ($null -ne $properties.Genres) { [string]::Join(' ', $properties.Genres) } else { '' }\n"
                + "\n"
                + "                $rawTitle = $titleStr\n"
                + "                $kind = 'generic'\n"
                + "                if ($isYtMusic -or $titleStr -match '(?i)youtube music' -or $artistStr -match '(?i)youtube music' -or $genres -match '(?i)youtube music' -or $albumTitle -match '(?i)youtube music') { \n"
                + "                    $kind = 'ytmusic' \n"
                + "                } elseif ($isYoutube -or $titleStr -match '(?i)youtube' -or $artistStr -match '(?i)youtube' -or $genres -match '(?i)youtube') { \n"
                + "                    $kind = 'youtube' \n"
                + "                } elseif ($isSpotify -or ($sourceId -match '(?i)spotify' -and $titleStr -notmatch '(?i)youtube')) { \n"
                + "                    $kind = 'spotify' \n"
                + "                } elseif ($isApple -or $titleStr -match '(?i)apple music' -or $genres -match '(?i)apple') { \n"
                + "                    $kind = 'applemusic' \n"
                + "                } elseif ($isTidal -or $genres -match '(?i)tidal') { \n"
                + "                    $kind = 'tidal' \n"
                + "                } elseif ($isDeezer -or $genres -match '(?i)deezer') { \n"
                + "                    $kind = 'deezer' \n"
                + "                } elseif ($isBrowser) {\n"
                + "                    if ($titleStr -match '(?i)youtube music' -or $artistStr -match '(?i)youtube music') {\n"
                + "                        $kind = 'ytmusic'\n"
                + "                    } elseif ($titleStr -match '(?i)youtube' -or $artistStr -match '(?i)youtube') {\n"
                + "                        $kind = 'youtube'\n"
                + "                    } elseif ($titleStr -match '(?i)spotify' -or $artistStr -match '(?i)spotify') {\n"
                + "                        $kind = 'spotify'\n"
                + "                    } elseif ($titleStr -match '(?i)apple music' -or $artistStr -match '(?i)apple music') {\n"
                + "                        $kind = 'applemusic'\n"
                + "                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)YouTube Music' }).Count -gt 0) {\n"
                + "                        $kind = 'ytmusic'\n"
                + "                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)YouTube' }).Count -gt 0) {\n"
                + "                        $kind = 'youtube'\n"
                + "                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)Spotify' }).Count -gt 0) {\n"
                + "                        $kind = 'spotify'\n"
                + "                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)Apple Music' }).Count -gt 0) {\n"
                + "                        $kind = 'applemusic'\n"
                + "                    } elseif ($knownPlatforms.ContainsKey($sourceId)) {\n"
                + "                        $kind = $knownPlatforms[$sourceId]\n"
                + "                    }\n"
                + "                }\n"
                + "\n"
                + "                if ($kind -ne 'generic') {\n"
                + "                    $knownPlatforms[$sourceId] = $kind\n"
                + "                }\n"
                + "\n"
                + "                if ($artistStr -eq '' -and $titleStr -match '\\s[-\u2013\u2014]\\s') {\n"
                + "                    $split = $titleStr -split '\\s[-\u2013\u2014]\\s', 2\n"
                + "                    $artistStr = $split[0]\n"
                + "                    $titleStr = $split[1]\n"
                + "                }\n"
                + "                $titleStr = $titleStr -replace '(?i)\\s[-\u2013\u2014]\\sYouTube Music.*$', '' -replace '(?i)\\s[-\u2013\u2014]\\sYouTube.*$', '' -replace '(?i)\\s[-\u2013\u2014]\\sApple Music.*$', '' -replace '(?i)\\s[-\u2013\u2014]\\sSpotify.*$', ''\n"
                + "\n"
                + "                if ($null -ne $result -and -not $isPlaying) { continue }\n"
                + "                $result = [PSCustomObject]@{\n"
                + "                    source = $kind\n"
                + "                    title = $titleStr\n"
                + "                    artist = $artistStr\n"
                + "                    playing = $isPlaying\n"
                + "                    position = $posMs\n"
                + "                    duration = $durMs\n"
                + "                }\n"
                + "                if ($result.playing) { break }\n"
                + "            }\n"
                + "        } catch { $manager = $null }\n"
                + "    }\n"
                + "\n"
                + "    if ($null -eq $result) {\n"
                + "        $windows = Get-WindowList\n"
                + "        $ytMusic = @($windows | Where-Object { $_.MainWindowTitle -match '(?i)YouTube Music' } | Select-Object -First 1)\n"
                + "        if ($ytMusic.Count -gt 0) {\n"
                + "            $title = $ytMusic[0].MainWindowTitle -replace '(?i)\\s[-\u2013\u2014]\\sYouTube Music.*$', ''\n"
                + "            if (![string]::IsNullOrWhiteSpace($title)) {\n"
                + "                $result = [PSCustomObject]@{ source = 'ytmusic'; title = $title; artist = ''; playing = $true; position = 0; duration = 0 }\n"
                + "                $fromWindowTitle = $true\n"
                + "            }\n"
                + "        }\n"
                + "        \n"
                + "        if ($null -eq $result) {\n"
                + "            $ytVideo = @($windows | Where-Object { $_.MainWindowTitle -match '(?i)YouTube' } | Select-Object -First 1)\n"
                + "            if ($ytVideo.Count -gt 0) {\n"
                + "                $title = $ytVideo[0].MainWindowTitle -replace '(?i)\\s[-\u2013\u2014]\\sYouTube.*$', ''\n"
                + "                if (![string]::IsNullOrWhiteSpace($title)) {\n"
                + "                    $result = [PSCustomObject]@{ source = 'youtube'; title = $title; artist = ''; playing = $true; position = 0; duration = 0 }\n"
                + "                    $fromWindowTitle = $true\n"
                + "                }\n"
                + "            }\n"
                + "        }\n"
                + "\n"
                + "        if ($null -eq $result) {\n"
                + "            $spotify = @($windows | Where-Object { $_.ProcessName -match '(?i)spotify' } | Select-Object -First 1)\n"
                + "            if ($spotify.Count -gt 0 -and $spotify[0].MainWindowTitle -notmatch '^(?i)spotify( premium| free)?$' -and ![string]::IsNullOrWhiteSpace($spotify[0].MainWindowTitle)) {\n"
                + "                $parts = $spotify[0].MainWindowTitle -split '\\s[-\u2013\u2014]\\s', 2\n"
                + "                $fallbackArtist = $parts[0]\n"
                + "                $fallbackTitle = if ($parts.Count -gt 1) { $parts[1] } else { $parts[0] }\n"
                + "                $result = [PSCustomObject]@{\n"
                + "                    source = 'spotify'; title = $fallbackTitle; artist = $fallbackArtist; playing = $true; position = 0; duration = 0\n"
                + "                }\n"
                + "                $fromWindowTitle = $true\n"
                + "            }\n"
                + "        }\n"
                + "    }\n"
                + "\n"
                + "    if ($null -eq $result) {\n"
                + "        $result = [PSCustomObject]@{ source = ''; title = ''; artist = ''; playing = $false; position = 0; duration = 0 }\n"
                + "    }\n"
                + "    if ($fromWindowTitle) {\n"
                + "        $key = \"$($result.source)|$($result.title)|$($result.artist)\"\n"
                + "        if ($key -ne $fallbackKey) {\n"
                + "            $fallbackKey = $key\n"
                + "            $fallbackStarted = [DateTime]::UtcNow\n"
                + "        }\n"
                + "        $result.position = [math]::Round(([DateTime]::UtcNow - $fallbackStarted).TotalMilliseconds)\n"
                + "    }\n"
                + "    $result | ConvertTo-Json -Compress\n"
                + "    Start-Sleep -Milliseconds 500\n"
                + "}\n";
    }
}
