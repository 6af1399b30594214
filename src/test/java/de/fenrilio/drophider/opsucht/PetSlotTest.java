/*
 * Checks the inventory's pet slot. The active pet is read from the "Haustiere" menu and stored in
 * pet.dat, the slot shows its head, and a click sends /pet. After the removal chat message, the
 * file is deleted and the slot shows a barrier as placeholder.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.storage.Database;

/** J67: pet slot in the inventory shows the active pet (read from the pet menu, kept in pet.dat); click → srv:pet. */
class PetSlotTest {
	@Test
	void inventoryPetSlotFollowsTheActivePet() {
		Host.get();
		Path file = Database.directory().resolve("pet.dat");
		try {
			// The first lore line "Aktiv" marks Bello as the active pet; the bars separate lore
			// lines.
			Host.run("menu 6 Haustiere", "slot 0 player_head name=Bello lore=\"Aktiv|Effekt: +5% Tempo|Klicke hier\"", "tick", "close");
			assertTrue(Files.exists(file));
			// Opens the inventory and clicks the pet slot drawn at (229,60).
			String out = Host.run("key key.inventory", "screen", "click 236 66");
			assertTrue(out.contains("item (229,60) 1 minecraft:player_head"), out);
			assertTrue(out.contains("[to server] /pet"), out);

			// The removal message must delete pet.dat, and the slot must fall back to a barrier.
			Host.run("recv Dein Haustier wurde entfernt.");
			assertFalse(Files.exists(file));
			assertTrue(Host.run("screen").contains("item (229,60) 1 minecraft:barrier"), "placeholder without a pet");
		} finally {
			Menus.close();
		}
	}
}
