// Stand-in for Minecraft's net.minecraft.screen.PlayerScreenHandler (plain, see README).
package net.minecraft;

/**
 * Slot 0 is the crafting result, 1-4 the crafting grid, 5-8 head/chest/legs/feet, 9-35 the main
 * inventory, 36-44 the hotbar and 45 the off hand, as in the game.
 */
public class class_1723 extends class_1703 {
	public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
		super(null, 0);
		class_1277 result = new class_1277(1);
		class_1277 crafting = new class_1277(4);
		method_7621(new class_1735(result, 0, 154, 28));
		for (int row = 0; row < 2; row++)
			for (int col = 0; col < 2; col++)
				method_7621(new class_1735(crafting, col + row * 2, 98 + col * 18, 18 + row * 18));
		// These are plain slots that accept any item. In the game, each armour slot takes only
		// items for its body part, and slot 0 is a crafting result slot that crafts when taken
		// from.
		for (int i = 0; i < 4; i++) method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
		addPlayerSlots(inventory, 8, 84);
		method_7621(new class_1735(inventory, 40, 77, 62));
	}
}
