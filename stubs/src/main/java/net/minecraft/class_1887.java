// Stand-in for Minecraft's enchantment.Enchantment (plain, see README).
package net.minecraft;

public class class_1887 {
	public static class_2561 method_8179(class_6880 a0, int a1) { return null; } // getName
}
