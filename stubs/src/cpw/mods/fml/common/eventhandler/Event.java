// Stand-in for FML's event base class (Minecraft 1.7.10), for running the mod off the game; not part of the mod.
package cpw.mods.fml.common.eventhandler;

public class Event {
}
