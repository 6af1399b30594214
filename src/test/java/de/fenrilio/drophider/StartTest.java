package de.fenrilio.drophider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;

/** J01: the client entrypoint boots from fabric.mod.json and answers a client command. */
class StartTest {
	@Test
	void bootsThroughFabricModJsonAndRunsACommand() {
		String out = Host.run("/timer start 5min Tee", "/timer");
		assertTrue(out.contains("[chat] MULTIMOD » Tee – 5:00"), out);
		Path game = FabricLoader.getInstance().getGameDir();
		assertTrue(Files.exists(game.resolve("config/drophider.properties")));
		assertTrue(Files.exists(game.resolve(".minecraft/multimod/multimod.db")));
	}
}
