// Stand-in for Minecraft's net.minecraft.inventory.SimpleInventory (plain, see README).
package net.minecraft;

public class class_1277 implements class_1263 {
	private final class_2371<class_1799> heldStacks;

	public class_1277(int size) {
		this.heldStacks = class_2371.method_10213(size, class_1799.field_8037);
	}

	@Override public int method_5439() { return heldStacks.size(); } // size

	@Override
	public class_1799 method_5438(int slot) { // getStack
		return slot >= 0 && slot < heldStacks.size() ? heldStacks.get(slot) : class_1799.field_8037;
	}

	/**
	 * Unlike Minecraft, no count cap and no dirty marking here.
	 */
	@Override
	public void method_5447(int slot, class_1799 stack) { heldStacks.set(slot, stack); } // setStack
}
