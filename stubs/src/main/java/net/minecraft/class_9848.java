// Stand-in for Minecraft's util.math.ColorHelper (plain, see README).
package net.minecraft;

public class class_9848 {
	public static int method_61324(int a0, int a1, int a2, int a3) { return 0; } // getArgb
	public static int method_61327(int a0) { return 0; } // getRed
	public static int method_61329(int a0) { return 0; } // getGreen
	public static int method_61331(int a0) { return 0; } // getBlue
}
