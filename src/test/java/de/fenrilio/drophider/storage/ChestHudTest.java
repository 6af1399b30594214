/*
 * Places a chest, aims at it, and checks that the HUD line changes from not stored to stored once
 * Chests.record has scanned it.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_2338;

/** J104: the chest HUD tells whether the container under the crosshair is stored. */
class ChestHudTest {
	@Test
	void showsWhetherTheLookedAtChestIsStored() {
		class_2338 pos = new class_2338(330, 64, 300);
		try {
			String out = Host.run("block 330 64 300 minecraft:chest", "look 330 64 300", "hud");
			assertTrue(out.contains("\"Kiste nicht gespeichert\""), out);
			Chests.record(pos, "iron_ingot 1");
			out = Host.run("hud");
			assertTrue(out.contains("\"Kiste gespeichert\""), out);
		} finally {
			// Clears field_1765, which the look verb set, before the block is removed.
			Chests.mc().field_1765 = null;
			Chests.remove(pos);
		}
	}
}
