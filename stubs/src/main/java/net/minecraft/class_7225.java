// Stand-in for Minecraft's net.minecraft.registry.RegistryWrapper (plain, see README).
package net.minecraft;

public interface class_7225<T> extends class_7871<T> {
	/** Stand-in for net/minecraft/registry/RegistryWrapper$WrapperLookup. */
	interface class_7874 {
		<T> class_7225<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef); // getOrThrow

		default <V> class_6903<V> method_57093(com.mojang.serialization.DynamicOps<V> delegate) { // getOps
			return class_6903.method_46632(delegate, this);
		}
	}
}
