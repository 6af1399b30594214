// Stand-in for Minecraft's util.math.ColorHelper (plain, see README).
package net.minecraft;

/** ARGB colours packed in an int. */
public final class class_9848 {
	private class_9848() {}

	public static int method_61320(int argb) { return argb >>> 24; } // getAlpha

	public static int method_61327(int argb) { return argb >> 16 & 0xFF; } // getRed

	public static int method_61329(int argb) { return argb >> 8 & 0xFF; } // getGreen

	public static int method_61331(int argb) { return argb & 0xFF; } // getBlue

	public static int method_61324(int alpha, int red, int green, int blue) { // getArgb
		return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
	}
}
