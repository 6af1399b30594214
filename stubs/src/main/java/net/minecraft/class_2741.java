// Stand-in for Minecraft's state.property.Properties (plain, see README).
package net.minecraft;

public class class_2741 {
	public static class_2754 field_12506; // CHEST_TYPE
}
