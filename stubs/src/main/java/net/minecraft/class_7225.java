// Stand-in for Minecraft's registry.RegistryWrapper (plain, see README).
package net.minecraft;

public class class_7225 {
	/** Stand-in for net/minecraft/registry/RegistryWrapper$WrapperLookup. */
	public static class class_7874 {
		public class_6903 method_57093(com.mojang.serialization.DynamicOps a0) { return null; } // getOps
	}
}
