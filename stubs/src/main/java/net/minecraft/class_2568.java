// Stand-in for Minecraft's text.HoverEvent (plain, see README).
package net.minecraft;

public class class_2568 {
	/** Stand-in for UNKNOWN. */
	public static class class_10612 {
	}
	/** Stand-in for UNKNOWN. */
	public static class class_10613 {
	}
}
