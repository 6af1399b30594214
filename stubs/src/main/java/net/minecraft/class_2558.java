// Stand-in for Minecraft's text.ClickEvent (plain, see README).
package net.minecraft;

public class class_2558 {
	/** Stand-in for UNKNOWN. */
	public static class class_10609 {
	}
}
