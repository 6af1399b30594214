package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_7743;
import de.fenrilio.drophider.mixin.SignEditAccess;

/** J62: market quick-sell puts each sellable item kind up as a sell offer, filtered by the sell list. */
class MarketSellFlowTest {
	private static final String KEY = "key.multimod.market_sell";

	@Test
	void hotkeySellsEachPricedKindThroughTheMarketMenus() {
		Menus.marketPrices("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"price\":120}]}}");
		class_1661 inv = Host.get().client.field_1724.method_31548();
		inv.method_5447(0, new class_1799(class_1802.field_8477, 20));
		inv.method_5447(1, new class_1799(class_1802.field_8620, 5)); // iron: no market price
		try {
			String out = Menus.key(KEY);
			assertTrue(out.contains("Schnellverkauf: 1 Item-Arten"), out);
			assertTrue(out.contains("[to server] /markt search DIAMOND"), out);
			Menus.open("Marktplatz", 6, class_1799.field_8037, new class_1799(class_1802.field_8477));
			assertTrue(Host.run("tick 15").contains("[click] slot=1 "), "search hit");
			Menus.open("Marktplatz", 3, Menus.item("paper", "Verkaufsangebot erstellen"));
			assertTrue(Host.run("tick 10").contains("[click] slot=0 "), "create offer");
			Menus.open("Marktplatz", 3, Menus.item("diamond", "16x Diamant"), Menus.item("chest", "Ganzes Inventar"));
			assertTrue(Host.run("tick 10").contains("[click] slot=1 "), "whole inventory beats 16x");
			Menus.open("Marktplatz", 3, Menus.item("paper", "Bestes Angebot"), Menus.item("paper", "Bestes Angebot -1$"));
			assertTrue(Host.run("tick 10").contains("[click] slot=1 "), "undercut price");
			Menus.open("Marktplatz", 3, Menus.item("paper", "Ja", "Klicke zum Bestätigen"));
			assertTrue(Host.run("tick 10").contains("[click] slot=0 "), "confirm");
			inv.method_5447(0, class_1799.field_8037);
			Menus.close();
			out = Host.run("tick 40");
			assertTrue(out.contains("Schnellverkauf fertig: 1 Verkaufsangebote eingestellt."), out);
		} finally {
			if (MarketSellFlow.active()) Menus.key(KEY);
			Menus.restoreMarketPrices();
			Menus.close();
			inv.method_5447(0, class_1799.field_8037);
			inv.method_5447(1, class_1799.field_8037);
		}
	}

	@Test
	void sellListAndDecimalPricesDecideWhatIsOffered() {
		Menus.marketPrices("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"price\":120}]}}");
		class_1661 inv = Host.get().client.field_1724.method_31548();
		inv.method_5447(0, new class_1799(class_1802.field_8477, 20));
		String black = DropHiderConfig.marketSellBlack;
		boolean white = DropHiderConfig.marketSellWhiteMode;
		try {
			DropHiderConfig.marketSellWhiteMode = true;
			DropHiderConfig.marketSellWhite = "";
			assertTrue(Menus.key(KEY).contains("Whitelist ist leer"));
			DropHiderConfig.marketSellWhiteMode = false;
			SellList.add("Minecraft:Diamond");
			assertTrue(Menus.key(KEY).contains("keine markt-fähigen Items"));
			SellList.remove("diamond");

			assertTrue(Menus.key(KEY).contains("[to server] /markt search DIAMOND"));
			Menus.open("Marktplatz", 6, new class_1799(class_1802.field_8477));
			Host.run("tick 15");
			Menus.open("Marktplatz", 3, Menus.item("paper", "Verkaufsangebot erstellen"));
			Host.run("tick 10");
			Menus.open("Marktplatz", 3, Menus.item("chest", "Ganzes Inventar"));
			Host.run("tick 10");
			Menus.open("Marktplatz", 3, Menus.item("paper", "Bestes Angebot -1$", "Preis: $ 70,30"),
					Menus.item("oak_sign", "Eigener Preis"));
			assertTrue(Host.run("tick 10").contains("[click] slot=1 "), "decimal price → own price sign");
			class_7743 sign = new class_7743(new String[] {"", "^^^^^^", "Preis pro Stück", ""});
			Host.get().client.method_1507(sign);
			Host.run("tick 8");
			assertEquals("71", ((SignEditAccess) sign).multimod$messages()[0], "70,30 rounded up");
			assertNull(Host.get().client.field_1755, "closing the sign sends it");
		} finally {
			if (MarketSellFlow.active()) Menus.key(KEY);
			Menus.restoreMarketPrices();
			Menus.close();
			DropHiderConfig.marketSellBlack = black;
			DropHiderConfig.marketSellWhiteMode = white;
			inv.method_5447(0, class_1799.field_8037);
		}
	}
}
