/*
 * Defines a single client key binding, defaulting to B under its own category, and registers it
 * with the FML client registry when register is called.
 */
package com.example.examplemod.client;

import cpw.mods.fml.client.registry.ClientRegistry;

import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

public final class KeyMappings {

    public static final String CATEGORY = "key.categories.amo";
    public static final KeyBinding OPEN_SETTINGS = new KeyBinding(
            "key.amo.open_settings", Keyboard.KEY_B, CATEGORY);

    private KeyMappings() {}

    public static void register() {
        ClientRegistry.registerKeyBinding(OPEN_SETTINGS);
    }
}
