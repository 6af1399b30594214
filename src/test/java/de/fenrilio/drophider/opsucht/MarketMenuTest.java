package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_471;
import net.minecraft.class_476;

/** J61: the own /markt screen replaces "Marktplatz": search with suggestions and history, categories, amounts. */
class MarketMenuTest {
	private static class_1799[] menu() {
		class_1799[] s = new class_1799[54];
		Arrays.fill(s, class_1799.field_8037);
		s[0] = Menus.item("cobblestone", "Erze");
		s[9] = Menus.item("oak_planks", "Holz");
		s[1] = Menus.item("diamond", null);
		s[49] = Menus.item("book", "Deine Aufträge");
		return s;
	}

	@Test
	void marketIsReplacedAndSearchesWithSuggestionsAndCategories() {
		Menus.marketPrices("{\"Erze\":{\"DIAMOND\":[{\"orderSide\":\"SELL\",\"price\":120.5}]}}");
		String history = DropHiderConfig.marketHistory;
		try {
			Menus.open("Marktplatz", 6, menu());
			String out = Host.run("tick", "tick", "screen", "click 140 17", "type diam", "screen", "press ENTER");
			assertTrue(out.contains("[screen] MarketScreen \"Marktplatz\""), out);
			assertTrue(out.contains("\"Markt durchsuchen …\""), out);
			assertTrue(out.contains("\"120,50$\""), "suggestion with its market price: " + out);
			assertTrue(out.contains("[to server] /markt search DIAMOND"), out);
			assertTrue(DropHiderConfig.marketHistory.startsWith("DIAMOND"), DropHiderConfig.marketHistory);
			out = Host.run("click 39 79");
			assertTrue(out.contains("[click] slot=9 button=0 action=PICKUP"), "category Holz: " + out);
		} finally {
			Menus.close();
			DropHiderConfig.marketHistory = history;
			Menus.restoreMarketPrices();
		}
	}

	@Test
	void ownAmountGoesIntoTheServersAnvilAndIsConfirmed() {
		class_310 mc = Host.get().client;
		Menus.open("Marktplatz", 6, menu());
		Host.run("tick", "tick", "tick");
		class_1799[] buy = new class_1799[54];
		Arrays.fill(buy, class_1799.field_8037);
		buy[1] = Menus.item("diamond", "Diamant");
		buy[2] = new class_1799(class_1802.field_8477, 16);
		buy[3] = Menus.item("chest", "Eigene Menge");
		Menus.open("Marktplatz", 6, buy);
		String out = Host.run("tick", "screen", "click 300 152", "type 1k", "press ENTER");
		assertTrue(out.contains("\"Eigene Menge\""), out);
		assertTrue(out.contains("[click] slot=3 button=0 action=PICKUP"), out);
		try {
			class_1706 anvil = new class_1706(8, mc.field_1724.method_31548());
			mc.field_1724.field_7512 = anvil;
			mc.method_1507(new class_471(anvil, mc.field_1724.method_31548(), class_2561.method_43470("Menge")));
			out = Host.run("tick 5");
			assertTrue(out.contains("[packet] RenameItem name=1000"), out);
			anvil.method_7611(2).method_7673(Menus.item("paper", "1.000 Stück"));
			out = Host.run("tick 3");
			assertEquals(1, out.split("\\[click\\] slot=2 button=0 action=PICKUP", -1).length - 1, out);
		} finally {
			Menus.close();
		}
	}

	@Test
	void amountAskedForInChatIsSentOnce() {
		Host.get();
		AmountFlow.start("64");
		String out = Host.run("recv Gib die gewünschte Menge im Chat ein:", "recv Gib die gewünschte Menge im Chat ein:");
		assertEquals(1, out.split("\\[to server\\] 64\n", -1).length - 1, out);
		assertEquals("64", AmountFlow.lastAmount());
		assertTrue(AmountFlow.status().startsWith("Menge im Chat gesendet: 64"), AmountFlow.status());
	}
}
