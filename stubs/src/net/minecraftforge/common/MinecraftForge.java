// Stand-in for Forge's entry point, which holds the Forge bus; not part of the mod.
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class MinecraftForge {
    /** Carries HUD, screen and sound events. */
    public static final EventBus EVENT_BUS = new EventBus();
}
