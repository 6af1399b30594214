/*
 * Tests the market history views built from a served U6 reply: the category browser in the Handel
 * screen, an item's detail screen, and the 7-day mean in the tooltip. Each test serves the prices,
 * serves one history per material, and waits until the mod has fetched it. The UI tests open the
 * screen with a command and move through it by clicking drawn text with click(). They restore the
 * trade tab view they changed.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.TradeTab;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** J57: the market history browser (Handel → Markt-Verlauf) by category, and an item's detail screen with chart and statistics (U6 as served). */
class MarketHistoryTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void historyViewListsCategoriesAndOpensTheItemDetail() throws Exception {
		Feed.prices();
		Feed.history("DIAMOND", Feed.WEEKS);
		// The open view is saved and set to 0, so the Handel screen opens where the Markt-Verlauf
		// entry can be clicked; it is restored in the finally block.
		int view = TradeTab.currentView();
		TradeTab.setView(0);
		try {
			String out = Host.run("/multimod handel", "tick", "screen");
			out = click(out, "Markt-Verlauf");
			// 7-day mean, trend against the week before, last-24-h mean, low – high
			assertTrue(out.contains("\"▾ Bergbau\"") && out.contains("\"5 Items\"") && out.contains("\"▸ Farmen\""), out);
			// From WEEKS: last 7 days at 110 against 100 the week before gives +10,0 %. The hourly
			// bucket gives 120. The low and high come from the minPrice 95 and maxPrice 130
			// entries.
			assertTrue(out.contains("\"110$\"\n  text (561,199) #FF5AD07A \"▲ +10,0 %\"\n  text (635,199) #FFEDEDEF \"120$\"\n"
					+ "  text (710,199) #FF8E9099 \"95$ – 130$\""), out);
			out = click(out, "item.minecraft.diamond");
			assertTrue(out.contains("[screen] MarketDetailScreen"), out);
			// The 30-day mean is weighted by items: (7×100×5 + 6×110×5 + 110×40) / (35 + 30 + 40)
			// = 11200 / 105 = 106,67. The last 7 days sold 6×5 + 40 = 70 items, and the busiest
			// day is the 14th with 40.
			for (String s : List.of("\"1,20K$\"", "\"900$\"", "\"Ø 30 Tage\"\n  text (418,120) #FFEDEDEF \"106,67$\"", "\"+10,0 %\"",
					"\"70 Items\"", "\"1. 14.03.  40\"", "\"Stunde: 18–19 Uhr\"", "\"Tag: Freitag\""))
				assertTrue(out.contains(s), s + " in " + out);
		} finally {
			Feed.close();
			TradeTab.setView(view);
		}
	}

	@Test
	void bucketsWeighByItemsAndAShortHistoryHasNoTrend() throws Exception {
		Feed.prices();
		// avg 10 over 3 items and avg 20 over none (counted as 1): (30 + 20) / 4
		Feed.history("DIAMOND_BLOCK", "{\"DAILY\":[{\"avgPrice\":10,\"items\":3},{\"avgPrice\":20,\"items\":0}]}");
		// Diamond block tooltip; the 12,50 is worked out in the comment above the history.
		assertTrue(Feed.tooltip(new class_1799(class_1802.field_8603), false).contains("Markt-Ø 7 Tage: 12,50$"));
	}

	@Test
	void volumeCountsOnlyTradedItems() throws Exception {
		Feed.prices();
		// one hour with 3 items, two hours without a sale
		Feed.history("GOLD_INGOT", "{\"HOURLY\":[{\"avgPrice\":100,\"items\":3},{\"avgPrice\":100,\"items\":0},{\"avgPrice\":100,\"items\":0}]}");
		int view = TradeTab.currentView();
		TradeTab.setView(0);
		try {
			String out = click(click(Host.run("/multimod handel", "tick", "screen"), "Markt-Verlauf"), "item.minecraft.gold_ingot");
			// Only the hour that had trades adds to the 24 h volume, which is 3 items.
			assertTrue(out.contains("\"Umsatz 24 h\"\n  text (418,153) #FF55FFFF \"3 Items\""), out);
		} finally {
			Feed.close();
			TradeTab.setView(view);
		}
	}

	/**
	 * Clicks the top-left draw position of the first text that matches exactly, and returns the
	 * screen as printed after the click.
	 */
	private static String click(String screen, String text) {
		int[] at = Feed.textAt(List.of(screen.split("\n")), text);
		return Host.run("click " + at[0] + " " + at[1], "screen");
	}
}
