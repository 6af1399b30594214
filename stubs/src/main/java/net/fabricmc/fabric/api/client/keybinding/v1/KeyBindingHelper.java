// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper (plain, see README).
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** Registers mod key bindings (kept in KeyBindingRegistryImpl) and reads a binding's bound key. */
public final class KeyBindingHelper {
	private KeyBindingHelper() {
	}

	public static class_304 registerKeyBinding(class_304 keyBinding) {
		return KeyBindingRegistryImpl.registerKeyBinding(keyBinding);
	}

	public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
		return keyBinding.field_1655;
	}
}
