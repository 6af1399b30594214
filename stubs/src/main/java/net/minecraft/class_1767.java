// Stand-in for Minecraft's util.DyeColor (plain, see README).
package net.minecraft;

public class class_1767 {
	public static class_1767 method_7793(java.lang.String a0, class_1767 a1) { return null; } // byName
}
