// Stand-in for the Minecraft 1.7.10 client: a window in a world, with ticks and frames run by the
// launcher; not part of the mod.
package net.minecraft.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import stubs.DrawLog;

public class Minecraft {
    private static Minecraft instance;

    public GameSettings field_71474_y = new GameSettings();
    /** The open screen; null in game. */
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p = new FontRenderer();
    public int field_71443_c;
    public int field_71440_d;
    private final SoundHandler soundHandler = new SoundHandler();
    private final TextureManager textureManager = new TextureManager();

    public Minecraft(int displayWidth, int displayHeight) {
        this.field_71443_c = displayWidth;
        this.field_71440_d = displayHeight;
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public SoundHandler func_147118_V() {
        return soundHandler;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    /** Shows a screen, sized to the scaled window; null goes back to the game. */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.setWorldAndResolution(this, res.func_78326_a(), res.func_78328_b());
        }
    }

    /**
     * One client tick: the FML bus's start tick, then input (to the open screen, or in game to
     * key bindings, ESC, T and F1), then the end tick.
     */
    public void runTick() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71462_r != null) {
            field_71462_r.handleInput();
        } else {
            while (Mouse.next()) {
                // In game, clicks go to the world, which this stand-in does not have.
            }
            while (Keyboard.next()) {
                if (!Keyboard.getEventKeyState()) continue;
                int key = Keyboard.getEventKey();
                KeyBinding.onTick(key);
                if (key == Keyboard.KEY_ESCAPE) func_147108_a(new GuiIngameMenu());
                if (key == Keyboard.KEY_T) func_147108_a(new GuiChat());
                if (key == Keyboard.KEY_F1) field_71474_y.field_74319_N = !field_71474_y.field_74319_N;
            }
        }
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the HUD's overlay events, then the open screen and its draw event. */
    public void runFrame() {
        DrawLog.beginFrame();
        ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(res, RenderGameOverlayEvent.ElementType.HOTBAR));
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(res, RenderGameOverlayEvent.ElementType.ALL));
        GuiScreen screen = field_71462_r;
        if (screen != null) {
            int mouseX = Mouse.getX() * res.func_78326_a() / field_71443_c;
            int mouseY = res.func_78328_b() - Mouse.getY() * res.func_78328_b() / field_71440_d - 1;
            screen.func_73863_a(mouseX, mouseY, 0.0F);
            MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post(screen));
        }
        DrawLog.endFrame();
    }
}
