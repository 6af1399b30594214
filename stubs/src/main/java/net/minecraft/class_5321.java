// Stand-in for Minecraft's registry.RegistryKey (plain, see README).
package net.minecraft;

public class class_5321 {
	public class_2960 method_29177() { return null; } // getValue
	public static class_5321 method_29179(class_5321 a0, class_2960 a1) { return null; } // of
}
