// Stand-in for Minecraft's client.gui.screen.ingame.InventoryScreen (plain, see README).
package net.minecraft;

/** The player's inventory (with the crafting grid) over the player's own screen handler. */
public class class_490 extends class_465<class_1723> {
	public class_490(class_1657 player) {
		super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
		this.field_25267 = 97;
	}

	/** Draws an entity in a box; the stand-in draws no models. */
	public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale, float mouseX,
			float mouseY, class_1309 entity) { // drawEntity
	}
}
