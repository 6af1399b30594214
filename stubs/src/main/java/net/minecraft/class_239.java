// Stand-in for Minecraft's util.hit.HitResult (plain, see README).
package net.minecraft;

public class class_239 {
	public class_239.class_240 method_17783() { return null; } // getType
	/** Stand-in for net/minecraft/util/hit/HitResult$Type. */
	public static class class_240 {
	}
}
