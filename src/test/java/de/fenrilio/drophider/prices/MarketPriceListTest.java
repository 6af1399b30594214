/*
 * Checks how the served market list and ABC list become prices. Market orders are read per side
 * and keyed in upper case, categories keep their served keys, and an ABC entry may have only one
 * side. The second test empties the in-memory maps and reloads them from the cache files that the
 * fetch wrote. It then checks that a broken market cache leaves the known prices in place.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.ahprice.MarketPrices;

import net.fabricmc.loader.api.FabricLoader;

/** J48: the served market and ABC lists (U4; U5 through the list's download_url) give sides per material, categories, upper-cased keys; they are cached for the start. */
class MarketPriceListTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void servedListsGivePricesPerSideAndCategories() throws Exception {
		Feed.prices();
		// Price holds buy and then sell: BUY 1200, SELL 1000.
		assertEquals(new MarketPrices.Price(1200, 1000), MarketPrices.market("DIAMOND"));
		// "wheat" is keyed upper-case; of two BUY orders the last counts; no SELL order = no sell price
		MarketPrices.Price wheat = MarketPrices.market("WHEAT");
		assertEquals(6, wheat.buy());
		assertFalse(wheat.hasSell());
		// The materials are listed sorted, not in served order (IRON_INGOT came before
		// GOLD_INGOT), and the category keeps the served lower-case "wheat".
		assertEquals(Map.of("Bergbau", List.of("DIAMOND", "DIAMOND_BLOCK", "GOLD_INGOT", "IRON_BLOCK", "IRON_INGOT"), "Farmen", List.of("wheat")),
				MarketPrices.categories());
		// EMERALD has only a sell price in the ABC file.
		assertEquals(50, MarketPrices.abc("EMERALD").sell());
		assertFalse(MarketPrices.abc("EMERALD").hasBuy());
	}

	@Test
	void theCacheIsReadAtStartAndAnUnreadableOneKeepsTheKnownPrices() throws Exception {
		Feed.prices();
		// Empties the in-memory maps, so only the cache files written by the fetch can bring the
		// prices back.
		Feed.set(MarketPrices.class, "market", Map.of());
		Feed.set(MarketPrices.class, "abc", Map.of());
		MarketPrices.loadCache();
		// The ABC id "diamond" is looked up as "DIAMOND", so the cached ABC keys are upper case
		// too.
		assertEquals(new MarketPrices.Price(900, 1100), MarketPrices.abc("DIAMOND"));
		// An order with no price makes the market cache unreadable.
		Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("multimod/market-prices.json"),
				"{\"Bergbau\":{\"DIAMOND\":{\"orderSide\":\"BUY\"}}}");
		try {
			MarketPrices.loadCache();
			// The market price still held in memory stays after the failed load.
			assertEquals(new MarketPrices.Price(1200, 1000), MarketPrices.market("DIAMOND"));
		} finally {
			// Fetches again, so the broken cache file is rewritten before the next test.
			Feed.prices();
		}
	}
}
