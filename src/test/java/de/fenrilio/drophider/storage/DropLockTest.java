/*
 * Binds the drop-lock and release keys to spare F keys and checks what the drop key does. A marked
 * held stack is refused, is dropped while the release key is held, and drops normally once
 * unmarked. In the inventory, Ctrl plus the lock key over a slot blocks throwing with Q but still
 * allows clicking the stack.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J111: the drop-lock key marks the held item so the drop key can't throw it; holding the release key allows it. */
class DropLockTest {
	@Test
	void markedItemIsNotDroppedUnlessReleaseIsHeld() {
		// Nested bound calls keep both keys bound for the whole body and restore them innermost
		// first.
		Chests.bound("key.multimod.drop_lock", "F21", () -> Chests.bound("key.multimod.drop_release", "F22", () -> {
			try {
				assertTrue(Host.run("hold minecraft:diamond 3", "key key.multimod.drop_lock").contains("Dropsperre an"));
				String out = Host.run("key key.drop");
				// A refused drop prints the lock message and no [drop] line.
				assertTrue(out.contains("Wegwerfen gesperrt") && !out.contains("[drop]"), out);
				// F22 held down is the release key, so one diamond drops despite the mark.
				assertTrue(Host.run("down F22", "key key.drop", "up F22").contains("[drop] 1 diamond"));
				assertTrue(Host.run("key key.multimod.drop_lock").contains("Dropsperre aus"));
				assertTrue(Host.run("key key.drop").contains("[drop] 1 diamond"));
			} finally {
				Host.run("hold minecraft:air");
			}
		}));
	}

	@Test
	void ctrlKeyOverASlotLocksItAgainstThrowingOnly() {
		Chests.bound("key.multimod.drop_lock", "F21", () -> {
			try {
				Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 14 minecraft:iron_ingot")
						.matcher(Host.run("inv 14 iron_ingot 14", "key key.inventory", "screen"));
				assertTrue(m.find());
				// A point 4 px inside the slot is used for the hover and both clicks.
				String at = (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4);
				// Hovering the slot and pressing CTRL+F21 locks that slot against the drop key.
				assertTrue(Host.run("move " + at, "screen", "press CTRL+F21").contains("Inventar-Slot 6 – Wegwerfen per Taste gesperrt"));
				String out = Host.run("press Q");
				// Q over a locked slot sends neither a click nor a drop.
				assertFalse(out.contains("[click]") || out.contains("[drop]"), out);
				// Two clicks pick the stack up and put it back, so the lock stops throwing only.
				assertTrue(Host.run("click " + at, "click " + at).contains("[click] slot=14 button=0 action=PICKUP"));
				assertTrue(Host.run("screen", "press CTRL+F21").contains("wieder frei"));
				out = Host.run("press Q");
				// Once unlocked, Q sends a THROW click on window slot 14 and drops one ingot.
				assertTrue(out.contains("[drop] 1 iron_ingot") && out.contains("[click] slot=14 button=0 action=THROW"), out);
			} finally {
				Host.run("close", "inv 14 air");
			}
		});
	}
}
