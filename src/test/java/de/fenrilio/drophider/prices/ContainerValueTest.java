/*
 * Checks the value panels that sum stack prices: the side panel beside a storage menu, the
 * inventory panel, and the contents line of a shulker box tooltip. Each test first loads the
 * served price lists through Feed.prices, and the after-each hook clears all price state again.
 * The storage test drives a menu through Host commands and reads the printed draw records. It
 * finds the sort and format chips by their text and clicks them. The inventory test empties the
 * player's inventory so that only its own stacks are counted, and restores the inventory
 * afterwards.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

import net.minecraft.class_1661;
import net.minecraft.class_1799;

/** J50: the value side panel of a storage container (sort and format chips), the inventory panel, shulker contents. */
class ContainerValueTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		// Runs after every test, even a failed one, so no served reply, cache file or cached price
		// carries into the next test class.
		Feed.reset();
	}

	@Test
	void storagePanelSumsPricedStacksAndItsChipsSortAndFormat() throws Exception {
		Feed.prices();
		// Both flags are saved first because clicking the chips changes these stored settings; the
		// finally block writes them back and saves.
		boolean desc = DropHiderConfig.containerValueDesc, fmt = DropHiderConfig.containerValueFormatted;
		// glass panes are decoration, the name tag has no price
		String out = Host.run("menu 3 Tresor", "slot 0 diamond 10", "slot 1 glass_pane 5", "slot 2 diamond_block 2", "slot 3 name_tag", "screen");
		try {
			// Worked numbers: 2 diamond blocks × 8000 market sell = 16K, and 10 diamonds × 1000
			// market sell = 10K, so the total is 26K. The count is 12 items of 2 priced kinds,
			// because the panes and the name tag add nothing.
			for (String l : List.of("text (10,57) #FFEDEDEF \"Kistenwert\"", "text (118,57) #FFFFB547 \"26K$\"",
					"text (10,67) #FF8E9099 \"12 Items · 2 Sorten\"", "text (118,83) #FFFFAA00 \"16K$\"", "text (118,101) #FFFFAA00 \"10K$\""))
				assertTrue(out.contains(l), out);
			List<String> lines = out.lines().toList();
			// The chip positions come from the draw records, so a layout change does not break the
			// clicks.
			int[] sort = Feed.textAt(lines, "Wert ↓"), format = Feed.textAt(lines, "1,2K");
			out = Host.run("click " + format[0] + " " + format[1], "click " + sort[0] + " " + sort[1], "screen");
			// After the clicks, whole numbers show ("26.000$") and the order flips, so the 10K
			// diamond row now sits in the top row.
			assertTrue(out.contains("text (100,57) #FFFFB547 \"26.000$\"") && out.contains("text (100,83) #FFFFAA00 \"10.000$\"") && !out.contains("[click]"), out);
		} finally {
			Feed.close();
			DropHiderConfig.containerValueDesc = desc;
			DropHiderConfig.containerValueFormatted = fmt;
			DropHiderConfig.save();
		}
	}

	@Test
	void inventoryPanelAndShulkerContentsArePriced() throws Exception {
		Feed.prices();
		class_1661 inv = Feed.mc().field_1724.method_31548();
		List<class_1799> kept = new java.util.ArrayList<>();
		// Every slot is kept and then emptied, so the panel totals only the stacks this test
		// places.
		for (int i = 0; i < inv.method_5439(); i++) {
			kept.add(inv.method_5438(i));
			inv.method_5447(i, class_1799.field_8037);
		}
		try {
			String out = Host.run("inv 9 diamond 3", "key key.inventory", "screen");
			// 3 diamonds at the 1000 market sell price give "3K$".
			assertTrue(out.contains("\"Speed\"") && out.contains("\"Inventar\"") && out.contains("\"3K$\""), out);
			// diamonds at the market sell price, emeralds at the ABC sell price, the name tag unpriced
			out = Host.run("inv 10 shulker_box contents=\"diamond 5|emerald 2|name_tag\"", "move 182 140", "screen");
			// 5 × 1000 for the diamonds plus 2 × 50 for the emeralds gives 5100, shown as 5,10K$.
			// That is 7 priced items, because the name tag is not counted.
			assertTrue(out.contains("\"Inhalt wert: 5,10K$ (7 Items mit Preis)\""), out);
		} finally {
			Feed.close();
			// Puts every saved stack back into its slot, even when an assertion failed.
			for (int i = 0; i < kept.size(); i++) inv.method_5447(i, kept.get(i));
		}
	}
}
