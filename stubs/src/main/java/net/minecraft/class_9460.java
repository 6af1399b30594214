// Stand-in for Minecraft's net.minecraft.entity.EquipmentHolder (plain, see README).
package net.minecraft;

public interface class_9460 {
	class_1799 method_6118(class_1304 slot); // getEquippedStack
	void method_5673(class_1304 slot, class_1799 stack); // equipStack
}
