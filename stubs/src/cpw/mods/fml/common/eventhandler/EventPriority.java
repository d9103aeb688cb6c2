// Stand-in for FML's event priorities; not part of the mod.
package cpw.mods.fml.common.eventhandler;

/** Listeners run from HIGHEST to LOWEST. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
