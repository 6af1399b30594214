/*
 * Opens a six-row server menu titled "Home Menü" and expects the mod's own HomeScreen in its
 * place. Homes show their world tags, a green bed marks a farm world's home, and the favourite
 * star moves a home to the front. Search filters the grid, and clicks on tiles, categories and
 * actions reach the server container as slot clicks. The favourites string is saved first and,
 * with the search text, put back afterwards.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

/** J63: the own "Home Menü" screen: category rail, searchable home grid, favourites; clicks go to the container. */
class HomeMenuTest {
	@Test
	void homeMenuShowsHomesFavouritesSearchAndForwardsClicks() {
		String[] menu = {"menu 6 Home Menü", "slot 0 oak_sign name=Favoriten", "slot 9 red_bed name=Alle", "slot 1 green_bed name=Farm lore=\"Server: Farmwelt-2\"",
				"slot 2 red_bed name=Basis lore=\"Unterserver: CB10\"", "slot 49 paper name=\"Home setzen\""};
		// Kept so the favourite toggled below can be restored in finally.
		String favs = DropHiderConfig.homeFavorites;
		try {
			Host.run(menu);
			String out = Host.run("screen");
			assertTrue(out.contains("[screen] HomeScreen \"Home Menü\""), out);
			// The lore values "Farmwelt-2" and "CB10" become the tags FARMWELT2 and CB10: upper
			// case, without the hyphen.
			assertTrue(out.contains("(155,43) #FFEDEDEF \"Farm\"") && out.contains("\"FARMWELT2\"") && out.contains("\"CB10\""), out);
			assertTrue(out.contains("#FF5AD07A \"Farmwelt\""), "a green bed is a farm world's home: " + out);
			assertTrue(out.contains("\"Alle Homes\""), out);

			// The star click at x 452 toggles Basis, which is stored lower-case as "basis". Its
			// tile then takes the first position at (155,43), with a star and an amber colour.
			out = Host.run("click 452 55", "screen");
			assertEquals("basis", DropHiderConfig.homeFavorites);
			assertTrue(out.contains("(155,43) #FFFFB547 \"★ Basis\""), "own favourite comes first: " + out);

			// Clicks the search field at the top and types "farm", which must filter out the Basis
			// home.
			out = Host.run("click 320 17", "type farm", "screen");
			assertFalse(out.contains("Basis"), out);
			// Clicks a home tile, the first rail entry and the bottom action. Each must reach the
			// container as a left click on slots 1, 0 and 49.
			out = Host.run("click 160 45", "click 41 43", "click 152 237");
			assertTrue(out.contains("[click] slot=1 button=0"), "home tile: " + out);
			assertTrue(out.contains("[click] slot=0 button=0"), "category: " + out);
			assertTrue(out.contains("[click] slot=49 button=0"), "action: " + out);
			// The button at x 410 on the bottom bar swaps back to the vanilla container screen for
			// the same server menu.
			out = Host.run("click 410 237", "screen");
			assertTrue(out.contains("[screen] class_476 \"Home Menü\""), "Original shows the server's menu: " + out);
		} finally {
			Menus.close();
			DropHiderConfig.homeFavorites = favs;
			Host.run(menu);
			// The menu is reopened only to select and delete the typed "farm", so the search field
			// is empty for later tests.
			Host.run("click 320 17", "press ctrl+A", "press BACKSPACE");
			Menus.close();
		}
	}
}
