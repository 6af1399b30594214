// Stand-in for Minecraft's net.minecraft.screen.slot.Slot (plain, see README).
package net.minecraft;

public class class_1735 {
	public final class_1263 field_7871; // inventory
	private final int index;
	public final int field_7873; // x
	public final int field_7872; // y
	public int field_7874; // id

	public class_1735(class_1263 inventory, int index, int x, int y) {
		this.field_7871 = inventory;
		this.index = index;
		this.field_7873 = x;
		this.field_7872 = y;
	}

	public int method_34266() { return index; } // getIndex
	public class_1799 method_7677() { return field_7871.method_5438(index); } // getStack
	public boolean method_7681() { return !method_7677().method_7960(); } // hasStack
	public boolean method_7680(class_1799 stack) { return true; } // canInsert
	public class_1799 method_7671(int amount) { return field_7871.method_5434(index, amount); } // takeStack

	/**
	 * Only writes the inventory; the game's slot then also marks the inventory dirty.
	 */
	public void method_7673(class_1799 stack) { // setStack
		field_7871.method_5447(index, stack);
	}
}
