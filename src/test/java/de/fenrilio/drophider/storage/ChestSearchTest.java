/*
 * Runs two searches over recorded chests. Clicking a listed item points ChestHighlight at that
 * chest's position and dimension. Typing into the search hint filters the list, while the Welt
 * leeren button wipes the world's records only on its fourth click. Each test places its own
 * blocks at distinct coordinates and removes them in finally.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestHighlight;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import net.minecraft.class_2338;

/** J101: key N opens the chest search; a click on a stored item marks the chest holding it. */
class ChestSearchTest {
	@Test
	void clickOnAStoredItemMarksItsChest() {
		class_2338 pos = Chests.place(300, 64, 300, "chest");
		try {
			Chests.record(pos, "iron_ingot 20");
			String out = Host.run("key key.drophider.open_chest_search", "screen");
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 20 minecraft:iron_ingot").matcher(out);
			assertTrue(m.find(), out);
			// The click goes 4 px inside the item's drawn corner, which picks that stack.
			Host.run("click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4));
			assertTrue(ChestHighlight.isActive());
			assertEquals(List.of(pos), ChestHighlight.positions());
			assertEquals(Chests.DIM, ChestHighlight.dimension());
		} finally {
			Host.run("close");
			ChestHighlight.clear();
			Chests.remove(pos);
		}
	}

	@Test
	void searchFiltersAndClearingTheWorldNeedsFourClicks() {
		class_2338 iron = Chests.place(310, 64, 300, "chest"), gold = Chests.place(312, 64, 300, "barrel");
		try {
			Chests.record(iron, "iron_ingot 20");
			Chests.record(gold, "gold_ingot 30");
			String out = Host.run("key key.drophider.open_chest_search", "screen");
			Matcher hint = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"Suche").matcher(out);
			assertTrue(hint.find(), out);
			// Clicking the hint text focuses the search, and typing "gold" leaves only the
			// barrel's gold listed.
			out = Host.run("click " + hint.group(1) + " " + hint.group(2), "type gold", "screen");
			assertTrue(out.contains("30 minecraft:gold_ingot") && !out.contains("minecraft:iron_ingot"), out);
			Matcher clear = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"Welt leeren\"").matcher(out);
			assertTrue(clear.find(), out);
			String at = "click " + clear.group(1) + " " + clear.group(2);
			// Three clicks are not enough, so after the database settles both records are still
			// there.
			Host.run(at, at, at);
			// settle waits for the database work the clicks queued before the overview is read.
			Chests.settle();
			assertEquals(2, ChestTrackerManager.overview(Chests.world(), "").size());
			// The fourth click clears the world, leaving no rows at all.
			Host.run(at);
			Chests.settle();
			assertEquals(List.of(), ChestTrackerManager.overview(Chests.world(), ""));
		} finally {
			Host.run("close");
			Chests.remove(iron);
			Chests.remove(gold);
		}
	}
}
