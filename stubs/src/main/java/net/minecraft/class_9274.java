// Stand-in for Minecraft's component.type.AttributeModifierSlot (plain, see README).
package net.minecraft;

public class class_9274 {
	public boolean method_57286(class_1304 a0) { return false; } // matches
}
