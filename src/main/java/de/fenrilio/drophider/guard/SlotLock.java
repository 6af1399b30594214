/*
 * Keeps a set of locked player-inventory indices, stored as a comma-separated string in
 * DropHiderConfig. register loads the set and adds a key handler to container screens that toggles
 * the hovered slot. toggle then rewrites and saves the config string. The public hooks blocksDrop,
 * blocksClick and render refuse drops and clicks and paint markers. All three go through active(),
 * so locks stay stored but have no effect while the feature or mod is off.
 */
package de.fenrilio.drophider.guard;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_481;

/**
 * Per-slot locks: in a player inventory the hovered slot can be locked with the
 * configured key. Locked slots can't be thrown, picked up, shift-moved or
 * swapped — and get a red overlay.
 */
public final class SlotLock {
	private SlotLock() {
	}

	/**
	 * Holds indices within the player inventory rather than menu slot ids, so a lock follows the
	 * same inventory position on every screen.
	 */
	private static final Set<Integer> locked = new ConcurrentSkipListSet<>();
	private static class_304 key;
	/**
	 * Time of the last warning, used to throttle notice().
	 */
	private static long lastNotice;

	public static void register(class_304 lockKey) {
		key = lockKey;
		load();
		ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
			// Only container screens get the handler, and class_481 screens are excluded, as in
			// render.
			if (!(screen instanceof class_465<?> cs) || screen instanceof class_481)
				return;
			ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) -> {
				if (!active() || key == null || !key.method_1417(event))
					return true;
				class_1735 slot = ((ContainerScreenAccess) cs).multimod$hoveredSlot();
				// Key presses pass through normally when no slot is hovered or the slot belongs to
				// another inventory.
				if (slot == null || !(slot.field_7871 instanceof class_1661))
					return true;
				toggle(slot.method_34266());
				return false; // swallow the key
			});
		});
	}

	private static boolean active() {
		return DropHiderConfig.slotLock && DropHiderConfig.modEnabled;
	}

	/**
	 * Rebuilds the set from the config string, skipping blank and non-numeric parts; for example,
	 * "3, x,,12" yields {3, 12}.
	 */
	public static void load() {
		locked.clear();
		for (String part : DropHiderConfig.lockedSlots.split(","))
			try {
				if (!part.isBlank())
					locked.add(Integer.parseInt(part.trim()));
			} catch (NumberFormatException ignored) {
			}
	}

	private static void toggle(int index) {
		// remove returns true when the index was present, so now is false for an unlock and true
		// for a new lock.
		boolean now = !locked.remove(index);
		if (now)
			locked.add(index);
		// Saved in ascending order; for example, locking 5 while {12, 3} is stored gives "3,5,12".
		DropHiderConfig.lockedSlots = String.join(",",
				new TreeSet<>(locked).stream().map(String::valueOf).toList());
		DropHiderConfig.save();
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 != null)
			mc.field_1724.method_7353(class_2561.method_43470(
							now ? I18n.t("🔒 Slot gesperrt") : I18n.t("🔓 Slot entsperrt"))
					.method_27692(now ? class_124.field_1061 : class_124.field_1060), true);
	}

	/**
	 * Returns false while the feature is inactive, even for stored locks.
	 */
	public static boolean isLocked(int inventoryIndex) {
		return active() && locked.contains(inventoryIndex);
	}

	/**
	 * Counts stored locks whether or not the feature is active.
	 */
	public static int count() {
		return locked.size();
	}

	private static void notice() {
		long now = System.currentTimeMillis();
		// Shows at most one warning every 800 ms, so repeated blocked clicks don't flood the
		// action bar.
		if (now - lastNotice < 800)
			return;
		lastNotice = now;
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null)
			return;
		String k = key == null ? I18n.t("Taste") : key.method_16007().getString();
		mc.field_1724.method_7353(class_2561.method_43470(I18n.t("🔒 Gesperrter Slot – mit [") + k + I18n.t("] im Inventar entsperren"))
				.method_27692(class_124.field_1061), true);
	}

	/** Blocks a drop of the currently selected (locked) hotbar slot. */
	public static boolean blocksDrop(class_1657 player) {
		// The selected hotbar position 0–8 is looked up directly, since hotbar positions share
		// their numbers with player inventory indices.
		if (!isLocked(player.method_31548().method_67532()))
			return false;
		notice();
		return true;
	}

	/** Whether a container click would move or throw a locked slot. */
	public static boolean blocksClick(int containerId, int slotId, int button, class_1713 type, class_1657 player) {
		if (!active() || locked.isEmpty() || player.method_68878())
			return false;
		class_1703 menu = player.field_7512;
		// A click for a container id other than the open menu's is not judged.
		if (menu == null || menu.field_7763 != containerId)
			return false;
		boolean block = false;

		// Negative or out-of-range ids skip the per-slot test but still reach the swap and collect
		// checks. In a swap, button carries the hotbar number 0–8 and is tested directly as an
		// inventory index.
		if (slotId >= 0 && slotId < menu.field_7761.size()) {
			class_1735 slot = menu.field_7761.get(slotId);
			// any click on a locked player-inventory slot except clone and drag
			if (slot.field_7871 instanceof class_1661 && isLocked(slot.method_34266())
					&& type != class_1713.field_7796 && type != class_1713.field_7789)
				block = true;
		}
		// hotbar swap (number keys) with a locked slot
		if (type == class_1713.field_7791 && isLocked(button))
			block = true;
		// double-click collection pulls matching items from a player slot
		if (type == class_1713.field_7793) {
			// The cursor stack is compared by item and components with each locked player slot;
			// the first match blocks.
			class_1799 carried = menu.method_34255();
			for (class_1735 slot : menu.field_7761)
				if (slot.field_7871 instanceof class_1661 && isLocked(slot.method_34266())
						&& class_1799.method_31577(slot.method_7677(), carried)) {
					block = true;
					break;
				}
		}
		if (block)
			notice();
		return block;
	}

	/** Red overlay over locked inventory slots on any player-inventory screen. */
	public static void render(class_332 g, class_465<?> screen, int leftPos, int topPos) {
		if (!active() || locked.isEmpty() || screen instanceof class_481)
			return;
		for (class_1735 slot : screen.method_17577().field_7761) {
			if (!(slot.field_7871 instanceof class_1661) || !locked.contains(slot.method_34266()))
				continue;
			// Shifting by one and drawing 18 by 18 covers a 16-pixel slot with a one-pixel margin.
			// The cell gets a translucent red fill, then an opaque box from method_73198, then a 4
			// by 4 opaque square near the top-right corner.
			int x = leftPos + slot.field_7873 - 1;
			int y = topPos + slot.field_7872 - 1;
			g.method_25294(x, y, x + 18, y + 18, 0x28FF4040);
			g.method_73198(x, y, 18, 18, 0xFFE04848);
			g.method_25294(x + 13, y + 1, x + 17, y + 5, 0xFFE04848);
		}
	}
}
