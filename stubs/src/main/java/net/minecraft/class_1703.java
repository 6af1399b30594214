// Stand-in for Minecraft's net.minecraft.screen.ScreenHandler (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
	public final class_2371<class_1735> field_7761 = class_2371.method_10211(); // slots
	public final int field_7763; // syncId
	/** The menu type; the game's own shulker, hopper and player menus are built with none here. */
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

	/**
	 * A click applied here as the client predicts it before sending it. A left (right) pickup takes the slot's stack
	 * (half of it) onto an empty cursor, or puts the cursor's stack (one item) into the slot, adding to the same kind
	 * or swapping with another; outside the window (-999) it throws the cursor's stack (one item). A quick move moves
	 * the slot's stack as {@link #method_7601} says; a number-key swap swaps the slot's stack with that hotbar slot of
	 * the player (40: the off hand); a throw drops one item of the slot (button 1: all of it). The other actions are
	 * left to the server.
	 */
	public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) { // onSlotClick
		if (actionType == class_1713.field_7795 && slotIndex >= 0 && cursorStack.method_7960()) {
			class_1735 slot = method_7611(slotIndex);
			// The dropped items are only printed. The game has the player throw them into the
			// world as an item entity.
			if (slot.method_7681()) System.out.println("[drop] " + slot.method_7671(button == 0 ? 1 : slot.method_7677().method_7947()));
		}
		if (actionType == class_1713.field_7794 && slotIndex >= 0) {
			class_1799 moved;
			while (!(moved = method_7601(player, slotIndex)).method_7960() && class_1799.method_7984(method_7611(slotIndex).method_7677(), moved)) { }
		}
		if (actionType == class_1713.field_7791 && slotIndex >= 0) {
			// Swaps unconditionally. The game first checks whether the slot lets the items be
			// taken and inserted, and caps the amount at the slot's limit.
			class_1735 slot = method_7611(slotIndex);
			class_1799 held = player.method_31548().method_5438(button);
			player.method_31548().method_5447(button, slot.method_7677());
			slot.method_7673(held);
		}
		if (actionType != class_1713.field_7790 || (button != 0 && button != 1)) return;
		if (slotIndex == -999) {
			// Printed only; the game throws these items into the world.
			if (!cursorStack.method_7960()) System.out.println("[drop] " + split(cursorStack, button == 0 ? cursorStack.method_7947() : 1));
			return;
		}
		if (slotIndex < 0) return;
		class_1735 slot = method_7611(slotIndex);
		class_1799 stack = slot.method_7677();
		if (cursorStack.method_7960()) {
			if (!stack.method_7960()) cursorStack = slot.method_7671(button == 0 ? stack.method_7947() : (stack.method_7947() + 1) / 2);
		} else if (!slot.method_7680(cursorStack)) {
			return;
		} else if (stack.method_7960() || class_1799.method_31577(stack, cursorStack)) {
			int n = Math.min(button == 0 ? cursorStack.method_7947() : 1, cursorStack.method_7914() - stack.method_7947());
			slot.method_7673(cursorStack.method_46651(stack.method_7947() + n));
			split(cursorStack, n);
		} else {
			slot.method_7673(cursorStack);
			cursorStack = stack;
		}
		if (cursorStack.method_7960()) cursorStack = class_1799.field_8037;
	}

	/** Takes {@code n} items off the stack and returns them. */
	private static class_1799 split(class_1799 stack, int n) {
		class_1799 taken = stack.method_46651(Math.min(n, stack.method_7947()));
		stack.method_7934(taken.method_7947());
		return taken;
	}

	/** A shift-click on the slot: the stack it moves elsewhere (empty: none). The handlers that move stacks override it. */
	public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; } // quickMove

	/**
	 * Puts the stack into the slots from {@code start} to {@code end} (exclusive; backwards from the end if
	 * {@code fromLast}): first onto stacks of the same kind, then into the first empty slot. True when any moved.
	 */
	protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) { // insertItem
		boolean moved = false;
		for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
			for (int k = 0; k < end - start && !stack.method_7960(); k++) {
				class_1735 slot = method_7611(fromLast ? end - 1 - k : start + k);
				class_1799 there = slot.method_7677();
				if (pass == 0 && !there.method_7960() && class_1799.method_31577(there, stack) && there.method_7947() < there.method_7914()) {
					int n = Math.min(stack.method_7947(), there.method_7914() - there.method_7947());
					slot.method_7673(there.method_46651(there.method_7947() + n));
					stack.method_7934(n);
					moved = true;
				} else if (pass == 1 && there.method_7960() && slot.method_7680(stack)) {
					slot.method_7673(split(stack, stack.method_7914()));
					moved = true;
					break;
				}
			}
		}
		return moved;
	}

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
