// Stand-in for REI's me.shedaniel.rei.api.common.plugins.PluginManager (plain, see README).
package me.shedaniel.rei.api.common.plugins;

import me.shedaniel.rei.impl.HostReiRegistries;

/** REI's plugin managers; here only whether a plugin reload is running. */
public interface PluginManager {
	static boolean areAnyReloading() {
		return HostReiRegistries.reloading;
	}
}
