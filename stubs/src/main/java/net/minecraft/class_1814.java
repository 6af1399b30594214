// Stand-in for Minecraft's util.Rarity (plain, see README).
package net.minecraft;

public class class_1814 {
	public class_124 method_58413() { return null; } // getFormatting
}
