// Stand-in for FML's init event; not part of the mod.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}
