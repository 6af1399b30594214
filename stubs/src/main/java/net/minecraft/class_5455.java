// Stand-in for Minecraft's net.minecraft.registry.DynamicRegistryManager (plain, see README).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public interface class_5455 extends class_7225.class_7874 {
	<E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key); // getOrThrow

	@Override
	default <T> class_7225<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) { // getOrThrow
		return method_30530(registryRef);
	}

	/**
	 * Host-facing: the client's registries — the static ones of {@link class_7923} plus the
	 * enchantment registry, which the game fills from the server's data (the host registers the vanilla ids).
	 */
	static class_6890 host() {
		return class_6890.HOST;
	}

	/** Stand-in for net/minecraft/registry/DynamicRegistryManager$Immutable. */
	interface class_6890 extends class_5455 {
		class_6890 HOST = new class_6890() {
			// Only these seven registries; any other key throws, while Minecraft's manager holds
			// every registry.
			private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

			{
				registries.put(class_7924.field_41197, class_7923.field_41178);
				registries.put(class_7924.field_41254, class_7923.field_41175);
				registries.put(class_7924.field_41225, class_7923.field_41172);
				registries.put(class_7924.field_41210, class_7923.field_41180);
				registries.put(class_7924.field_41266, class_7923.field_41177);
				registries.put(class_7924.field_49659, class_7923.field_49658);
				registries.put(class_7924.field_41265, class_1887.REGISTRY);
			}

			@Override
			@SuppressWarnings("unchecked")
			public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
				class_2378<?> registry = registries.get(key);
				if (registry == null) throw new IllegalStateException("Missing registry: " + key);
				return (class_2378<E>) registry;
			}
		};
	}
}
