// Stand-in for Minecraft's entity.EquipmentHolder (plain, see README).
package net.minecraft;

public class class_9460 {
	public class_1799 method_6118(class_1304 a0) { return null; } // getEquippedStack
}
