package de.fenrilio.drophider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

/** J01: the client entrypoint boots from fabric.mod.json and answers a client command. */
class StartTest {
	@Test
	void bootsThroughFabricModJsonAndRunsACommand() {
		// Starts a five-minute timer labelled Tee, then asks for it, which prints the remaining
		// time.
		String out = Host.run("/timer start 5min Tee", "/timer");
		assertTrue(out.contains("[chat] MULTIMOD » Tee – 5:00"), out);
		Path game = FabricLoader.getInstance().getGameDir();
		assertTrue(Files.exists(game.resolve("config/drophider.properties")));
		assertTrue(Files.exists(game.resolve(".minecraft/multimod/multimod.db")));
	}

	/** Every mixin of the mod's config applies to its target (audit loads every target), as Fabric's loader applies them. */
	@Test
	void appliesEveryMixinOfTheConfig() throws Exception {
		// audit loads every target class, so all mixins are applied before the lookup below.
		MixinEnvironment.getCurrentEnvironment().audit();
		Set<String> listed = new TreeSet<>(), applied = new TreeSet<>();
		try (var in = new InputStreamReader(getClass().getResourceAsStream("/multimod.mixins.json"), StandardCharsets.UTF_8)) {
			for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("client")) listed.add(e.getAsString());
		}
		for (String mixin : listed) {
			for (IMixinInfo info : Mixins.getMixinsForClass("de.fenrilio.drophider.mixin." + mixin)) applied.add(info.getName());
		}
		// The listed count is pinned at 60, so adding or removing a mixin means updating this
		// number.
		assertEquals(60, listed.size());
		assertEquals(listed, applied);
	}
}
