/*
 * Drives the chat filter through text commands on the shared host and reads the printed chat lines
 * to see which incoming messages get through. Each test undoes its blocks afterwards, because the
 * host and its settings are shared by every test.
 */
package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.ChatBlockTab;
import de.fenrilio.drophider.storage.WorldKey;

import net.minecraft.class_642;
import net.minecraft.class_8646;

/** J115: chat filter for blocked players and words, with the nickname of a blocked player learnt via /realname. */
class ChatBlockTest {
	@Test
	void blockedPlayersAndWordsAreFilteredOut() {
		String out = Host.run("/multimod chatblock user Steve", "/multimod chatblock word spam",
				"recv [VIP] Steve » hallo", "recv Alex » so ein spam hier", "recv Alex » spammer sind okay", "/multimod chatblock list");
		assertTrue(out.contains("[chat] MULTIMOD » Spieler blockiert: Steve"), out);
		assertFalse(out.contains("[chat] [VIP] Steve » hallo"), out);
		assertFalse(out.contains("[chat] Alex » so ein spam"), out);
		// "spammer" gets through while "spam" is blocked, so words match only as whole words.
		assertTrue(out.contains("[chat] Alex » spammer sind okay"), "whole words only: " + out);
		assertTrue(out.contains("[chat] MULTIMOD » Spieler: Steve"), out);
		// Repeating the commands with other letter case removes the entries again, so the toggle
		// ignores case; the bare command opens the tab on the next tick.
		out = Host.run("/multimod chatblock user steve", "/multimod chatblock word SPAM", "recv [VIP] Steve » hallo", "/multimod chatblock", "tick");
		assertTrue(out.contains("[chat] [VIP] Steve » hallo"), out);
		assertTrue(Gui.mc().field_1755 instanceof ChatBlockTab);
		Gui.close();
	}

	/** A blocked word that is a player's name in the tab list does not hide a line mentioning that player. */
	@Test
	void namesInTheTabListAreNotBlockedWords() {
		// The entry is removed and the word unblocked in finally, so later tests see neither.
		var entry = Gui.mc().method_1562().addPlayerListEntry(new GameProfile(java.util.UUID.randomUUID(), "Bob"), null, 0);
		try {
			String out = Host.run("/multimod chatblock word bob", "recv Alex » frag Bob");
			assertTrue(out.contains("[chat] Alex » frag Bob"), out);
		} finally {
			Gui.mc().method_1562().removePlayerListEntry(entry.method_2966().id());
			Host.run("/multimod chatblock word bob");
		}
	}

	/** On an OPSUCHT city build the mod asks /realname for a blocked player, hides the answer and then blocks the nick too. */
	@Test
	void nicknameOfABlockedPlayerIsLearnt() throws Exception {
		class_642 server = Gui.mc().method_1558();
		var board = Gui.mc().field_1687.method_8428();
		// The server entry and the sidebar line set up the city-build case that the test's doc
		// comment names.
		Gui.mc().setCurrentServerEntry(new class_642("OPSUCHT", "mc.opsucht.net"));
		Host.run("sidebar Server:|CB3");
		try {
			Thread.sleep(1100); // the sub-server is read at most once a second
			String out = Host.run("/multimod chatblock user Steve", "tick");
			assertTrue(out.contains("[to server] /realname Steve"), out);
			// The nick answer is hidden and the nick's line is blocked, while a name that only
			// contains the nick gets through, so nicks match whole names.
			out = Host.run("recv OPSUCHT » Steve ist als ~Kevin genickt", "recv [VIP] Kevin » hallo", "recv Jokevin » hallo");
			assertFalse(out.contains("[chat] OPSUCHT » Steve"), "the answer is hidden: " + out);
			assertFalse(out.contains("[chat] [VIP] Kevin » hallo"), out);
			assertTrue(out.contains("[chat] Jokevin » hallo"), out);
		} finally {
			Host.run("/multimod chatblock user Steve");
			// Besides undoing the block, the learnt nick list is wiped from the config and the
			// sidebar slot and server entry are restored.
			DropHiderConfig.chatBlockNicks = "";
			board.setObjectiveSlot(class_8646.field_45157, null);
			Gui.mc().setCurrentServerEntry(server);
			// WorldKey's private cachedLevel is reset by reflection, so the value cached during
			// this test does not reach later tests.
			Field level = WorldKey.class.getDeclaredField("cachedLevel");
			level.setAccessible(true);
			level.set(null, null);
		}
	}
}
