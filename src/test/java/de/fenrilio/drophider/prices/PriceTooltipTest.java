package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3675;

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
		assertEquals(List.of("Markt-Kaufpreis: 1,20K$", "Markt-Verkaufspreis: 1K$ · netto 950$",
				"Markt-Ø 7 Tage: 110$ ▲ +10,0 %", "ABC-Kaufpreis: 900$", "ABC-Verkaufspreis: 1,10K$"), lines.subList(1, 6));
		// 9 diamonds sell for 9 × 1100 (ABC beats 950 net) = 9900, the block for 8000 − 5 % = 7600
		assertTrue(lines.get(6).startsWith("Tipp: Als 9× ") && lines.get(6).contains("bringt +2,30K$"), lines.get(6));
		assertEquals("Shift: Preise für ×64", lines.get(7));
		class_3675.setKeyDown(340, true);
		try {
			lines = Feed.tooltip(new class_1799(class_1802.field_8477), false);
		} finally {
			class_3675.setKeyDown(340, false);
		}
		assertEquals("Markt-Verkaufspreis (×64): 64K$ · netto 60,80K$", lines.get(2));
		assertEquals(7, lines.size());
	}

	@Test
	void pluginMenusHideMenuPricesAndMarketOffersArePricedByMaterial() throws Exception {
		Feed.prices();
		class_1799 button = new class_1799(class_1802.field_8477), own = new class_1799(class_1802.field_8477);
		class_1661 inv = Feed.mc().field_1724.method_31548();
		class_1799 kept = inv.method_5438(9);
		inv.method_5447(9, own);
		try {
			Feed.open("Spielmenü", 3, button);
			assertEquals(1, Feed.tooltip(button, false).size());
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
