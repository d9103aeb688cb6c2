/*
 * Declares the mod to Forge and hands both loading phases to the proxy FML injects for the running
 * side, so the proxy's preInit always runs before its init.
 */
package com.example.examplemod;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class Forge loads. Everything client-side happens in the proxy.
 */
@Mod(modid = gownojakies.MODID, name = "AMO", version = "1.0")
public class gownojakies {
    public static final String MODID = "amo";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * FML fills this field before either event handler runs; on the client it holds ClientProxy,
     * whose preInit loads the config file.
     */
    @SidedProxy(clientSide = "com.example.examplemod.client.ClientProxy", serverSide = "com.example.examplemod.CommonProxy")
    public static CommonProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        proxy.preInit(event);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        proxy.init(event);
    }
}
