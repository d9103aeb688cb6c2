// Stand-in for Minecraft 1.7.10's sound instance; not part of the mod.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public class PositionedSoundRecord implements ISound {
    private final ResourceLocation location;

    public PositionedSoundRecord(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public ResourceLocation func_147650_b() {
        return location;
    }
}
