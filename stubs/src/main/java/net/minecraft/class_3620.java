// Stand-in for Minecraft's block.MapColor (plain, see README).
package net.minecraft;

public class class_3620 {
	public static class_3620 field_16008; // CLEAR
	public int field_16011; // color
}
