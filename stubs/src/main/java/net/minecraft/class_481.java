// Stand-in for Minecraft's client.gui.screen.ingame.CreativeInventoryScreen (plain, see README).
package net.minecraft;

/** The creative inventory; here it shows the player's own screen handler. */
public class class_481 extends class_465<class_1703> {
	public class_481(class_1657 player) {
		super(player.field_7498, player.method_31548(), class_2561.method_43473());
		this.field_2792 = 195;
		this.field_2779 = 136;
	}
}
