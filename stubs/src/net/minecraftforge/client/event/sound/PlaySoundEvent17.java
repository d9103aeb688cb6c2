// Stand-in for Forge's play-sound event (Forge bus); not part of the mod.
package net.minecraftforge.client.event.sound;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.client.audio.ISound;

public class PlaySoundEvent17 extends Event {
    public final ISound sound;

    public PlaySoundEvent17(ISound sound) {
        this.sound = sound;
    }
}
