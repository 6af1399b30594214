package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;

import de.fenrilio.drophider.Host;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

/** J70: /minionupgrade opens srv:minion and clicks the minion; upgrade timers are read and reminded on OPSUCHT. */
class MinionUpgradesTest {
	@Test
	void commandOpensTheMinionAndFinishedUpgradeIsReminded() throws Exception {
		Host.get();
		class_1799 miner = Menus.item("player_head", "Holzsammler (Level 2)");
		miner.method_57379(class_9334.field_49617, class_9296.method_73307(new GameProfile(UUID.randomUUID(), "m")));
		try {
			assertTrue(Host.run("/minionupgrade holzsammler").contains("[to server] /minion"));
			Menus.open("Deine Minions", 6, Menus.item("paper", "Info"), miner);
			assertTrue(Host.run("tick").contains("[click] slot=1 button=1 action=PICKUP"), "right click on the named minion");
			Menus.open("Minion » Holzsammler", 6, Menus.item("clock", "Wird verbessert", "Fertig in: 1 Sekunde"));
			Host.run("tick 10");
			Menus.close();
			String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/minion-upgrades.json"));
			assertTrue(saved.contains("\"name\": \"Holzsammler\"") && saved.contains("\"notified\": false"), saved);

			var d = ClientCommandInternals.getActiveDispatcher();
			var s = d.getCompletionSuggestions(d.parse("minionupgrade Ho", (FabricClientCommandSource) null)).get();
			assertEquals(List.of("Holzfäller", "Holzsammler"), s.getList().stream().map(Suggestion::getText).toList());

			Thread.sleep(1100);
			assertTrue(!Host.run("tick 20").contains("Holzsammler"), "only on OPSUCHT");
			Menus.onServer("opsucht.net", () -> {
				String out = Host.run("tick 20");
				assertTrue(out.contains("[chat] MULTIMOD » Upgrade von Holzsammler ist fertig – nächstes Upgrade möglich: [Upgrade-Menü]"), out);
				assertTrue(!Host.run("tick 20").contains("Holzsammler"), "reminded once");
			});
		} finally {
			Menus.close();
		}
	}
}
