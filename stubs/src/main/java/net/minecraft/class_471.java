// Stand-in for Minecraft's client.gui.screen.ingame.AnvilScreen (plain, see README).
package net.minecraft;

/**
 * The anvil: a name field (focused) above the slots, editable while the input slot holds an item (it then shows
 * the item's name). Typing a name keeps it in the handler and sends it to the server.
 */
public class class_471 extends class_465<class_1706> implements class_1712 {
	private class_342 field_2821; // nameField

	public class_471(class_1706 handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		this.field_25267 = 60;
	}

	@Override
	protected void method_25426() { // init
		super.method_25426();
		field_2821 = new class_342(field_22793, field_2776 + 62, field_2800 + 24, 103, 12,
				class_2561.method_43471("container.repair"));
		field_2821.method_1868(-1);
		field_2821.method_1860(-1);
		field_2821.method_1858(false);
		field_2821.method_1880(50);
		field_2821.method_1863(this::method_2403);
		field_2821.method_1852("");
		method_37063(field_2821);
		method_48265(field_2821);
		field_2821.method_1888(field_2797.method_7611(0).method_7681());
		field_2797.method_7596(this);
	}

	/** The input slot changed: its item's name fills the field, which is editable while there is an item. */
	@Override
	public void method_7635(class_1703 handler, int slotId, class_1799 stack) { // onSlotUpdate
		if (slotId != 0 || field_2821 == null) return;
		field_2821.method_1852(stack == null || stack.method_7960() ? "" : stack.method_7964().getString());
		field_2821.method_1888(stack != null && !stack.method_7960());
		method_25395(field_2821);
	}

	/** A new name typed: kept in the handler and, when it changed, sent to the server. */
	private void method_2403(String name) { // onRenamed
		class_1735 slot = field_2797.method_7611(0);
		if (!slot.method_7681()) return;
		// Always passes the typed name on, unlike Minecraft, which sends an empty name when the
		// typed one equals the item's default name and the item has no custom name.
		if (field_2797.method_7625(name) && field_22787.field_1724 != null && field_22787.method_1562() != null) {
			field_22787.method_1562().method_52787(new class_2855(name));
		}
	}

	@Override
	public boolean method_25404(class_11908 input) { // keyPressed
		if (input.comp_4795() == 256) {
			method_25419();
			return true;
		}
		if (field_2821.method_25404(input) || field_2821.method_20315()) return true;
		return super.method_25404(input);
	}
}
