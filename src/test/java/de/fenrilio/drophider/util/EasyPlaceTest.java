/*
 * Feeds the mod Litematica's Easy Place failure as an action bar message and checks what follows.
 * With no schematic nothing is sent. With a schematic block listed in the market prices, a /markt
 * search goes to the server, and a block that is not listed is only reported. place sets up the
 * position, an empty hand, Easy Place and a one-block schematic in one Host.run; unload removes
 * them after each test.
 */
package de.fenrilio.drophider.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.opsucht.Menus;

import net.minecraft.class_2561;

/**
 * J123: with Easy Place on, Litematica refuses a right-click where the schematic wants a block that isn't in hand; its
 * failure message in the action bar (handed over by GuiMixin) leads to a market search for the missing block.
 */
class EasyPlaceTest {
	@AfterEach
	void unload() {
		Host.run("easyplace off", "schematic none");
	}

	@Test
	void easyPlaceFailureWithoutSchematicSearchesNothing() {
		Host.get().client.field_1705.method_1758(class_2561.method_43471("litematica.message.easy_place_fail"), false);
		String out = Host.run("actionbar Action prevented by the Easy Place mode", "tick");
		assertFalse(out.contains("[to server]") || out.contains("Exception") || out.contains("fehlt"), out);
	}

	@Test
	void easyPlaceFailureSearchesTheMarketForTheMissingBlock() throws Exception {
		// Market data with one sell order for BRICKS, restored in finally; place("bricks") is
		// expected to search for the id in upper case.
		Menus.marketPrices("{\"Bau\":{\"BRICKS\":[{\"orderSide\":\"SELL\",\"price\":5}]}}");
		try {
			String out = place("bricks");
			assertTrue(out.contains("fehlt → Markt-Suche") && out.contains("[to server] /markt search BRICKS"), out);
		} finally {
			Menus.restoreMarketPrices();
		}
	}

	/** A missing block the market doesn't list is only reported. */
	@Test
	void blockNotOnTheMarketIsOnlyReported() throws Exception {
		String out = place("lodestone");
		assertTrue(out.contains("fehlt und ist nicht am Markt.") && !out.contains("[to server]"), out);
	}

	/** Right-clicks the schematic's block in reach, empty-handed, with Easy Place on (past the mod's 700 ms between searches). */
	private static String place(String id) throws InterruptedException {
		Thread.sleep(700);
		// The player stands two blocks from the schematic block at x 1002, within reach.
		return Host.run("tp 1000.5 64 1010.5", "hold air", "easyplace on", "schematic 1002 64 1010 " + id, "use 1002 64 1010");
	}
}
