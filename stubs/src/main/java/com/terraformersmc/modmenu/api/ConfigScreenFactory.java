// Stand-in for ModMenu's com.terraformersmc.modmenu.api.ConfigScreenFactory (plain, see README).
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

/** Builds the config screen, given the screen to return to. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
	S create(class_437 parent);
}
