// Stand-in for Minecraft's client.gui.tooltip.TooltipBackgroundRenderer (plain, see README).
package net.minecraft;

/** Draws a tooltip's background; the stand-in draws (and records) nothing for it. */
public final class class_8002 {
	private class_8002() {}

	public static void method_47946(class_332 context, int x, int y, int width, int height, class_2960 texture) {} // render
}
