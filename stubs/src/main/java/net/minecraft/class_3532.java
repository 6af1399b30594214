// Stand-in for Minecraft's util.math.MathHelper (plain, see README).
package net.minecraft;

public final class class_3532 {
	private class_3532() {}

	/**
	 * These use Math.sin and Math.cos exactly, while the game's helper reads a 65536-entry lookup
	 * table, so its results differ slightly.
	 */
	public static float method_15374(float value) { return (float) Math.sin(value); } // sin

	public static float method_15362(float value) { return (float) Math.cos(value); } // cos

	public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); } // clamp

	public static int method_15340(int value, int min, int max) { return Math.min(Math.max(value, min), max); } // clamp

	/** Hue, saturation and value in 0..1 to 0xRRGGBB. */
	public static int method_15369(float hue, float saturation, float value) { // hsvToRgb
		int i = (int) (hue * 6.0F) % 6;
		float f = hue * 6.0F - (int) (hue * 6.0F);
		float p = value * (1.0F - saturation);
		float q = value * (1.0F - f * saturation);
		float t = value * (1.0F - (1.0F - f) * saturation);
		float r, g, b;
		switch (i) {
			case 0 -> { r = value; g = t; b = p; }
			case 1 -> { r = q; g = value; b = p; }
			case 2 -> { r = p; g = value; b = t; }
			case 3 -> { r = p; g = q; b = value; }
			case 4 -> { r = t; g = p; b = value; }
			case 5 -> { r = value; g = p; b = q; }
			default -> throw new RuntimeException("Something went wrong when converting from HSV to RGB. Input was " + hue + ", " + saturation + ", " + value);
		}
		return class_9848.method_61324(0, method_15340((int) (r * 255.0F), 0, 255), method_15340((int) (g * 255.0F), 0, 255),
				method_15340((int) (b * 255.0F), 0, 255));
	}
}
