/*
 * Checks the tints of the minion grid by lore state. Sending a minion off records its return time
 * from the chat message in minions.json. Once that time has passed, a chat ping names the minion
 * and the server, and the entry is dropped from the file. The file is edited and reloaded through
 * the private loadMinions to make the return time due at once.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import de.fenrilio.drophider.Host;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

/** J69: "Deine Minions" grid colours, return time from the send-off line (MM/minions.json), "fertig" ping. */
class MinionsTest {
	/**
	 * A minion head with name, one lore line and a profile component carrying a random id.
	 */
	private static class_1799 minion(String lore) {
		class_1799 s = Menus.item("player_head", "Miner (Level 3)", lore);
		s.method_57379(class_9334.field_49617, class_9296.method_73307(new GameProfile(UUID.randomUUID(), "m")));
		return s;
	}

	@Test
	void minionGridTimersAndPing() throws Exception {
		Host.get();
		Path file = FabricLoader.getInstance().getConfigDir().resolve("multimod/minions.json");
		try {
			Host.run("menu 6 Deine Minions", "slot 0 player_head name=\"Miner (Level 3)\" lore=\"Klicke, um ihn arbeiten zu schicken\" profile=m",
					"slot 1 player_head name=\"Miner (Level 3)\" lore=\"Er ist gerade arbeiten\" profile=m",
					"slot 2 player_head name=\"Miner (Level 3)\" lore=\"Rucksack ist voll\" profile=m", "slot 3 paper name=Zurück");
			assertTrue(OpsuchtHelpers.inMinionMenu());
			// All three tints share the top byte 0x60 as alpha; only the colour part differs by
			// state.
			assertEquals(0x6039FF14, OpsuchtHelpers.minionColor(minion("Klicke, um ihn arbeiten zu schicken")), "idle: green");
			assertEquals(0x60FFE500, OpsuchtHelpers.minionColor(minion("Er ist gerade arbeiten")), "working: yellow");
			assertEquals(0x60FF1744, OpsuchtHelpers.minionColor(minion("Rucksack ist voll")), "collectable: red");
			// An item that is not a minion gets -1, meaning no tint.
			assertEquals(-1, OpsuchtHelpers.minionColor(Menus.item("paper", "Zurück")));

			Host.run("click 165 47", "screen", "click 165 47");
			// The message gives only hour and minute, so seconds are zeroed for the expected
			// value. Example: now 13:47:22 gives 15:47, sent as "15:47 Uhr"; %02d pads 9:05.
			LocalTime back = LocalTime.now().plusHours(2).withSecond(0).withNano(0);
			Host.run(String.format("recv Dein Minion wurde zum arbeiten geschickt. Er wird um %d:%02d Uhr zurück sein.",
					back.getHour(), back.getMinute()));
			String saved = Files.readString(file);
			assertTrue(saved.contains("\"name\": \"Miner\"") && saved.contains(back.toString()), saved);
			Menus.close();

			// Every returnsAt is rewritten to one minute ago, then the private loadMinions is
			// invoked so the mod sees the minion as due.
			Files.writeString(file, saved.replaceAll("\"returnsAt\": \"[^\"]+\"",
					"\"returnsAt\": \"" + LocalDateTime.now().minusMinutes(1).withNano(0) + "\""));
			Method load = OpsuchtHelpers.class.getDeclaredMethod("loadMinions");
			load.setAccessible(true);
			load.invoke(null);
			String out = Host.run("tick 400");
			// localhost in parentheses is the server the minion was sent from.
			assertTrue(out.contains("[chat] MULTIMOD » Dein Minion 'Miner' (localhost) ist fertig!"), out);
			// The entry is gone from the file after the ping, so it is reported only once.
			assertFalse(Files.readString(file).contains("Miner"), "reported once");
		} finally {
			Menus.close();
		}
	}
}
