// Stand-in for Minecraft's util.math.MathHelper (plain, see README).
package net.minecraft;

public class class_3532 {
	public static float method_15362(float a0) { return (float) 0; } // cos
	public static float method_15363(float a0, float a1, float a2) { return (float) 0; } // clamp
	public static int method_15369(float a0, float a1, float a2) { return 0; } // hsvToRgb
	public static float method_15374(float a0) { return (float) 0; } // sin
}
