// Stand-in for Minecraft's nbt.NbtIo (plain, see README).
package net.minecraft;

public class class_2507 {
	public static class_2487 method_30613(java.nio.file.Path a0, class_2505 a1) { return null; } // readCompressed
	public static void method_30614(class_2487 a0, java.nio.file.Path a1) { } // writeCompressed
}
