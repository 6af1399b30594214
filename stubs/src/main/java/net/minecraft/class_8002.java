// Stand-in for Minecraft's client.gui.tooltip.TooltipBackgroundRenderer (plain, see README).
package net.minecraft;

public class class_8002 {
	public void method_47946(class_332 a0, int a1, int a2, int a3, int a4, int a5, class_2960 a6) { } // render
}
