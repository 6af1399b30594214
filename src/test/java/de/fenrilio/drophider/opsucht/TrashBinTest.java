package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_332;
import net.minecraft.class_476;

/** J65: the "Mülleimer" is drawn as a bin (the background hook calls TrashBin.render); "Alles rein/raus". */
class TrashBinTest {
	@Test
	void binIsDrawnAndMovesPlainItemsInAndEverythingOut() {
		Host.run("inv 0 diamond 3", "inv 1 paper lore=Questbuch", "menu 3 Mülleimer", "slot 0 iron_ingot");
		try {
			class_476 bin = (class_476) Host.get().client.field_1755;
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
			Host.run("menu 3 Truhe");
			assertFalse(TrashBin.isActive((class_476) Host.get().client.field_1755), "other chests keep their look");
		} finally {
			Menus.close();
			Host.run("inv 0 air", "inv 1 air");
		}
	}
}
