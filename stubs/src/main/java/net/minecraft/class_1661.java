// Stand-in for Minecraft's net.minecraft.entity.player.PlayerInventory (plain, see README).
package net.minecraft;

/**
 * Indices 0-8 are the hotbar and 9-35 the main inventory; 36-39 are feet, legs, chest and head,
 * 40 is the off hand (held in the player's equipment, as in the game).
 */
public class class_1661 implements class_1263 {
	private static final int MAIN_SIZE = 36;
	private static final class_1304[] EQUIPMENT = {class_1304.field_6166, class_1304.field_6172,
			class_1304.field_6174, class_1304.field_6169, class_1304.field_6171};
	public final class_1657 field_7546; // player
	private final class_2371<class_1799> main = class_2371.method_10213(MAIN_SIZE, class_1799.field_8037);
	private int selectedSlot;

	public class_1661(class_1657 player) { this.field_7546 = player; }

	public int method_67532() { return selectedSlot; } // getSelectedSlot

	public void method_61496(int slot) { // setSelectedSlot
		if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot");
		selectedSlot = slot;
	}

	public class_1799 method_7391() { return main.get(selectedSlot); } // getSelectedStack

	public class_2561 method_5477() { return class_2561.method_43471("container.inventory"); } // getName
	public class_2561 method_5476() { return method_5477(); } // getDisplayName

	@Override public int method_5439() { return MAIN_SIZE + EQUIPMENT.length; } // size

	@Override
	public class_1799 method_5438(int slot) { // getStack
		if (slot >= 0 && slot < MAIN_SIZE) return main.get(slot);
		if (slot >= MAIN_SIZE && slot < method_5439()) return field_7546.method_6118(EQUIPMENT[slot - MAIN_SIZE]);
		return class_1799.field_8037;
	}

	@Override
	public void method_5447(int slot, class_1799 stack) { // setStack
		if (slot >= 0 && slot < MAIN_SIZE) main.set(slot, stack);
		else if (slot >= MAIN_SIZE && slot < method_5439()) field_7546.method_5673(EQUIPMENT[slot - MAIN_SIZE], stack);
	}
}
