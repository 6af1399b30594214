// Stand-in for Minecraft's net.minecraft.screen.GenericContainerScreenHandler (plain, see README).
package net.minecraft;

public class class_1707 extends class_1703 {
	private final class_1263 inventory;
	private final int rows;

	public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
		super(type, syncId);
		this.inventory = inventory;
		this.rows = rows;
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < 9; col++)
				method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18));
		addPlayerSlots(playerInventory, 8, 103 + (rows - 4) * 18);
	}

	public class_1263 method_7629() { return inventory; } // getInventory
	public int method_17388() { return rows; } // getRows

	/** A shift-click moves a container stack into the player's slots (from the hotbar's end), a player stack into the container. */
	@Override
	public class_1799 method_7601(class_1657 player, int slot) { // quickMove
		class_1735 s = method_7611(slot);
		if (!s.method_7681()) return class_1799.field_8037;
		class_1799 stack = s.method_7677();
		class_1799 before = stack.method_7972();
		if (!(slot < rows * 9 ? method_7616(stack, rows * 9, field_7761.size(), true) : method_7616(stack, 0, rows * 9, false)))
			return class_1799.field_8037;
		s.method_7673(stack.method_7960() ? class_1799.field_8037 : stack);
		return before;
	}
}
