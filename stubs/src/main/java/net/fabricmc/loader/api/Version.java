// Stand-in for Fabric Loader's net.fabricmc.loader.api.Version (plain, see README).
package net.fabricmc.loader.api;

/** A mod version; the friendly string is the "version" value of the mod's fabric.mod.json. */
public interface Version {
	/**
	 * Fabric Loader's Version is also Comparable; this stub declares no ordering.
	 */
	String getFriendlyString();
}
