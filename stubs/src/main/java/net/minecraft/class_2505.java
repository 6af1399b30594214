// Stand-in for Minecraft's nbt.NbtSizeTracker (plain, see README).
package net.minecraft;

public class class_2505 {
	public static class_2505 method_53898() { return null; } // ofUnlimitedBytes
}
