// Stand-in for Minecraft's net.minecraft.screen.ShulkerBoxScreenHandler (plain, see README).
package net.minecraft;

public class class_1733 extends class_1703 {
	public class_1733(int syncId, class_1661 playerInventory, class_1263 inventory) {
		super(null, syncId);
		// These are plain slots; the game's refuse shulker boxes.
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 9; col++)
				method_7621(new class_1735(inventory, col + row * 9, 8 + col * 18, 18 + row * 18));
		addPlayerSlots(playerInventory, 8, 84);
	}
}
