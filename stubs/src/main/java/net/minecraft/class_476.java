// Stand-in for Minecraft's client.gui.screen.ingame.GenericContainerScreen (plain, see README).
package net.minecraft;

/** A chest-like container of 1 to 6 rows above the player's inventory. */
public class class_476 extends class_465<class_1707> {
	private final int rows;

	public class_476(class_1707 handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		this.rows = handler.method_17388();
		this.field_2779 = 114 + rows * 18;
		this.field_25270 = field_2779 - 94;
	}

	@Override
	protected void method_2389(class_332 context, float deltaTicks, int mouseX, int mouseY) { // drawBackground
		// Unlike Minecraft, no chest background texture is drawn.
		super.method_2389(context, deltaTicks, mouseX, mouseY);
	}
}
