/*
 * Serves an item database with a single sword and opens the item tab on it. The test searches the
 * grid by lore text and narrows it with a category chip, then clears the search and opens the
 * sword's detail page. The source label, counts and detail lines come from the served archive's
 * JSON.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.ItemDbTab;

/** J82: item database (served refs and archive, U9): searchable grid of the repository's items, then a detail page. */
class ItemDbTest {
	@Test
	void gridSearchAndDetailPage() throws Exception {
		Menus.itemDb();
		var mc = Host.get().client;
		try {
			mc.method_1507(new ItemDbTab(null));
			String out = Host.run("screen");
			assertTrue(out.contains("\"1 von 1 Items · Quelle: MULTIMOD-Item-DB\"") && out.contains("1 minecraft:diamond_sword"), out);
			// Search also matches lore: "schuppen" appears only in the lore line "Aus
			// Drachenschuppen".
			out = Host.run("click 300 115", "type schuppen", "screen");
			assertTrue(out.contains("\"1 von 1 Items"), "found by its lore: " + out);
			// The chip at x 320 limits the grid to tools, so the sword drops out and the count
			// falls to 0 of 1.
			out = Host.run("click 320 133", "screen");
			assertTrue(out.contains("\"0 von 1 Items"), "not a tool: " + out);
			// Clicks back into the search field and deletes the 8 letters of "schuppen", so the
			// grid shows the sword again before its tile is clicked.
			Host.run("click 265 133");
			for (int i = 0; i < 8; i++) Host.run("press BACKSPACE");

			out = Host.run("click 264 175", "screen");
			assertTrue(out.contains("[screen] ItemDetailScreen \"Drachenschwert\""), out);
			assertTrue(out.contains("\"DIAMOND_SWORD · DRACHENSCHWERT\"") && out.contains("\"Kategorie: WAFFEN\""), out);
			assertTrue(out.contains("\"Aus Drachenschuppen\"") && out.contains("\"✦ sharpness 5\"") && out.contains("\"Shardwert: 250$\""), out);
		} finally {
			Menus.close();
		}
	}
}
