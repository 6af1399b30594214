// Stand-in for Minecraft's net.minecraft.world.HeightLimitView (plain, see README).
package net.minecraft;

public interface class_5539 {
	int method_31607(); // getBottomY
	int method_31600(); // getTopYInclusive
}
