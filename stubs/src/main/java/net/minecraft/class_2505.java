// Stand-in for Minecraft's net.minecraft.nbt.NbtSizeTracker (plain, see README).
package net.minecraft;

/** Size limits for reading NBT files; the stand-in reads without a byte limit. */
public class class_2505 {
	private class_2505() {}

	public static class_2505 method_53898() { // ofUnlimitedBytes
		return new class_2505();
	}
}
