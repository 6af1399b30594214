/*
 * Checks that the server's "Marktplatz" menu is replaced by the mod's MarketScreen. Searches use
 * suggestions priced from the cached market file and are recorded in a history. Categories forward
 * as slot clicks. A typed amount goes into the server's amount anvil and is confirmed, and an
 * amount asked for in chat is sent only once. Prices and history are restored in finally.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

/** J61: the own /markt screen replaces "Marktplatz": search with suggestions and history, categories, amounts. */
class MarketMenuTest {
	/** The server's /markt menu: two categories, an item and the orders button. */
	private static final String[] MENU = {"menu 6 Marktplatz", "slot 0 cobblestone name=Erze", "slot 9 oak_planks name=Holz", "slot 1 diamond",
			"slot 49 book name=\"Deine Aufträge\""};

	@Test
	void marketIsReplacedAndSearchesWithSuggestionsAndCategories() {
		// One known sell price, 120.5 for DIAMOND under Erze; the suggestion shows it
		// German-formatted as "120,50$".
		Menus.marketPrices("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"price\":120.5}]}}");
		String history = DropHiderConfig.marketHistory;
		try {
			Host.run(MENU);
			// Typing "diam" in the search field at x 140 yields a suggestion, and ENTER sends the
			// upper-case item id DIAMOND rather than the typed text.
			String out = Host.run("tick", "tick", "screen", "click 140 17", "type diam", "screen", "press ENTER");
			assertTrue(out.contains("[screen] MarketScreen \"Marktplatz\""), out);
			assertTrue(out.contains("\"Markt durchsuchen …\""), out);
			assertTrue(out.contains("\"120,50$\""), "suggestion with its market price: " + out);
			assertTrue(out.contains("[to server] /markt search DIAMOND"), out);
			// The sent search becomes the first entry of the history string.
			assertTrue(DropHiderConfig.marketHistory.startsWith("DIAMOND"), DropHiderConfig.marketHistory);
			// The Holz entry in the category rail forwards as a left click on its server slot 9.
			out = Host.run("click 39 79");
			assertTrue(out.contains("[click] slot=9 button=0 action=PICKUP"), "category Holz: " + out);
		} finally {
			Menus.close();
			DropHiderConfig.marketHistory = history;
			Menus.restoreMarketPrices();
		}
	}

	@Test
	void ownAmountGoesIntoTheServersAnvilAndIsConfirmed() {
		Host.run(MENU);
		Host.run("tick", "tick", "tick");
		// A second Marktplatz menu offers "Eigene Menge" in slot 3. Typing 1k into the amount
		// field and pressing ENTER must click that slot.
		String out = Host.run("menu 6 Marktplatz", "slot 1 diamond name=Diamant", "slot 2 diamond 16", "slot 3 chest name=\"Eigene Menge\"",
				"tick", "screen", "click 300 152", "type 1k", "press ENTER");
		assertTrue(out.contains("\"Eigene Menge\""), out);
		assertTrue(out.contains("[click] slot=3 button=0 action=PICKUP"), out);
		try {
			// When the server's anvil titled Menge opens, the mod renames the item with 1k
			// expanded to 1000.
			out = Host.run("anvil Menge", "tick 5");
			assertTrue(out.contains("[packet] RenameItem name=1000"), out);
			out = Host.run("slot 2 paper name=\"1.000 Stück\"", "tick 3");
			// Once slot 2 shows "1.000 Stück", the confirm click must happen exactly once.
			// Splitting with limit -1 and subtracting one counts the occurrences.
			assertEquals(1, out.split("\\[click\\] slot=2 button=0 action=PICKUP", -1).length - 1, out);
		} finally {
			Menus.close();
		}
	}

	@Test
	void amountAskedForInChatIsSentOnce() {
		Host.get();
		// The flow starts with amount 64. The prompt arrives twice, yet the amount must reach the
		// server only once.
		AmountFlow.start("64");
		String out = Host.run("recv Gib die gewünschte Menge im Chat ein:", "recv Gib die gewünschte Menge im Chat ein:");
		assertEquals(1, out.split("\\[to server\\] 64\n", -1).length - 1, out);
		assertEquals("64", AmountFlow.lastAmount());
		assertTrue(AmountFlow.status().startsWith("Menge im Chat gesendet: 64"), AmountFlow.status());
	}
}
