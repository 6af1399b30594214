// Stand-in for ModMenu's com.terraformersmc.modmenu.api.ModMenuApi (plain, see README).
package com.terraformersmc.modmenu.api;

/** The {@code modmenu} entrypoint: hands out the factory of the mod's config screen. */
public interface ModMenuApi {
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return screen -> null;
	}
}
