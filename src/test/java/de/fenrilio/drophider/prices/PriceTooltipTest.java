/*
 * Tests the price lines that the mod adds to an item tooltip. It checks the order and format of
 * the market, history and ABC lines, and the sell tip. It also checks that holding Shift over an
 * inventory stack prices 64 pieces. The second test shows that stacks in a plugin menu get no
 * price lines, while the player's own stacks and offers in the market menu are priced by material.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** J46: the price tooltip of a plain item: market buy/sell (net of the 5 % fee), 7-day mean with trend, ABC, sell tip; Shift prices the stack. */
class PriceTooltipTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void plainItemShowsMarketHistoryAbcAndShiftPricesTheStack() throws Exception {
		Feed.prices();
		Feed.history("DIAMOND", Feed.WEEKS);
		List<String> lines = Feed.tooltip(new class_1799(class_1802.field_8477), false);
		// Starts at 1 to skip the name line. The net market sell is 1000 minus 5 % = 950.
		assertEquals(List.of("Markt-Kaufpreis: 1,20K$", "Markt-Verkaufspreis: 1K$ · netto 950$",
				"Markt-Ø 7 Tage: 110$ ▲ +10,0 %", "ABC-Kaufpreis: 900$", "ABC-Verkaufspreis: 1,10K$"), lines.subList(1, 6));
		// 9 diamonds sell for 9 × 1100 (ABC beats 950 net) = 9900, the block for 8000 − 5 % = 7600
		assertTrue(lines.get(6).startsWith("Tipp: Als 9× ") && lines.get(6).contains("bringt +2,30K$"), lines.get(6));
		assertEquals("Shift: Preise für ×64", lines.get(7));
		// held Shift over the stack in the inventory: its tooltip prices 64
		try {
			// Finds where the inventory screen draws the diamond; the 4-pixel offset then moves
			// the cursor inside that slot.
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 1 minecraft:diamond").matcher(Host.run("inv 9 diamond", "key key.inventory", "screen"));
			assertTrue(m.find());
			// Shift is pressed, the screen printed and Shift released in one run, so the key is
			// not left down.
			String out = Host.run("move " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4), "down LEFT_SHIFT", "screen", "up LEFT_SHIFT");
			// 64 × 1000 = 64K, and 5 % off that is 60,80K; the Shift hint line is gone while Shift
			// is held.
			assertTrue(out.contains("\"Markt-Verkaufspreis (×64): 64K$ · netto 60,80K$\"") && !out.contains("Shift: Preise"), out);
		} finally {
			// Closes the inventory and empties slot 9 again.
			Host.run("close", "inv 9 air");
		}
	}

	@Test
	void pluginMenusHideMenuPricesAndMarketOffersArePricedByMaterial() throws Exception {
		Feed.prices();
		class_1799 button = new class_1799(class_1802.field_8477), own = new class_1799(class_1802.field_8477);
		class_1661 inv = Feed.mc().field_1724.method_31548();
		// Slot 9 of the player inventory is saved so the test's own diamond can go there; it is
		// put back in the finally block.
		class_1799 kept = inv.method_5438(9);
		inv.method_5447(9, own);
		try {
			Feed.open("Spielmenü", 3, button);
			// Only the name line: stacks that belong to the menu get no price lines.
			assertEquals(1, Feed.tooltip(button, false).size());
			// The player's own stack is still priced while the menu is open.
			assertTrue(Feed.tooltip(own, false).contains("Markt-Kaufpreis: 1,20K$"));
			// a renamed offer in the market's menu part is priced like the plain material
			class_1799 offer = Feed.named(new class_1799(class_1802.field_8477), "§aDiamant-Angebot");
			Feed.open("Marktplatz", 3, offer);
			assertTrue(Feed.tooltip(offer, false).contains("Markt-Kaufpreis: 1,20K$"));
		} finally {
			Feed.close();
			inv.method_5447(9, kept);
		}
	}
}
