/*
 * Drives the ender chest panel drawn beside the inventory through the test host. The first test
 * clicks the panel to send /ec and answers with a server ender chest window, which the hub takes
 * over while the inventory screen stays open. It then moves stacks between panel and inventory
 * with plain and shift clicks, drags the panel and resets it. After closing, it checks that
 * neither the reopened panel nor the cache file still holds the moved items. The second test
 * records an ender chest under one server entry and checks that another entry shows none of it.
 * panel finds the panel's corner from its title text.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.enderchest.EnderChestHub;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_490;
import net.minecraft.class_642;

/** J108: the panel beside the inventory loads the ender chest (/ec), takes its window and shows, edits (shift-clicks too) and moves it. */
class EnderChestHubTest {
	@Test
	void inventoryConnectsTheEnderChestAndWorksItAsAMovablePanel() throws Exception {
		var player = Chests.mc().field_1724;
		try {
			// a click on the panel beside the inventory loads the ender chest (at most once in 0.7 s: another test may just have)
			int[] p = panel(Host.run("inv 9 gold_ingot 7", "key key.inventory", "screen"));
			// Waiting 700 ms clears the 0.7 s limit, so this click is not swallowed after an
			// earlier load.
			Thread.sleep(700);
			// The click at offset (88,40) from the panel corner sends /ec to the server.
			assertTrue(Host.run("click " + (p[0] + 88) + " " + (p[1] + 40)).contains("[to server] /ec"));
			// the server's ender chest window: the hub takes it, the inventory stays open; its slot 3 shows at panel slot 3
			String out = Host.run("menu 3 translate:container.enderchest", "slot 3 diamond 5", "slot 4 emerald 3", "screen");
			// The inventory screen, class_490, stays current even though a container window
			// opened.
			assertInstanceOf(class_490.class, Chests.mc().field_1755);
			// The window's sync id is kept so the close packet can be checked for it later.
			int id = player.field_7512.field_7763;
			// Panel slot 3 is drawn at offset (62,18) and slot 4 at (80,18), 18 px apart.
			assertTrue(out.contains("item (" + (p[0] + 62) + "," + (p[1] + 18) + ") 5 minecraft:diamond"), out);
			// a click on panel slot 3 takes the diamonds; one on inventory slot 10 (window slot 28) puts them there
			Matcher gold = Pattern.compile("item \\((\\d+),(\\d+)\\) 7 minecraft:gold_ingot").matcher(out);
			assertTrue(gold.find(), out);
			// The target is one slot (18 px) right of the gold in inventory slot 9, which is
			// inventory slot 10.
			int x = Integer.parseInt(gold.group(1)) + 18, y = Integer.parseInt(gold.group(2));
			// Each click goes 4 px inside its slot, first on the diamonds in panel slot 3 and then
			// on the empty inventory slot.
			out = Host.run("click " + (p[0] + 66) + " " + (p[1] + 22), "click " + (x + 4) + " " + (y + 4), "screen");
			assertTrue(out.contains("[click] slot=3 button=0 action=PICKUP") && out.contains("[click] slot=28 button=0 action=PICKUP"), out);
			assertTrue(out.contains("item (" + x + "," + y + ") 5 minecraft:diamond"), out);
			// Shift held: a shift-click on panel slot 4 moves its emeralds to the first free inventory slot (window slot 29),
			// one on the inventory's diamonds (window slot 28) moves them to the hotbar (slot 54)
			out = Host.run("down LEFT_SHIFT", "click " + (p[0] + 84) + " " + (p[1] + 22), "click " + (x + 4) + " " + (y + 4), "up LEFT_SHIFT");
			assertTrue(out.contains("[click] slot=4 button=0 action=PICKUP") && out.contains("[click] slot=29 button=0 action=PICKUP")
					&& out.contains("[click] slot=54 button=0 action=PICKUP"), out);
			// the title bar drags it; reset puts it back
			out = Host.run("drag " + (p[0] + 100) + " " + (p[1] + 5) + " " + (p[0] + 40) + " " + (p[1] - 20), "screen");
			assertArrayEquals(new int[] {p[0] - 60, p[1] - 25}, panel(out));
			// /multimod ec reset returns the panel to its starting corner p.
			assertArrayEquals(p, panel(Host.run("/multimod ec reset", "screen")));
			out = Host.run("close", "tick");
			// Closing sends the close packet for the ender chest window, and player.field_7512 is
			// again field_7498.
			assertTrue(out.contains("CloseHandledScreen syncId=" + id), out);
			assertEquals(player.field_7498, player.field_7512);
			// closed at once after the moves: reopened, the panel no longer shows them, and the cache file agrees
			out = Host.run("key key.inventory", "screen");
			// Neither panel slot 3 nor panel slot 4 draws an item after reopening.
			assertFalse(out.contains("item (" + (p[0] + 62) + "," + (p[1] + 18) + ")") || out.contains("item (" + (p[0] + 80) + "," + (p[1] + 18) + ")"), out);
			String server = Chests.mc().method_1558().field_3761.toLowerCase(java.util.Locale.ROOT);
			// The cache file name holds the hex hashCode of the current entry's field_3761 in
			// lower case.
			Path file = Database.directory().resolve("enderchest-" + Integer.toHexString(server.hashCode()) + ".dat");
			// The saved file is read and its text is searched for the moved item ids.
			String saved = class_2507.method_30613(file, class_2505.method_53898()).toString();
			assertFalse(saved.contains("diamond") || saved.contains("emerald"), saved);
		} finally {
			// Empties every inventory slot the moves could have filled, including hotbar slot 0
			// reached by the shift-click.
			Host.run("close", "tick", "inv 9 air", "inv 10 air", "inv 11 air", "inv 0 air");
			EnderChestHub.resetPosition();
		}
	}

	@Test
	void anotherServerDoesNotShowTheLastServersEnderChest() {
		var mc = Chests.mc();
		class_642 server = mc.method_1558();
		try {
			// on one server the ender chest is opened as a plain window: the hub keeps its contents as the preview
			mc.setCurrentServerEntry(new class_642("Eins", "eins.example"));
			// The window opens and closes after ten ticks without the panel click, and the hub
			// keeps its contents as the preview.
			Host.run("menu 3 translate:container.enderchest", "slot 3 diamond 5", "tick 10", "close");
			String out = Host.run("key key.inventory", "screen");
			int[] p = panel(out);
			assertTrue(out.contains("item (" + (p[0] + 62) + "," + (p[1] + 18) + ") 5 minecraft:diamond"), out);
			// left for another server, whose ender chest is not known yet
			Host.run("close");
			mc.setCurrentServerEntry(new class_642("Zwei", "zwei.example"));
			out = Host.run("key key.inventory", "screen");
			// The second server has no known ender chest yet, so no diamond is drawn.
			assertFalse(out.contains("minecraft:diamond"), out);
		} finally {
			Host.run("close", "tick");
			// The original server entry is restored so later tests use their usual cache file.
			mc.setCurrentServerEntry(server);
		}
	}

	/** The panel's corner in a printed frame, from its title. */
	private static int[] panel(String screen) {
		String title = class_2561.method_43471("hub.drophider.ec.title").getString();
		Matcher m = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"" + Pattern.quote(title) + "\"").matcher(screen);
		assertTrue(m.find(), screen);
		// The title is drawn 11 px right of and 5 px below the corner, so both offsets are
		// subtracted.
		return new int[] {Integer.parseInt(m.group(1)) - 11, Integer.parseInt(m.group(2)) - 5};
	}
}
