/*
 * Tests the deal alarm raised by auctions that are listed below a reference price. One test sends
 * a real event through the served auction stream and waits for the alarm sound. The other test
 * fills the AH price table through the private update hook. It then calls the private onCreated
 * hook directly for each offer and compares the captured output. Together they check the minimum
 * saving, the repeat suppression, the rule that a lone value is not an average, and the config
 * switch that turns alarms off.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.ahprice.AhDeals;
import de.fenrilio.drophider.ahprice.AhPrices;

/** J52: an auction from the live stream (U3, served) below the sell value or the AH average raises a chat alert with a search link and a sound. */
class DealAlarmTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void listingBelowTheSellValueRaisesAnAlert() throws Exception {
		Feed.prices();
		// Feed.streamed ticks the mod until the sound record shows up, so the chat line and the
		// sound line come back in the same output.
		String out = Feed.streamed(event("{\"instantBuyPrice\":30000,\"item\":{\"material\":\"DIAMOND\",\"amount\":64}}"), "[sound]");
		// best net sell of a diamond is ABC's 1100; 30000 / 64 = 468.75 per piece
		assertTrue(out.contains("[chat] MULTIMOD » Schnäppchen: 64× item.minecraft.diamond für 30K$ (−57 %, unter Marktpreis) [Im AH suchen]\n"
				+ "[sound] minecraft:entity.experience_orb.pickup"), out);
		// The deal keeps the per-piece reference it was judged against. With no AH data, that
		// reference is the best net sell value: ABC's 1100, not the market's 1000.
		assertEquals(1100, AhDeals.recent().getFirst().reference());
	}

	@Test
	void ahAverageNeedsThreeValuesTheThresholdAndTheMinimumSaving() throws Exception {
		Feed.prices();
		// Three listings of the same item, each at 1000, give the three values that an AH average
		// needs.
		Feed.call(AhPrices.class, "update", JsonParser.parseString("[" + listing("a", 1000) + "," + listing("b", 1000) + ","
				+ listing("c", 1000) + "]").getAsJsonArray());
		// The Eisstab item gets only one listing, so it has no average. The later offer for it
		// must stay silent.
		Feed.call(AhPrices.class, "update", JsonParser.parseString("[" + listing("x", 1000).replace("Feuerstab", "Eisstab") + "]").getAsJsonArray());
		// The flag is saved because the test switches alarms off near the end.
		boolean alarm = DropHiderConfig.dealAlarm;
		try {
			// 20 at 500 (limit 70 % of 1000): saving (970 net − 500) × 20 = 9400 < 10000
			assertEquals("", created(offer(20, 10000)));
			// 30 at 500: saving 14100; the percent is against the net resale value 970
			assertTrue(created(offer(30, 15000)).contains("Schnäppchen: 30× Feuerstab für 15K$ (−48 %, unter AH-Durchschnitt)"));
			// the same offer again within a minute stays silent
			assertEquals("", created(offer(30, 15000)));
			// one value is no average
			assertEquals("", created(offer(30, 15001).replace("Feuerstab", "Eisstab")));
			// With alarms off, even 64 pieces for 1000 in total raise nothing.
			DropHiderConfig.dealAlarm = false;
			assertEquals("", created(offer(64, 1000)));
		} finally {
			DropHiderConfig.dealAlarm = alarm;
		}
	}

	/**
	 * Each listing needs its own uid, so the three entries count as separate values.
	 */
	private static String listing(String uid, int price) {
		return "{\"uid\":\"" + uid + "\",\"instantBuyPrice\":" + price + ",\"item\":{\"material\":\"BLAZE_ROD\",\"displayName\":\"Feuerstab\"}}";
	}

	/**
	 * The display name carries a colour code that the listings lack. The alarm expectations show
	 * that the item still matches the plain-named listings and prints without the code.
	 */
	private static String offer(int amount, int price) {
		return "{\"instantBuyPrice\":" + price + ",\"item\":{\"material\":\"BLAZE_ROD\",\"amount\":" + amount + ",\"displayName\":\"§cFeuerstab\"}}";
	}

	/** An {@code auction.created} event of the auction stream (U3). */
	static String event(String auction) {
		// The blank line at the end marks the end of one server-sent event.
		return "event: auction.created\ndata: " + auction + "\n\n";
	}

	/** An {@code auction.created} event as the stream reader hands it on; returns what the mod printed. */
	static String created(String auction) throws Exception {
		// Calls the hook on the test thread, so anything it prints is captured before the method
		// returns.
		return Feed.capture(() -> Feed.call(AhDeals.class, "onCreated", JsonParser.parseString(auction).getAsJsonObject()));
	}
}
