/*
 * Drives the market quick-sell hotkey through the server's chain of market menus. The test answers
 * each step with a fake menu and expects one click per step: search hit, create offer, whole
 * inventory, undercut price, confirm. A second test covers the sell list's white and black modes
 * and the case of a decimal price, where the price is written on a sign instead. Prices, the sell
 * list settings and the inventory are restored in finally.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

/** J62: market quick-sell puts each sellable item kind up as a sell offer, filtered by the sell list. */
class MarketSellFlowTest {
	/**
	 * The key binding id that Menus.key presses.
	 */
	private static final String KEY = "key.multimod.market_sell";

	@Test
	void hotkeySellsEachPricedKindThroughTheMarketMenus() {
		Menus.marketPrices("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"price\":120}]}}");
		Host.run("inv 0 diamond 20", "inv 1 iron_ingot 5"); // iron: no market price
		try {
			// Only diamonds have a price, so the run counts one kind and starts with its market
			// search.
			String out = Menus.key(KEY);
			assertTrue(out.contains("Schnellverkauf: 1 Item-Arten"), out);
			assertTrue(out.contains("[to server] /markt search DIAMOND"), out);
			assertTrue(Host.run("menu 6 Marktplatz", "slot 1 diamond", "tick 15").contains("[click] slot=1 "), "search hit");
			assertTrue(Host.run("menu 3 Marktplatz", "slot 0 paper name=\"Verkaufsangebot erstellen\"", "tick 10").contains("[click] slot=0 "), "create offer");
			// "Ganzes Inventar" is chosen over "16x Diamant", so all 20 diamonds go into the
			// offer.
			assertTrue(Host.run("menu 3 Marktplatz", "slot 0 diamond name=\"16x Diamant\"", "slot 1 chest name=\"Ganzes Inventar\"", "tick 10")
					.contains("[click] slot=1 "), "whole inventory beats 16x");
			// The undercut option "-1$" is picked over the plain best offer.
			assertTrue(Host.run("menu 3 Marktplatz", "slot 0 paper name=\"Bestes Angebot\"", "slot 1 paper name=\"Bestes Angebot -1$\"", "tick 10")
					.contains("[click] slot=1 "), "undercut price");
			assertTrue(Host.run("menu 3 Marktplatz", "slot 0 paper name=Ja lore=\"Klicke zum Bestätigen\"", "tick 10").contains("[click] slot=0 "), "confirm");
			// The diamond slot is emptied and the menu closed; the summary then reports one offer
			// placed.
			out = Host.run("inv 0 air", "close", "tick 40");
			assertTrue(out.contains("Schnellverkauf fertig: 1 Verkaufsangebote eingestellt."), out);
		} finally {
			// The key is pressed only while the flow is still active. A press while inactive
			// starts a new run, as above.
			if (MarketSellFlow.active()) Menus.key(KEY);
			Menus.restoreMarketPrices();
			Menus.close();
			Host.run("inv 0 air", "inv 1 air");
		}
	}

	@Test
	void sellListAndDecimalPricesDecideWhatIsOffered() {
		Menus.marketPrices("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"price\":120}]}}");
		Host.run("inv 0 diamond 20");
		String black = DropHiderConfig.marketSellBlack;
		boolean white = DropHiderConfig.marketSellWhiteMode;
		try {
			// White-list mode with an empty list refuses to start a run.
			DropHiderConfig.marketSellWhiteMode = true;
			DropHiderConfig.marketSellWhite = "";
			assertTrue(Menus.key(KEY).contains("Whitelist ist leer"));
			DropHiderConfig.marketSellWhiteMode = false;
			// Adding "Minecraft:Diamond" blocks diamonds, and removing "diamond" frees them again.
			// Entries therefore match regardless of case and the minecraft: prefix.
			SellList.add("Minecraft:Diamond");
			assertTrue(Menus.key(KEY).contains("keine markt-fähigen Items"));
			SellList.remove("diamond");

			assertTrue(Menus.key(KEY).contains("[to server] /markt search DIAMOND"));
			Host.run("menu 6 Marktplatz", "slot 0 diamond", "tick 15", "menu 3 Marktplatz", "slot 0 paper name=\"Verkaufsangebot erstellen\"", "tick 10",
					"menu 3 Marktplatz", "slot 0 chest name=\"Ganzes Inventar\"", "tick 10");
			// The undercut price 70,30 has decimals, so the flow clicks the "Eigener Preis" sign
			// in slot 1 instead of the price offer.
			assertTrue(Host.run("menu 3 Marktplatz", "slot 0 paper name=\"Bestes Angebot -1$\" lore=\"Preis: $ 70,30\"", "slot 1 oak_sign name=\"Eigener Preis\"",
					"tick 10").contains("[click] slot=1 "), "decimal price → own price sign");
			// The sign packet is expected at the player's block position.
			var at = Host.get().client.field_1724.method_24515();
			// The four sign lines are given between the bars: empty, "^^^^^^", "Preis pro Stück",
			// empty.
			String out = Host.run("sign |^^^^^^|Preis pro Stück|", "tick 8");
			// 70,30 rounded up, written in the first empty line; closing the sign sends it
			assertTrue(out.contains("[to server] sign " + at.method_10263() + " " + at.method_10264() + " " + at.method_10260()
					+ " \"71\" \"^^^^^^\" \"Preis pro Stück\" \"\""), out);
		} finally {
			if (MarketSellFlow.active()) Menus.key(KEY);
			Menus.restoreMarketPrices();
			Menus.close();
			DropHiderConfig.marketSellBlack = black;
			DropHiderConfig.marketSellWhiteMode = white;
			Host.run("inv 0 air");
		}
	}
}
