// Stand-in for FML's pre-init event; not part of the mod.
package cpw.mods.fml.common.event;

import java.io.File;

public class FMLPreInitializationEvent {
    private final File configFile;

    public FMLPreInitializationEvent(File configFile) {
        this.configFile = configFile;
    }

    /** config/<modid>.cfg under the game folder. */
    public File getSuggestedConfigurationFile() {
        return configFile;
    }
}
