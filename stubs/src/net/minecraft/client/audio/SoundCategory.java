// Stand-in for Minecraft 1.7.10's volume categories; not part of the mod.
package net.minecraft.client.audio;

public enum SoundCategory { MASTER, MUSIC, RECORDS }
