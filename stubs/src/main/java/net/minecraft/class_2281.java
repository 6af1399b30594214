// Stand-in for Minecraft's block.ChestBlock (plain, see README).
package net.minecraft;

public class class_2281 {
	public static class_2754 field_10768; // FACING
	public static class_2754 field_10770; // CHEST_TYPE
	public static class_2350 method_9758(class_2680 a0) { return null; } // getFacing
}
