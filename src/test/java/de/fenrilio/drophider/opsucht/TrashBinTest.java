package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_476;

/** J65: the "Mülleimer" is drawn as a bin (the background hook calls TrashBin.render); "Alles rein/raus". */
class TrashBinTest {
	@Test
	void binIsDrawnAndMovesPlainItemsInAndEverythingOut() {
		class_1661 inv = Host.get().client.field_1724.method_31548();
		inv.method_5447(0, new class_1799(class_1802.field_8477, 3));
		inv.method_5447(1, Menus.item("paper", null, "Questbuch"));
		try {
			class_476 bin = Menus.open("Mülleimer", 3, new class_1799(class_1802.field_8620));
			assertTrue(TrashBin.isActive(bin));
			class_332 g = new class_332();
			TrashBin.render(bin, g, 0, 0);
			String drawn = String.join("\n", g.hostLines());
			assertTrue(drawn.contains("\"Mülleimer\"") && drawn.contains("\"♻\"") && drawn.contains("\"Items hier einwerfen\""), drawn);

			String out = Host.run("click 340 72", "tick");
			assertTrue(out.contains("[click] slot=54 button=0 action=QUICK_MOVE"), "plain diamonds go in: " + out);
			assertFalse(out.contains("slot=55 "), "items with lore stay: " + out);
			out = Host.run("click 340 94", "tick");
			assertTrue(out.contains("[click] slot=0 button=0 action=QUICK_MOVE"), out);
			Menus.close();
			assertFalse(TrashBin.isActive(Menus.open("Truhe", 3)), "other chests keep their look");
		} finally {
			Menus.close();
			inv.method_5447(0, class_1799.field_8037);
			inv.method_5447(1, class_1799.field_8037);
		}
	}
}
