// Stand-in for Minecraft's registry.entry.RegistryEntry (plain, see README).
package net.minecraft;

public class class_6880 {
	public java.util.Optional method_40230() { return null; } // getKey
	public boolean method_55838(class_6880 a0) { return false; } // matches
	/** Stand-in for net/minecraft/registry/entry/RegistryEntry$Reference. */
	public static class class_6883 {
	}
}
