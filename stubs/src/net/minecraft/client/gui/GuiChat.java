// Stand-in for Minecraft 1.7.10's chat screen, which T opens in game: like every text input
// screen it turns key repeat on while open; typed keys go nowhere, ESC closes it. Not part of the mod.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

public class GuiChat extends GuiScreen {
    @Override
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
    }
}
