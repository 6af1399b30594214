// Stand-in for Minecraft's net.minecraft.screen.Generic3x3ContainerScreenHandler (plain, see README).
package net.minecraft;

public class class_1716 extends class_1703 {
	public class_1716(int syncId, class_1661 playerInventory, class_1263 inventory) {
		// Built with no menu type. The game's dispenser and dropper menu passes its 3x3 type.
		super(null, syncId);
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 3; col++)
				method_7621(new class_1735(inventory, col + row * 3, 62 + col * 18, 17 + row * 18));
		addPlayerSlots(playerInventory, 8, 84);
	}
}
