// Stand-in for Minecraft's entity.EquipmentSlot (plain, see README).
package net.minecraft;

public class class_1304 {
	public boolean method_46643() { return false; } // isArmorSlot
	public java.lang.String method_5923() { return null; } // getName
}
