package com.example.examplemod.client;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.Config;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import net.minecraftforge.common.MinecraftForge;

/**
 * Joins the client parts: settings, the B key, the overlay, the game's music and the media bridge.
 */
public class ClientProxy extends CommonProxy {

    @Override
    public void preInit(FMLPreInitializationEvent event) {
        Config.init(event.getSuggestedConfigurationFile());
    }

    @Override
    public void init(FMLInitializationEvent event) {
        KeyMappings.register();
        // The tick handler listens on the FML bus, the HUD and screen handlers on the Forge bus.
        LyricOverlay overlay = new LyricOverlay();
        FMLCommonHandler.instance().bus().register(overlay);
        MinecraftForge.EVENT_BUS.register(overlay);
        MinecraftForge.EVENT_BUS.register(new MinecraftMusicHelper());
        MediaBridge.start();
    }
}
