// Stand-in for Fabric API's net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl (plain, see README).
package net.fabricmc.fabric.impl.client.keybinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;

/** The key bindings the mod registered, in registration order; they are appended to the options' key list. */
public final class KeyBindingRegistryImpl {
	private static final List<class_304> MODDED = new ArrayList<>();

	private KeyBindingRegistryImpl() {
	}

	public static synchronized class_304 registerKeyBinding(class_304 binding) {
		// Only the same object counts as a repeat here; Fabric also throws for a different binding
		// with an equal translation key.
		for (class_304 existing : MODDED) {
			if (existing == binding) {
				throw new IllegalArgumentException("Attempted to register a key binding twice: " + binding.method_1431());
			}
		}
		MODDED.add(binding);
		// Fabric adds the mod's bindings to the options' key list; when the options exist already, do it now.
		class_310 client = class_310.method_1551();
		if (client != null && client.field_1690 != null && client.field_1690.field_1839 != null) {
			client.field_1690.field_1839 = process(client.field_1690.field_1839);
		}
		return binding;
	}

	/** Host-facing: the registered bindings, in order. */
	public static synchronized List<class_304> getModdedKeyBindings() {
		return Collections.unmodifiableList(new ArrayList<>(MODDED));
	}

	/** Host-facing: {@code keysAll} (the options' vanilla bindings) followed by the registered ones. */
	public static synchronized class_304[] process(class_304[] keysAll) {
		List<class_304> all = new ArrayList<>(List.of(keysAll));
		all.removeAll(MODDED);
		all.addAll(MODDED);
		return all.toArray(new class_304[0]);
	}
}
