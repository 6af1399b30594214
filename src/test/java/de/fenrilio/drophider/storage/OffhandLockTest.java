/*
 * Turns the off-hand lock on and puts items into inventory slot 40, which the assertions show acts
 * as the off hand. With the lock on and a non-shield item there, a block use goes only to the main
 * hand; with a shield, both the block use and the item use go to the off hand. With the lock off,
 * the same non-shield item is used from the off hand. Both the flag and the slot are restored
 * afterwards.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** J113: with the off-hand lock on, a right-click with the off hand fails unless it holds a shield. */
class OffhandLockTest {
	@Test
	void offHandUseFailsUnlessItHoldsAShield() {
		var inv = Chests.mc().field_1724.method_31548();
		boolean was = DropHiderConfig.offhandLock;
		try {
			DropHiderConfig.offhandLock = true;
			inv.method_5447(40, new class_1799(class_1802.field_8477));
			// The main hand holds air, so any use the host reports as off-hand would come from
			// slot 40.
			String out = Host.run("hold air", "use 370 64 300", "useitem");
			assertTrue(out.contains("[interact] block 370, 64, 300") && out.contains("hand=main") && !out.contains("hand=off"), out);
			inv.method_5447(40, new class_1799(class_1802.field_8255));
			out = Host.run("use 370 64 300");
			// (?s) lets .* span the lines between the interact entry and the use-item entry.
			assertTrue(out.matches("(?s).*\\[interact] block 370, 64, 300 side \\w+ hand=off.*\\[use item] 1 shield hand=off.*"), out);
			DropHiderConfig.offhandLock = false;
			inv.method_5447(40, new class_1799(class_1802.field_8477));
			assertTrue(Host.run("useitem").contains("[use item] 1 diamond hand=off"));
		} finally {
			DropHiderConfig.offhandLock = was;
			// Restoring the slot to the empty stack leaves no off-hand item for other tests.
			inv.method_5447(40, class_1799.field_8037);
		}
	}
}
