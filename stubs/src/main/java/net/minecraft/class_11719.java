// Stand-in for Minecraft's UNKNOWN (plain, see README).
package net.minecraft;

public class class_11719 {
	/** Stand-in for UNKNOWN. */
	public static class class_11721 {
	}
}
