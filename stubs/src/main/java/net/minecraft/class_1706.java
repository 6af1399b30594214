// Stand-in for Minecraft's net.minecraft.screen.AnvilScreenHandler (plain, see README).
package net.minecraft;

/** Slot 0 is the input, 1 the addition, 2 the output, then the player's slots. */
public class class_1706 extends class_1703 {
	private String newItemName;

	public class_1706(int syncId, class_1661 playerInventory) {
		super(class_3917.field_17329, syncId);
		class_1277 input = new class_1277(2);
		method_7621(new class_1735(input, 0, 27, 47));
		method_7621(new class_1735(input, 1, 76, 47));
		method_7621(new class_1735(new class_1277(1), 0, 134, 47));
		addPlayerSlots(playerInventory, 8, 84);
	}

	/** Keeps the new name when it is valid (at most 50 characters) and differs from the current one. */
	public boolean method_7625(String name) { // setNewItemName
		if (name == null || name.length() > 50 || name.equals(newItemName)) return false;
		// The output slot is left as it was. The game recomputes the result and cost whenever the
		// name changes. The game also strips characters that are not allowed, which this stub does
		// not.
		newItemName = name;
		return true;
	}
}
