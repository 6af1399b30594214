// Stand-in for Minecraft's util.math.RotationAxis (plain, see README).
package net.minecraft;

public class class_7833 {
	public static class_7833 field_40714; // POSITIVE_X
	public static class_7833 field_40716; // POSITIVE_Y
	public static class_7833 field_40718; // POSITIVE_Z
}
