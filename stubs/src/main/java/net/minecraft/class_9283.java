// Stand-in for Minecraft's component.type.FireworkExplosionComponent (plain, see README).
package net.minecraft;

public class class_9283 {
	/** Stand-in for net/minecraft/component/type/FireworkExplosionComponent$Type. */
	public static class class_1782 {
	}
}
