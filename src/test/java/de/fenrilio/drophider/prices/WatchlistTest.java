/*
 * Tests the AH watchlist: commands add and remove entries in multimod/watchlist.json, and
 * Feed.streamed drives listings through AhDeals, which raises a chat alert for a watched item
 * whose unit price is at or below its maximum. A second test covers AhDeals.parseMoney on the
 * price formats players type.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.ahprice.AhDeals;

import net.fabricmc.loader.api.FabricLoader;

/** J53: /multimod watch add|remove keeps MM/watchlist.json; a listing in the served stream (U3) at or below the max unit price alerts. */
class WatchlistTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void watchedItemAtOrBelowTheMaxAlertsAndTheListIsKept() throws Exception {
		Feed.prices();
		// "1.5k" is read as 1500, which the confirmation prints as 1,50K$ per piece.
		String out = Host.run("/multimod watch add 1.5k Diamond", "/multimod watch");
		assertTrue(out.contains("[chat] MULTIMOD » Watchlist: „Diamond“ bis 1,50K$ pro Stück"), out);
		// The new entry is last in the list, so its number equals the list size; the finally block
		// removes it by that number.
		int nr = AhDeals.watchlist().size();
		assertTrue(out.contains("[chat] MULTIMOD » " + nr + ". Diamond – bis 1,50K$ pro Stück"), out);
		assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/watchlist.json"))
				.contains("\"query\": \"Diamond\""));
		try {
			// from the served stream: 1501 a piece is above the max; 10 for 15000 is just at it (matched by material)
			out = Feed.streamed(DealAlarmTest.event("{\"instantBuyPrice\":1501,\"item\":{\"material\":\"DIAMOND\"}}")
					+ DealAlarmTest.event("{\"instantBuyPrice\":15000,\"item\":{\"material\":\"DIAMOND\",\"amount\":10}}"), "Watchlist: 10×");
			assertTrue(out.contains("[chat] MULTIMOD » Watchlist: 10× item.minecraft.diamond für 15K$ [Im AH suchen]"), out);
			// A single-item alert would have no "10×" prefix, so its absence shows the 1501
			// listing was skipped.
			assertFalse(out.contains("Watchlist: item.minecraft.diamond"), out);
		} finally {
			// Removing in finally keeps the watchlist file as it was, even when an assertion above
			// fails.
			assertTrue(Host.run("/multimod watch remove " + nr).contains("Eintrag entfernt."));
		}
		assertEquals(nr - 1, AhDeals.watchlist().size());
	}

	@Test
	void pricesAreReadAsTheServerWritesThem() {
		Host.get();
		// k means ×1000, m, kk and Mio mean ×1e6, mrd means ×1e9; dots are thousands separators, a
		// comma or a lone dot is the decimal mark, and a trailing $ is ignored.
		for (Object[] c : List.of(new Object[] {"5m", 5e6}, new Object[] {"2.5k", 2500.0}, new Object[] {"1,5k", 1500.0},
				new Object[] {"1kk", 1e6}, new Object[] {"1.000.000", 1e6}, new Object[] {"3 Mio", 3e6}, new Object[] {"2mrd", 2e9},
				new Object[] {"25000$", 25000.0}))
			assertEquals((double) c[1], AhDeals.parseMoney((String) c[0]), (String) c[0]);
		// Empty input, zero, negatives, text and a bare suffix all give NaN rather than a price.
		for (String bad : List.of("", "0", "-5k", "abc", "k"))
			assertTrue(Double.isNaN(AhDeals.parseMoney(bad)), bad);
	}
}
