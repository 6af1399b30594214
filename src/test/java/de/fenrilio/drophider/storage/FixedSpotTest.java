package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.kisten.Kisten;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_332;

/** J106: "Fester Platz" in a storage screen makes its contents fixed there; the same item elsewhere is marked. */
class FixedSpotTest {
	@Test
	void takesTheContentsAndMarksThemInOtherChests() {
		class_2338 home = Chests.place(350, 64, 300, "chest"), other = Chests.place(352, 64, 300, "chest");
		boolean locked = DropHiderConfig.kistenButtonLocked;
		try {
			DropHiderConfig.kistenButtonLocked = true; // an unlocked button is dragged, polling GLFW
			Chests.open(home, new class_1799(class_1802.field_8620, 3), new class_1799(class_1802.field_8695, 2));
			Chests.clickText(Host.run("screen"), "Fester Platz");
			String out = Chests.clickText(Host.run("screen"), "Inhalt übernehmen");
			assertTrue(out.contains("Fester Platz: 2 Sorten gespeichert."), out);
			Host.run("close");
			Chests.open(other, new class_1799(class_1802.field_8620, 1));
			class_332 g = new class_332();
			Chests.mc().field_1755.method_47413(g, 0, 0, 0f);
			assertTrue(g.hostLines().stream().filter(l -> l.startsWith("fill") && l.contains("#FFFF5F57")).count() == 4,
					g.hostLines().toString());
		} finally {
			Host.run("close");
			DropHiderConfig.kistenButtonLocked = locked;
			Kisten.removeFixed(Chests.DIM, home);
		}
	}
}
