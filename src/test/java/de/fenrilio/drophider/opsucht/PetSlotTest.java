package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.storage.Database;
import net.minecraft.class_310;
import net.minecraft.class_490;

/** J67: pet slot in the inventory shows the active pet (read from the pet menu, kept in pet.dat); click → srv:pet. */
class PetSlotTest {
	@Test
	void inventoryPetSlotFollowsTheActivePet() {
		class_310 mc = Host.get().client;
		Path file = Database.directory().resolve("pet.dat");
		try {
			Menus.open("Haustiere", 6, Menus.item("player_head", "Bello", "Aktiv", "Effekt: +5% Tempo", "Klicke hier"));
			Host.run("tick");
			Menus.close();
			assertTrue(Files.exists(file));
			mc.method_1507(new class_490(mc.field_1724));
			String out = Host.run("screen", "click 236 66");
			assertTrue(out.contains("item (229,60) 1 minecraft:player_head"), out);
			assertTrue(out.contains("[to server] /pet"), out);

			Host.run("recv Dein Haustier wurde entfernt.");
			assertFalse(Files.exists(file));
			assertTrue(Host.run("screen").contains("item (229,60) 1 minecraft:barrier"), "placeholder without a pet");
		} finally {
			Menus.close();
		}
	}
}
