package com.example.examplemod;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.Launcher;

/**
 * Starts the stand-in client once a test class (each runs in its own JVM), loading the mod as FML
 * does, and brings it back to the game with default settings between tests.
 */
public final class GameClient {
    public static Launcher client;
    public static File gameDir;

    private GameClient() {
    }

    public static Launcher start(boolean windowsMedia) throws Exception {
        gameDir = Files.createTempDirectory("amo-game").toFile();
        client = Launcher.start(gameDir, windowsMedia);
        return client;
    }

    public static void reset() throws Exception {
        Config.resetToDefaults();
        client.mc.func_147108_a(null);
        client.mc.field_71474_y.field_74319_N = false;
        run("stop");
        run("volume master 1");
        run("volume music 1");
    }

    public static String run(String command) throws Exception {
        return client.run(command);
    }

    /** The open screen, its buttons and what the last frame drew, as the launcher shows them. */
    public static String show() throws Exception {
        return client.run("show");
    }

    public static String configFile() throws Exception {
        return new String(Files.readAllBytes(new File(gameDir, "config/amo.cfg").toPath()), StandardCharsets.UTF_8);
    }

    public static void waitUntil(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 15_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            run("wait 100");
        }
    }
}
