// Stand-in for Minecraft 1.7.10's sound interface; not part of the mod.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public interface ISound {
    ResourceLocation func_147650_b();
}
