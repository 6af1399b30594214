/*
 * Helpers shared by the tool tests. They reach the client and player through Host and place a
 * fresh stack with a set wear in the selected slot. They also right-click a block through the
 * interaction manager, and put an item on BreakGuard's list only while a Runnable runs.
 */
package de.fenrilio.drophider.tools;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.util.ItemIds;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import net.minecraft.class_9334;

/** The held tool, its wear and right-clicks on blocks, as the player makes them. */
final class Tools {
	private Tools() {
	}

	static class_310 mc() {
		return Host.get().client;
	}

	static class_746 player() {
		return mc().field_1724;
	}

	/** Puts a new stack in the main hand with that much durability left. */
	static class_1799 hold(class_1792 item, int remaining) {
		class_1799 s = new class_1799(item);
		wear(s, remaining);
		var inv = player().method_31548();
		inv.method_5447(inv.method_67532(), s);
		return s;
	}

	static void wear(class_1799 s, int remaining) {
		// Stores the maximum durability minus what should be left; for a maximum of 131 and 100
		// remaining, that is 31.
		s.method_57379(class_9334.field_49629, s.method_7936() - remaining);
	}

	/** A right-click on that block at 0 100 0 through the interaction manager. */
	static class_1269 useOn(class_2248 block, class_1268 hand) {
		class_2338 pos = new class_2338(0, 100, 0);
		mc().field_1687.method_8501(pos, block.method_9564());
		// The hit point is the centre of the block's upper face at y 101, one above the block at y
		// 100.
		return mc().field_1761.method_2896(player(), hand, new class_3965(new class_243(0.5, 101, 0.5), class_2350.field_11036, pos, false));
	}

	/** Runs {@code r} with the item on the protected-items list, leaving the list as it was. */
	static void guarded(class_1792 item, Runnable r) {
		Host.get();
		boolean listed = BreakGuard.items().containsKey(ItemIds.of(item));
		// toggle adds the item here because the item is known to be absent; the remove in finally
		// takes it off again even if r throws.
		if (!listed) BreakGuard.toggle(item);
		try {
			r.run();
		} finally {
			if (!listed) BreakGuard.remove(ItemIds.of(item));
		}
	}
}
