// Stand-in for Minecraft's world.HeightLimitView (plain, see README).
package net.minecraft;

public class class_5539 {
	public int method_31600() { return 0; } // getTopYInclusive
	public int method_31607() { return 0; } // getBottomY
}
