// Stand-in for Minecraft's net.minecraft.inventory.Inventory (plain, see README).
package net.minecraft;

public interface class_1263 {
	int method_5439(); // size
	class_1799 method_5438(int slot); // getStack
	void method_5447(int slot, class_1799 stack); // setStack

	/** Takes up to {@code amount} items off the slot's stack and returns them; an emptied slot is set empty. */
	default class_1799 method_5434(int slot, int amount) { // removeStack
		// Minecraft's Inventory leaves removeStack abstract; this stub gives every inventory this
		// one body.
		class_1799 stack = method_5438(slot);
		if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
		class_1799 taken = stack.method_7972();
		int n = Math.min(amount, stack.method_7947());
		taken.method_7939(n);
		stack.method_7934(n);
		if (stack.method_7960()) method_5447(slot, class_1799.field_8037);
		return taken;
	}
}
