// Stand-in for Minecraft's registry.RegistryEntryLookup (plain, see README).
package net.minecraft;

public class class_7871 {
	public java.util.Optional method_46746(class_5321 a0) { return null; } // getOptional
}
