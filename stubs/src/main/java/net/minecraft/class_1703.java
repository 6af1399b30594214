// Stand-in for Minecraft's net.minecraft.screen.ScreenHandler (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
	public final class_2371<class_1735> field_7761 = class_2371.method_10211(); // slots
	public final int field_7763; // syncId
	/** The menu type; the game's own shulker, hopper, anvil and player menus are built with none here. */
	private final class_3917<?> type;
	private final List<class_1712> listeners = new ArrayList<>();
	private class_1799 cursorStack = class_1799.field_8037;
	private int revision;

	protected class_1703(class_3917<?> type, int syncId) {
		this.type = type;
		this.field_7763 = syncId;
	}

	protected class_1735 method_7621(class_1735 slot) { // addSlot
		slot.field_7874 = field_7761.size();
		field_7761.add(slot);
		return slot;
	}

	/** The player's 27 main slots, then the 9 hotbar slots, placed as the game places them. */
	protected void addPlayerSlots(class_1263 playerInventory, int left, int top) {
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 9; col++)
				method_7621(new class_1735(playerInventory, col + (row + 1) * 9, left + col * 18, top + row * 18));
		for (int col = 0; col < 9; col++)
			method_7621(new class_1735(playerInventory, col, left + col * 18, top + 58));
	}

	public class_1735 method_7611(int index) { return field_7761.get(index); } // getSlot
	public class_1799 method_34255() { return cursorStack; } // getCursorStack
	public void method_34254(class_1799 stack) { cursorStack = stack; } // setCursorStack
	public int method_37421() { return revision; } // getRevision

	public void method_7596(class_1712 listener) { // addListener
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	/** A slot update from the server: sets the stack and tells the listeners. */
	public void method_7619(int slot, int revision, class_1799 stack) { // setStackInSlot
		method_7611(slot).method_7673(stack);
		this.revision = revision;
		for (class_1712 l : listeners) l.method_7635(this, slot, stack);
	}

	/** The full contents from the server. */
	public void method_7610(int revision, List<class_1799> stacks, class_1799 cursor) { // updateSlotStacks
		for (int i = 0; i < stacks.size() && i < field_7761.size(); i++) {
			method_7611(i).method_7673(stacks.get(i));
			for (class_1712 l : listeners) l.method_7635(this, i, stacks.get(i));
		}
		cursorStack = cursor;
		this.revision = revision;
	}
}
