// Stand-in for Minecraft's util.Arm (plain, see README).
package net.minecraft;

public class class_1306 {
	public class_1306 method_5928() { return null; } // getOpposite
}
