/*
 * Opens a sell menu with four kinds of stack and checks that exactly one slot gets the green sell
 * mark. Only the plain stack whose material has a market sell price gets it.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J51: in a "Verkauf" screen the sell marks go on plain stacks whose material has a market sell price. */
class SellMarksTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void plainStacksWithAMarketSellPriceAreMarked() throws Exception {
		Feed.prices();
		try {
			// only the plain diamonds (slot 0): renamed, wheat (buy price only), emerald (ABC only) get none
			String out = Host.run("menu 3 §aVerkaufen", "slot 0 diamond 5", "slot 1 diamond name=\"Mein Diamant\"", "slot 2 wheat 64",
					"slot 3 emerald", "screen all");
			assertTrue(out.contains("\"Verkaufswert\""), out);
			// The mark's border sits around slot 0.
			assertTrue(out.contains("border (159,68)-(177,86) #FF3FD45A"), out);
			// The limit of -1 keeps trailing empty parts, so the number of parts minus one is the
			// number of times the colour appears.
			assertEquals(1, out.split("#FF3FD45A", -1).length - 1, out);
		} finally {
			Feed.close();
		}
	}
}
