/*
 * Clicks the largest drawn emerald of the clicker game 40 times, buys a villager, closes the tab
 * and checks the saved klicker.json. It then checks that the balance still grows on a client tick.
 * ClickerAccess reads the balance the game keeps while its tab is closed.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

import net.fabricmc.loader.api.FabricLoader;

/** G01: Smaragd-Klicker, an idle game that goes on with the tab closed and is kept in MM/klicker.json. */
class ClickerTest {
	@AfterEach
	void close() {
		Play.close();
	}

	@Test
	void clicksBuyAVillagerWhoKeepsProducingWithTheTabClosed() throws Exception {
		Clicker g = Play.open("klicker");
		// The big emerald is the widest drawn item whose name ends in "emerald"; it is clicked at
		// its centre.
		var big = Play.draw(g).stream().filter(e -> e.kind().equals("item") && e.text().endsWith("emerald"))
				.max((a, b) -> Integer.compare(a.x2() - a.x1(), b.x2() - b.x1())).orElseThrow();
		double before = ClickerAccess.emeralds();
		for (int i = 0; i < 40; i++) g.click((big.x1() + big.x2()) / 2.0, (big.y1() + big.y2()) / 2.0, 0);
		assertTrue(ClickerAccess.emeralds() >= before + 40, "a click on the emerald earns one");
		double rich = ClickerAccess.emeralds();
		var villager = Play.text(Play.draw(g), "Dorfbewohner"::equals);
		g.click(villager.x1() + 5, villager.y1() + 4, 0);
		// The purchase cuts the balance by more than 14, so by at least 15.
		assertTrue(ClickerAccess.emeralds() < rich - 14, "the villager cost at least 15");
		assertTrue(Play.show(g).contains("pro Sek: 0,"), Play.show(g));
		Play.close();
		Path file = FabricLoader.getInstance().getConfigDir().resolve("multimod/klicker.json");
		var saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		// The first entry of "owned" holds the number of villagers bought.
		assertTrue(saved.getAsJsonArray("owned").get(0).getAsInt() >= 1, "closing the tab saved the game");
		double closed = ClickerAccess.emeralds();
		// The 300 ms pause lets time pass, so the tick has production to credit.
		Thread.sleep(300);
		Host.run("tick");
		assertTrue(ClickerAccess.emeralds() > closed, "the villager produced during a client tick");
	}
}
