// Stand-in for Minecraft's component.type.AttributeModifiersComponent (plain, see README).
package net.minecraft;

public class class_9285 {
	/** Stand-in for net/minecraft/component/type/AttributeModifiersComponent$Entry. */
	public static class class_9287 {
	}
}
