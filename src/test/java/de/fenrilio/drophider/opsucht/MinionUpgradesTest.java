/*
 * Checks /minionupgrade with a minion name. It sends /minion, then right-clicks that minion in
 * "Deine Minions". Reading "Fertig in" from the minion's menu saves an upgrade timer to
 * minion-upgrades.json. Name completion is checked as well. Once the timer is due, the reminder
 * appears only while the server entry is opsucht.net, and only once.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.suggestion.Suggestion;

import de.fenrilio.drophider.Host;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.api.FabricLoader;

/** J70: /minionupgrade opens srv:minion and clicks the minion; upgrade timers are read and reminded on OPSUCHT. */
class MinionUpgradesTest {
	@Test
	void commandOpensTheMinionAndFinishedUpgradeIsReminded() throws Exception {
		Host.get();
		try {
			assertTrue(Host.run("/minionupgrade holzsammler").contains("[to server] /minion"));
			// The minion is found by its name without the "(Level 2)" suffix and gets a right
			// click, button 1.
			assertTrue(Host.run("menu 6 Deine Minions", "slot 0 paper name=Info", "slot 1 player_head name=\"Holzsammler (Level 2)\" profile=m", "tick")
					.contains("[click] slot=1 button=1 action=PICKUP"), "right click on the named minion");
			// The lore "Fertig in: 1 Sekunde" sets a finish time one second ahead, saved with
			// notified false.
			Host.run("menu 6 Minion » Holzsammler", "slot 0 clock name=\"Wird verbessert\" lore=\"Fertig in: 1 Sekunde\"", "tick 10", "close");
			String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/minion-upgrades.json"));
			assertTrue(saved.contains("\"name\": \"Holzsammler\"") && saved.contains("\"notified\": false"), saved);

			var d = ClientCommandInternals.getActiveDispatcher();
			var s = d.getCompletionSuggestions(d.parse("minionupgrade Ho", (FabricClientCommandSource) null)).get();
			// "Holzfäller" comes from outside this test, so suggestions are not only the names
			// saved here.
			assertEquals(List.of("Holzfäller", "Holzsammler"), s.getList().stream().map(Suggestion::getText).toList());

			// Sleeps past the one-second finish time.
			Thread.sleep(1100);
			// The current server entry is not yet the expected address here, so no reminder
			// appears.
			assertTrue(!Host.run("tick 20").contains("Holzsammler"), "only on OPSUCHT");
			Menus.onServer("opsucht.net", () -> {
				String out = Host.run("tick 20");
				assertTrue(out.contains("[chat] MULTIMOD » Upgrade von Holzsammler ist fertig – nächstes Upgrade möglich: [Upgrade-Menü]"), out);
				// After the first reminder, further ticks stay silent.
				assertTrue(!Host.run("tick 20").contains("Holzsammler"), "reminded once");
			});
		} finally {
			Menus.close();
		}
	}
}
