package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

/** J104: the chest HUD tells whether the container under the crosshair is stored. */
class ChestHudTest {
	@Test
	void showsWhetherTheLookedAtChestIsStored() {
		class_2338 pos = Chests.place(330, 64, 300, "chest");
		Chests.mc().field_1765 = new class_3965(class_243.method_24953(pos), class_2350.field_11043, pos, false);
		try {
			String out = Host.run("hud");
			assertTrue(out.contains("\"Kiste nicht gespeichert\""), out);
			Chests.record(pos, "iron_ingot 1");
			out = Host.run("hud");
			assertTrue(out.contains("\"Kiste gespeichert\""), out);
		} finally {
			Chests.mc().field_1765 = null;
			Chests.remove(pos);
		}
	}
}
