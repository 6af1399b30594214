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
}
