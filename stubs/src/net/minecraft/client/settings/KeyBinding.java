// Stand-in for Minecraft 1.7.10's key binding; not part of the mod.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    /** Filled by ClientRegistry.registerKeyBinding; only these receive presses. */
    public static final List<KeyBinding> REGISTERED = new ArrayList<KeyBinding>();

    private final String description;
    private int keyCode;
    private final String category;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** Counts a press of keyCode for each registered binding on it. */
    public static void onTick(int keyCode) {
        for (KeyBinding binding : REGISTERED) {
            if (binding.keyCode == keyCode) binding.pressTime++;
        }
    }

    /** True once for each press counted. */
    public boolean func_151468_f() {
        if (pressTime == 0) return false;
        pressTime--;
        return true;
    }

    public int func_151463_i() {
        return keyCode;
    }

    /** Binds another key, as the controls screen does; -100 + n is mouse button n. */
    public void func_151462_b(int keyCode) {
        this.keyCode = keyCode;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }
}
