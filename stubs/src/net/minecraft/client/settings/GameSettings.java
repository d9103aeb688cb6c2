// Stand-in for Minecraft 1.7.10's game settings; not part of the mod.
package net.minecraft.client.settings;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.audio.SoundCategory;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GameSettings {
    /** HUD hidden, toggled by F1. */
    public boolean field_74319_N;
    private final Map<SoundCategory, Float> volumes = new EnumMap<SoundCategory, Float>(SoundCategory.class);

    /** Whether the binding's key is held; codes below 0 are mouse buttons (-100 is the left one), 0 is none. */
    public static boolean func_100015_a(KeyBinding binding) {
        int code = binding.func_151463_i();
        return code != 0 && (code < 0 ? Mouse.isButtonDown(code + 100) : Keyboard.isKeyDown(code));
    }

    /** Volume 0..1; 1 until set. */
    public float func_151438_a(SoundCategory category) {
        Float volume = volumes.get(category);
        return volume != null ? volume : 1.0F;
    }

    public void func_151439_a(SoundCategory category, float volume) {
        volumes.put(category, volume);
    }
}
