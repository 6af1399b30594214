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

/** J48: the cached market and ABC lists are read at start: sides per material, categories, upper-cased keys. */
class MarketPriceListTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void cachedListsGivePricesPerSideAndCategories() throws Exception {
		Feed.prices();
		assertEquals(new MarketPrices.Price(1200, 1000), MarketPrices.market("DIAMOND"));
		// "wheat" is keyed upper-case; of two BUY orders the last counts; no SELL order = no sell price
		MarketPrices.Price wheat = MarketPrices.market("WHEAT");
		assertEquals(6, wheat.buy());
		assertFalse(wheat.hasSell());
		assertEquals(Map.of("Bergbau", List.of("DIAMOND", "DIAMOND_BLOCK", "GOLD_INGOT", "IRON_BLOCK", "IRON_INGOT"), "Farmen", List.of("wheat")),
				MarketPrices.categories());
		assertEquals(50, MarketPrices.abc("EMERALD").sell());
		assertFalse(MarketPrices.abc("EMERALD").hasBuy());
	}

	@Test
	void anUnreadableCacheKeepsTheKnownPrices() throws Exception {
		Feed.prices();
		Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("multimod/market-prices.json"),
				"{\"Bergbau\":{\"DIAMOND\":{\"orderSide\":\"BUY\"}}}");
		try {
			MarketPrices.loadCache();
			assertEquals(new MarketPrices.Price(1200, 1000), MarketPrices.market("DIAMOND"));
		} finally {
			Feed.prices();
		}
	}
}
