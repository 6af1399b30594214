/*
 * Runs the ahsuche flow against host-built menus: /ah is sent, the spyglass slot is clicked, the
 * cleaned name is typed into the anvil and slot 2 is clicked. When the anvil shows "Ungültige
 * Suche", the next candidate is tried. A second test calls the private candidates method directly
 * to check the list of names to try.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.ahprice.AhSearch;

/** J54: /multimod ahsuche opens /ah, clicks the search, types the name into the anvil and tries a shorter part after "Ungültige Suche". */
class AhSearchTest {
	@Test
	void searchTypesTheNameAndFallsBackToItsLongestWord() throws Exception {
		// Cleaning drops the § code and the "!", and turns the hyphen into a space:
		// "§aDiamant-Schwert!" is typed as "Diamant Schwert".
		assertTrue(Host.run("/multimod ahsuche §aDiamant-Schwert!").contains("[to server] /ah"));
		try {
			assertTrue(Host.run("menu 6 Auktionshaus", "slot 4 spyglass", "tick 4").contains("[click] slot=4 button=0 action=PICKUP"));
			assertTrue(Host.run("anvil Auktionshaus", "slot 0 paper name=Suche", "tick 5").contains("[packet] RenameItem name=Diamant Schwert"));
			assertTrue(Host.run("slot 2 paper name=\"Diamant Schwert\"", "tick 3").contains("[click] slot=2 button=0 action=PICKUP"));
			// the auction house rejects the search: the next, shorter candidate is typed
			assertTrue(Host.run("slot 0 paper name=\"§cUngültige Suche\"", "tick 6").contains("[packet] RenameItem name=Diamant\n"));
		} finally {
			// The static queries are cleared, so a leftover search cannot act during later tests.
			Feed.set(AhSearch.class, "queries", null);
			Feed.close();
		}
	}

	@Test
	void candidatesAreTheCleanNameThenItsLongestWords() throws Exception {
		Host.get();
		// The cleaned name comes first, then single words. A long name is cut to whole words: 34
		// characters become 29 here. In these cases only "Größtes", "Schwert" and "langer" are
		// added as words, and "Öl" yields just itself.
		assertEquals(List.of("Größtes Schwert", "Größtes", "Schwert"), Feed.call(AhSearch.class, "candidates", "§6Größtes Schwert"));
		assertEquals(List.of("Ein sehr langer Name fuer ein", "langer"), Feed.call(AhSearch.class, "candidates", "Ein sehr langer Name fuer ein Item"));
		assertEquals(List.of("Öl"), Feed.call(AhSearch.class, "candidates", "Öl"));
		// "!!" cleans to nothing, so nothing is sent to the server.
		assertFalse(Host.run("/multimod ahsuche !!").contains("[to server]"));
	}
}
