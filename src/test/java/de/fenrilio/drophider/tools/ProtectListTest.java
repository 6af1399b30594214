/*
 * Moves one held item on and off the protected list in three ways: the key, /multimod break add
 * and the BreakTab. It then checks that switching off dropping in the tab stops the drop key. The
 * tab is driven by clicks at fixed screen positions, so the test depends on the tab's layout. The
 * key gets F21 for the test and is reset in finally.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.breakguard.BreakGuard;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** J93: the protected-items list (key, command, BreakTab) and its drop block. */
class ProtectListTest {
	@Test
	void keyCommandAndTabEditTheList() {
		Host.get();
		class_304 key = class_304.byId("key.multimod.protect_item");
		key.method_1422(class_3675.class_307.field_1668.method_1447(class_3675.keyCode("F21")));
		class_304.method_1426();
		try {
			Tools.hold(class_1802.field_22025, 2031);
			assertTrue(Host.run("key key.multimod.protect_item").contains("item.minecraft.netherite_axe wird jetzt geschützt."));
			// The add command toggles, so the item that the key just protected is unprotected
			// again.
			assertTrue(Host.run("/multimod break add").contains("item.minecraft.netherite_axe nicht mehr geschützt."));
		} finally {
			key.method_1422(class_3675.field_16237);
			class_304.method_1426();
		}
		String tab = Host.run("/multimod break", "tick", "click 640 230", "screen");
		assertTrue(tab.contains("\"item.minecraft.netherite_axe geschützt\"") && tab.contains("\"✔ Droppen\""), tab);
		assertTrue(Host.run("click 750 272", "screen").contains("\"✕ Droppen\""));
		String out = Host.run("close", "key key.drop");
		assertFalse(out.contains("[drop]"), "the drop key is refused (SlotLockDropMixin): " + out);
		// Reopening the tab and clicking at 815,258 takes the item off the list, as the next
		// assertion checks; after that the drop key works again.
		Host.run("/multimod break", "tick", "click 640 230", "click 815 258", "close");
		assertFalse(BreakGuard.items().containsKey("minecraft:netherite_axe"));
		assertTrue(Host.run("key key.drop").contains("[drop] 1 netherite_axe"));
	}
}
