// Stand-in for Minecraft's client.gui.tooltip.TooltipComponent (plain, see README).
package net.minecraft;

public class class_5684 {
	public int method_32661(class_327 a0) { return 0; } // getHeight
	public int method_32664(class_327 a0) { return 0; } // getWidth
	public void method_32666(class_327 a0, int a1, int a2, int a3, int a4, class_332 a5) { } // drawItems
}
