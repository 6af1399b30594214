package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.ahprice.ScreenKind;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_476;
import net.minecraft.class_9334;

/**
 * J51: in a "Verkauf" screen the sell marks go on plain stacks whose material has a market sell price. The marks are drawn
 * by an injecting mixin, which the stand-in host does not apply; this checks the rule its loop marks by.
 */
class SellMarksTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void plainStacksWithAMarketSellPriceAreSellable() throws Exception {
		Feed.prices();
		class_1799 itemNamed = new class_1799(class_1802.field_8477);
		itemNamed.method_57379(class_9334.field_50239, class_2561.method_43470("Server-Diamant"));
		class_476 s = Feed.open("§aVerkaufen", 3, new class_1799(class_1802.field_8477, 5), Feed.named(new class_1799(class_1802.field_8477), "Mein Diamant"),
				itemNamed, new class_1799(class_1802.field_8861, 64), new class_1799(class_1802.field_8687));
		try {
			assertEquals(ScreenKind.SELL, ScreenKind.current());
			assertEquals("Verkaufswert", ScreenKind.current().panelTitle());
			// only the plain diamonds: renamed, re-item-named, wheat (buy price only), emerald (ABC only) get none
			assertEquals(List.of(true, false, false, false, false), s.method_17577().field_7761.subList(0, 5).stream()
					.map(slot -> sellable(slot.method_7677())).toList());
		} finally {
			Feed.close();
		}
	}

	private static boolean sellable(class_1799 stack) {
		MarketPrices.Price m = AhPrices.isPlain(stack) ? MarketPrices.market(AhPrices.materialOf(stack)) : null;
		return m != null && m.hasSell();
	}
}
