// Stand-in for Minecraft's client.gui.tooltip.Tooltip (plain, see README).
package net.minecraft;

public class class_7919 {
	public static class_7919 method_47407(class_2561 a0) { return null; } // of
}
