/*
 * Tests the merchant rates from a served U7 reply. The /shardkurs command fetches and prints them,
 * the tooltip adds a shard value line, and the Info HUD shows them when it is enabled. The test
 * serves two rates, runs the command until the table appears, checks the tooltip and the HUD, and
 * then removes the reply and the cached rates.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.ahprice.ShardRates;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** J49: merchant rates as served (U7): /shardkurs fetches them and prints the table; tooltip line, Info HUD lines. */
class ShardRatesTest {
	@AfterEach
	void leavePricesAsFound() throws Exception {
		Feed.reset();
	}

	@Test
	void ratesShowInChatTooltipAndHud() throws Exception {
		Feed.prices();
		// The HUD setting is saved and restored, because the test turns it on.
		boolean hud = DropHiderConfig.shardHud;
		// The diamond rate is 3 against a base of 2.5. The coin's source is a text component
		// matched by name, and it has no base.
		Feed.serve("merchant/rates", ("[{\"source\":\"minecraft:diamond\",\"exchangeRate\":3,\"base\":2.5,\"target\":\"opshards\"},"
				+ "{\"source\":\"[{text:\\\"Goldmünze\\\",color:\\\"yellow\\\"}]\",\"exchangeRate\":1500,\"target\":\"redcoins\"}]").getBytes(StandardCharsets.UTF_8));
		try {
			String chat = "";
			// Runs the command every 100 ms for up to 10 s, because the first runs may come before
			// the fetch has finished.
			for (long end = System.currentTimeMillis() + 10_000; !chat.contains("Shard-Kurse\n") && System.currentTimeMillis() < end; Thread.sleep(100))
				chat = Host.run("/shardkurs");
			// 3 against 2.5 is +20 %; the coin without a base shows +0,00 %.
			assertTrue(chat.contains("[chat] Shard-Kurse\n[chat]  • Goldmünze: 1.500 RedCoins  ▲ +0,00 %\n[chat]  • item.minecraft.diamond: 3  ▲ +20,00 %"), chat);
			// one hovered item of a stack of 12; the custom item is found by its name
			assertTrue(Feed.tooltip(new class_1799(class_1802.field_8477, 12), false).contains("Shardwert: 3 Shards · ×12 = 36 ▲ +20,0 %"));
			assertTrue(Feed.tooltip(Feed.named(new class_1799(class_1802.field_8695), "§eGoldmünze"), false).contains("Shardwert: 1.500 RedCoins"));
			DropHiderConfig.shardHud = true;
			Thread.sleep(250); // the Info HUD rebuilds its lines at most every 200 ms
			String hudOut = Host.run("hud");
			assertTrue(hudOut.contains("\"Shard-Kurse\"") && hudOut.contains("\"3 ▲+20,0%\""), hudOut);
		} finally {
			Feed.serve("merchant/rates", null);
			// Clears the loaded rates, so no other test sees them.
			Feed.set(ShardRates.class, "rates", List.of());
			DropHiderConfig.shardHud = hud;
		}
	}
}
