/*
 * Tests the trade finder: the rows that "/multimod handel" renders, and the ranked list from
 * TradeChances.compute built from Feed's price lists and an AH snapshot. Feed.prices() loads the
 * price lists, and the AhPrices "update" call replaces the AH offers. Each test leaves the prices
 * to the @AfterEach reset, so the order of the tests does not matter.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.TradeChances;
import de.fenrilio.drophider.ahprice.TradeChances.Chance;
import de.fenrilio.drophider.gui.TradeTab;

/** J56: /multimod handel lists trade opportunities from the price lists and AH offers, ranked by profit per trade. */
class TradeChancesTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		// Runs after every test, even a failed one, so the prices and AH offers set here never
		// reach the next test.
		Feed.reset();
	}

	@Test
	void handelShowsTheRankedOpportunities() throws Exception {
		Feed.prices();
		// An empty array clears the AH offers, so only the price-list spreads can appear in the
		// tab.
		Feed.call(AhPrices.class, "update", new com.google.gson.JsonArray()); // no AH offers at the moment
		// The tab view is global and kept across tests; the old one is saved here and put back in
		// the finally block.
		int view = TradeTab.currentView();
		TradeTab.setView(0);
		try {
			String out = Host.run("/multimod handel", "tick", "screen");
			// 9 iron ingots (20 each) → a block (300 − 5 %): 105 a block, 6720 for 64 blocks;
			// ABC buys a diamond at 900, /markt pays 1000 − 5 % = 950: 50 a piece, 3200 a stack
			int compress = out.indexOf("\"+6,72K$\""), abc = out.indexOf("\"  ·  ABC kaufen → …\"");
			// Checks order by position in the rendered output: the compression row (+6,72K$, per
			// 64 blocks) must come before the ABC row (+3,20K$, per stack), because 6720 beats
			// 3200.
			assertTrue(compress > 0 && out.indexOf("\"/64 Blöcke\"") > compress && abc > compress
					&& out.indexOf("\"+3,20K$\"") > abc && out.indexOf("\"/Stapel\"") > abc, out);
		} finally {
			Feed.close();
			TradeTab.setView(view);
		}
	}

	@Test
	void spreadsCountAfterFeesAndTheListIsSortedByProfitPerTrade() throws Exception {
		Feed.prices();
		// one snapshot: 64 diamonds for 30000 (best net sell 1100 at ABC)
		Feed.call(AhPrices.class, "update", JsonParser.parseString(
				"[{\"uid\":\"t1\",\"instantBuyPrice\":30000,\"item\":{\"material\":\"DIAMOND\",\"amount\":64}}]").getAsJsonArray());
		// LIVE entries are left out so that only the fixed routes are compared.
		List<Chance> all = TradeChances.compute().stream().filter(c -> c.kind() != TradeChances.Kind.LIVE).toList();
		assertEquals(List.of("AH-Sofortkauf → am Markt/ABC verkaufen", "Verdichten: Markt kaufen → craften → Markt",
				"ABC kaufen → Markt verkaufen"), all.stream().map(Chance::route).toList());
		// AH: 64 × 1100 = 70400, minus 30000 paid, gives 40400; compression 64 × (285 − 180) =
		// 6720; ABC 64 × (950 − 900) = 3200, sorted highest first.
		assertEquals(List.of(40400.0, 6720.0, 3200.0), all.stream().map(Chance::perTrade).toList());
		// 9 iron ingots at 20 → a block sold for 300 − 5 %
		assertEquals(180, all.get(1).buy());
		assertEquals(285, all.get(1).sell());
		// gold: ABC 97 against /markt 100 gross is no chance, 95 after the fee
		assertTrue(all.stream().noneMatch(c -> c.buy() == 97));
	}
}
