// The stand-in's launcher, playing Minecraft's part; not part of the mod.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.audio.SoundCategory;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Loads the mod as FML does into an 854×480 client standing in a world with no screen open, then
 * runs one command a line (see HELP). Every command is followed by a tick and a frame; "wait" runs
 * 20 ticks a second, each followed by a frame.
 */
public final class Launcher {
    public static final String HELP = String.join("\n",
            "key B|ESC|F1|T           press a key (held down through one frame); T opens the chat",
            "click X Y                press and release the left button at GUI coordinates",
            "drag X1 Y1 X2 Y2         press at X1 Y1, move to X2 Y2, release there",
            "wheel X Y N              turn the wheel N notches at X Y (up is positive)",
            "play PATH | stop [PATH]  play or stop a game sound, e.g. records.far, music.game",
            "volume master|music V    set a volume, 0 to 1",
            "wait MS                  let the client run",
            "show                     the open screen, its buttons and what the last frame drew",
            "quit");

    public final Minecraft mc;
    private final int scale;

    private Launcher(Minecraft mc) {
        this.mc = mc;
        this.scale = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78325_e();
    }

    /**
     * Loads the mod with gameDir as the game folder. With windowsMedia the client passes for
     * Windows, so the mod follows the media session behind powershell.exe on PATH. The JDK reads
     * os.name once to start processes and once to pick socket options, so a first process is started
     * and the socket options are loaded while os.name is still this system's.
     */
    public static Launcher start(File gameDir, boolean windowsMedia) throws Exception {
        Minecraft mc = new Minecraft(854, 480);
        if (windowsMedia) {
            new ProcessBuilder("true").start().waitFor();
            Class.forName("jdk.net.ExtendedSocketOptions");
            System.setProperty("os.name", "Windows 10");
        }
        Loader.load(gameDir);
        Launcher launcher = new Launcher(mc);
        launcher.step();
        return launcher;
    }

    /** Runs one command and returns what it prints. */
    public String run(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "key":
                int key = "ESC".equalsIgnoreCase(words[1]) ? Keyboard.KEY_ESCAPE
                        : "F1".equalsIgnoreCase(words[1]) ? Keyboard.KEY_F1
                        : "T".equalsIgnoreCase(words[1]) ? Keyboard.KEY_T : Keyboard.KEY_B;
                Keyboard.setKey(key, true);
                step();
                Keyboard.setKey(key, false);
                step();
                return "";
            case "click":
                mouse(words, 1, 0, true, 0);
                mouse(words, 1, 0, false, 0);
                return "";
            case "drag":
                mouse(words, 1, 0, true, 0);
                mouse(words, 3, -1, false, 0);
                mouse(words, 3, 0, false, 0);
                return "";
            case "wheel":
                mouse(words, 1, -1, false, 120 * Integer.parseInt(words[3]));
                return "";
            case "play":
                mc.func_147118_V().func_147682_a(new PositionedSoundRecord(new ResourceLocation(words[1])));
                step();
                return "";
            case "stop":
                for (ISound sound : mc.func_147118_V().playing()) {
                    if (words.length < 2 || sound.func_147650_b().func_110623_a().equals(words[1])) {
                        mc.func_147118_V().func_147683_b(sound);
                    }
                }
                step();
                return "";
            case "volume":
                mc.field_71474_y.func_151439_a("music".equalsIgnoreCase(words[1]) ? SoundCategory.MUSIC : SoundCategory.MASTER,
                        Float.parseFloat(words[2]));
                step();
                return "";
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                do {
                    step();
                    Thread.sleep(50L);
                } while (System.currentTimeMillis() < end);
                return "";
            case "show":
                return show();
            default:
                return HELP + "\n";
        }
    }

    /** A mouse event at the GUI coordinates in words[at], words[at + 1], then a tick and a frame. */
    private void mouse(String[] words, int at, int button, boolean pressed, int wheel) {
        int x = Integer.parseInt(words[at]) * scale;
        int y = mc.field_71440_d - Integer.parseInt(words[at + 1]) * scale - 1;
        Mouse.addEvent(x, y, button, pressed, wheel);
        step();
    }

    public void step() {
        mc.runTick();
        mc.runFrame();
    }

    private String show() {
        StringBuilder out = new StringBuilder();
        out.append("screen ").append(mc.field_71462_r == null ? "none" : mc.field_71462_r.getClass().getSimpleName()).append('\n');
        if (mc.field_71462_r != null) {
            for (GuiButton b : mc.field_71462_r.buttons()) {
                out.append(String.format("button %d \"%s\" %d,%d %dx%d%s%s%n", b.field_146127_k, b.field_146126_j,
                        b.field_146128_h, b.field_146129_i, b.field_146120_f, b.field_146121_g,
                        b.field_146125_m ? " visible" : " hidden", b.field_146124_l ? " enabled" : " disabled"));
            }
        }
        for (String drawn : DrawLog.lastFrame()) {
            out.append(drawn).append('\n');
        }
        return out.toString();
    }

    /** The registered key bindings with their names from the mods' en_US lang files. */
    private static String keyBindings() throws Exception {
        Properties lang = new Properties();
        Enumeration<URL> files = Launcher.class.getClassLoader().getResources("assets");
        while (files.hasMoreElements()) {
            File[] domains = new File(files.nextElement().toURI()).listFiles();
            for (File domain : domains != null ? domains : new File[0]) {
                File file = new File(domain, "lang/en_US.lang");
                if (!file.isFile()) continue;
                try (InputStream in = file.toURI().toURL().openStream()) {
                    lang.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (KeyBinding binding : KeyBinding.REGISTERED) {
            out.append(String.format("key %s: %s (key code %d)%n", lang.getProperty(binding.getCategory(), binding.getCategory()),
                    lang.getProperty(binding.getDescription(), binding.getDescription()), binding.func_151463_i()));
        }
        return out.toString();
    }

    /** Arguments: [--game-dir DIR] [--windows-media] [--lyrics FOLDER]. */
    public static void main(String[] args) throws Exception {
        File gameDir = new File("run");
        boolean windowsMedia = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--game-dir")) gameDir = new File(args[++i]);
            if (args[i].equals("--windows-media")) windowsMedia = true;
            if (args[i].equals("--lyrics")) {
                int port = LyricsServer.start(0, new File(args[++i])).getAddress().getPort();
                System.setProperty("amo.lrclib.url", "http://127.0.0.1:" + port);
            }
        }
        Launcher launcher = start(gameDir, windowsMedia);
        System.out.print(keyBindings());
        System.out.println("In game, " + launcher.mc.field_71443_c + "x" + launcher.mc.field_71440_d + ". Commands:\n" + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equalsIgnoreCase("quit")) {
            if (!line.trim().isEmpty()) System.out.print(launcher.run(line));
        }
        System.exit(0);
    }
}
