// Stand-in for Minecraft's util.math.Direction (plain, see README).
package net.minecraft;

public class class_2350 {
	public class_2350 method_10170() { return null; } // rotateYClockwise
}
