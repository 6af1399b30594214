/*
 * Checks what the chest tracker records. A single chest's stacks are summed per item, the two
 * halves of a double chest share one record that the last scan replaces, and a non-container is
 * ignored. The tracker tab opens from Mod Menu with no world loaded, and the Top-Kisten list
 * empties once the world is cleared. Each test records through Chests.record, reads
 * ChestTrackerManager.overview or isKnown, and removes its blocks in finally.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager.ItemOverview;
import de.fenrilio.drophider.opsucht.Menus;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2745;

/** J100: a chest opened after a right-click is recorded with its contents. */
class ChestTrackerTest {
	@Test
	void recordsTheOpenedChest() {
		class_2338 pos = Chests.place(100, 64, 100, "chest");
		try {
			// Two diamond stacks in one chest give one row for that id, totalling 7 + 5 = 12.
			Chests.record(pos, "diamond 7", "diamond 5");
			List<ItemOverview> rows = ChestTrackerManager.overview(Chests.world(), "minecraft:diamond");
			assertEquals(1, rows.size(), rows.toString());
			assertEquals(12, rows.get(0).totalCount());
			assertTrue(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, pos));
		} finally {
			Chests.remove(pos);
		}
	}

	@Test
	void doubleChestHalvesShareOneRecordAndOtherBlocksAreNotRecorded() {
		class_2338 left = new class_2338(110, 64, 110), right = new class_2338(111, 64, 110);
		// Both halves share one facing, and the second property set below, which differs per half,
		// pairs the two positions into one double chest.
		var chest = Chests.block("chest").method_11657(class_2281.field_10768, class_2350.field_11043);
		Chests.mc().field_1687.method_8501(left, chest.method_11657(class_2281.field_10770, class_2745.field_12574));
		Chests.mc().field_1687.method_8501(right, chest.method_11657(class_2281.field_10770, class_2745.field_12571));
		class_2338 stone = Chests.place(112, 64, 110, "stone");
		try {
			Chests.record(left, "gold_ingot 3");
			// The right half's scan replaces the left's, so the overview shows one row of 4, not 3
			// + 4, in one container.
			Chests.record(right, "gold_ingot 4");
			// A scan opened at a stone block is not recorded, so isKnown stays false for it.
			Chests.record(stone, "gold_ingot 9");
			List<ItemOverview> rows = ChestTrackerManager.overview(Chests.world(), "minecraft:gold_ingot");
			assertEquals(1, rows.size(), rows.toString());
			assertEquals(4, rows.get(0).totalCount());
			assertEquals(1, rows.get(0).containerCount());
			assertFalse(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, stone));
		} finally {
			Chests.remove(left);
			Chests.remove(right);
			Chests.remove(stone);
		}
	}

	@Test
	void theTrackerTabOpensWithoutAWorld() {
		class_2338 pos = Chests.place(120, 64, 100, "chest");
		var world = Chests.mc().field_1687;
		try {
			// named, so the tab has not decoded this stack before
			Chests.record(pos, "amethyst_shard 17 name=Drusensplitter");
			// left the world: from the title screen, Mod Menu's settings open the chest tracker tab
			Chests.mc().field_1687 = null;
			// With field_1687 null the tab is reached from Mod Menu, and it must still list the
			// named stack it decodes there for the first time.
			Chests.clickText(Host.run("modmenu", "screen"), "INVENTAR");
			Chests.clickText(Host.run("screen"), "Kisten");
			String out = Host.run("screen");
			assertTrue(out.contains("minecraft:amethyst_shard"), out);
		} finally {
			// The world is put back before close and remove, since remove writes air into it.
			Chests.mc().field_1687 = world;
			Host.run("close", "close");
			Chests.remove(pos);
		}
	}

	@Test
	void theTopListIsEmptyAfterTheWorldIsCleared() {
		class_2338 pos = Chests.place(122, 64, 100, "chest");
		// The diamond market price gives the chest a known value, so it appears in Top-Kisten.
		Menus.marketPrices("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"price\":120}]}}");
		try {
			Chests.record(pos, "diamond 10");
			Chests.clickText(Host.run("key key.drophider.open_chest_search", "screen"), "Top-Kisten");
			String out = Host.run("screen");
			assertTrue(out.contains("122, 64, 100"), out);
			String at = Chests.clickAt(out, "Welt leeren");
			// Four clicks are needed, as three leave the records in place.
			Host.run(at, at, at, at);
			Chests.settle();
			out = Host.run("screen");
			assertTrue(out.contains("Noch keine Kisten mit bekanntem Wert.") && !out.contains("122, 64, 100"), out);
		} finally {
			Host.run("close");
			// The market prices are restored so later tests see the usual prices.
			Menus.restoreMarketPrices();
			Chests.remove(pos);
		}
	}
}
