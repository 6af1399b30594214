// Stand-in for Minecraft's net.minecraft.inventory.Inventory (plain, see README).
package net.minecraft;

public interface class_1263 {
	int method_5439(); // size
	class_1799 method_5438(int slot); // getStack
	class_1799 method_5434(int slot, int amount); // removeStack
	void method_5447(int slot, class_1799 stack); // setStack
}
