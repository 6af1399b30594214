/*
 * Puts 12 diamonds in slot 12, opens the inventory, and finds the stack's drawn position in the
 * screen dump. Pressing O over it locks the slot, so a click sends no [click] and the stack stays
 * put; pressing O again unlocks it, and the same click picks the stack up. The locked-slot config
 * is restored and reloaded into SlotLock afterwards.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.guard.SlotLock;

/** J112: key O over an inventory slot locks it: a click can't pick its stack up; O again unlocks. */
class SlotLockTest {
	@Test
	void lockedSlotCanNotBePickedUp() {
		String before = DropHiderConfig.lockedSlots;
		try {
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 12 minecraft:diamond").matcher(Host.run("inv 12 diamond 12", "key key.inventory", "screen"));
			assertTrue(m.find());
			int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
			// The click is aimed at x+4, y+4, and while carried the stack is expected to be drawn
			// at x-4, y-4. For a slot at 50,60 that means 46,56.
			String slot = "item (" + x + "," + y + ") 12 minecraft:diamond", carried = "item (" + (x - 4) + "," + (y - 4) + ") 12 minecraft:diamond";
			String at = (x + 4) + " " + (y + 4);
			// O acts on the slot under the cursor, so the move has to come first.
			assertTrue(Host.run("move " + at, "screen", "press O").contains("Slot gesperrt"));
			String out = Host.run("click " + at, "screen");
			assertTrue(!out.contains("[click]") && out.contains(slot) && !out.contains(carried), out);
			assertTrue(Host.run("press O").contains("Slot entsperrt"));
			out = Host.run("click " + at, "screen");
			assertTrue(out.contains("[click] slot=12 button=0 action=PICKUP") && out.contains(carried), out);
			assertFalse(out.contains(slot), out);
			// A second click puts the carried stack back, so the slot is not left empty before
			// cleanup.
			Host.run("click " + at);
		} finally {
			Host.run("close", "inv 12 air");
			DropHiderConfig.lockedSlots = before;
			// The config string alone does not change the lock state, so SlotLock.load() has to
			// read it back.
			SlotLock.load();
		}
	}
}
