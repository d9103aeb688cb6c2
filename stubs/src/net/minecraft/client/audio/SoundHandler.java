// Stand-in for Minecraft 1.7.10's sound handler: plays nothing, knows what plays; not part of the mod.
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.event.sound.PlaySoundEvent17;
import net.minecraftforge.common.MinecraftForge;

public class SoundHandler {
    private final List<ISound> playing = new ArrayList<ISound>();

    /** Fires PlaySoundEvent17 on the Forge bus, then plays the sound until it is stopped. */
    public void func_147682_a(ISound sound) {
        MinecraftForge.EVENT_BUS.post(new PlaySoundEvent17(sound));
        playing.add(sound);
    }

    public void func_147683_b(ISound sound) {
        playing.remove(sound);
    }

    public boolean func_147692_c(ISound sound) {
        return playing.contains(sound);
    }

    public List<ISound> playing() {
        return new ArrayList<ISound>(playing);
    }
}
