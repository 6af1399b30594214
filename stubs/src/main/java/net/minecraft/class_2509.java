// Stand-in for Minecraft's nbt.NbtOps (plain, see README).
package net.minecraft;

public class class_2509 {
	public static class_2509 field_11560; // INSTANCE
}
