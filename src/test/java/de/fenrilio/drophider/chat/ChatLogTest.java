/*
 * Drives chat through the test host and the client receive events, then reads the stored lines
 * back through ChatLogManager and the chat-log tab. Every read of the database comes after
 * Gui.flushDb, so queued writes have landed before they are checked. The tests share one database
 * and build on each other's rows. The rejoin test takes the first listed session with get(0), so a
 * session must already exist, and the filter test adds its lines to that session.
 */
package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chatlog.ChatLogManager;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2556;
import net.minecraft.class_2561;

/** J119: incoming chat lines (game and player chat, not the action bar) are logged per world session, shown in ChatLogsTab and exported as HTML. */
class ChatLogTest {
	@Test
	void incomingLinesAreLoggedShownAndExported() throws Exception {
		// Empties the write queue first, so rows left by earlier work are stored before the new
		// lines arrive.
		Gui.flushDb();
		Host.run("recv Alex » Hallo <b>Welt</b>");
		// The second argument true sends this through the game event as an overlay (action-bar)
		// message, which must not end up in the log.
		ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470("Leiste 42"), true);
		// Player chat arrives with null for the signed message and the sender, so logging must
		// work from the text alone.
		ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(class_2561.method_43470("<Bob> hey"), null, null,
				new class_2556.class_7602(), Instant.now());
		Gui.flushDb();
		// The test treats the first listed session as the one the lines were just written to.
		ChatLogManager.SessionInfo s = ChatLogManager.listSessions().get(0);
		assertEquals("srv:localhost", s.worldKey());
		// Only message rows are kept here; event rows are left out by texts.
		List<String> lines = texts(s.id());
		assertTrue(lines.containsAll(List.of("Alex » Hallo <b>Welt</b>", "<Bob> hey")), lines.toString());
		assertFalse(lines.contains("Leiste 42"), "action bar is not chat");

		// The tab's printout is searched for the row that contains " Nachr.", and the click on its
		// coordinates opens that session's lines.
		String out = Gui.open(Category.CHATLOGS);
		out = Host.run("click " + Gui.at(out, " Nachr."), "screen");
		// The shown line keeps the tags as literal text, right after the ']' that ends the row's
		// prefix.
		assertTrue(out.contains("] Alex » Hallo <b>Welt</b>\""), out);
		out = Gui.click("HTML-Export");
		// The export prints its file as "[open] <path>"; the 7 skips exactly "[open] " so the rest
		// is the path.
		Path html = Path.of(out.substring(out.indexOf("[open] ") + 7).strip());
		// In the HTML the chat text's angle brackets are escaped as entities, so chat text cannot
		// add markup to the page.
		assertTrue(Files.readString(html).contains(" » Hallo &lt;b&gt;Welt&lt;/b&gt;</span>"));
		Gui.close();
	}

	/** A rejoin within the window resumes the session with a disconnect and a reconnect row. */
	@Test
	void rejoinResumesTheSession() throws Exception {
		Gui.flushDb();
		// Remembers the current session, then leaves and joins again at once; the flush stores
		// both event rows before they are read.
		long id = ChatLogManager.listSessions().get(0).id();
		ChatLogManager.onDisconnect();
		ChatLogManager.onJoin(Gui.mc());
		Gui.flushDb();
		// The same id after the rejoin shows that no new session was opened.
		assertEquals(id, ChatLogManager.listSessions().get(0).id());
		// Rows with a null message are events; the last two must be the disconnect and reconnect
		// just caused.
		List<String> events = ChatLogManager.load(id).stream().filter(e -> e.message() == null).map(e -> e.event()).toList();
		assertEquals(List.of("disconnect", "reconnect"), events.subList(events.size() - 2, events.size()));
	}

	/** Issue 12: "Nur Filter-Treffer" shows only the lines the money filters match; the filters are edited beside it. */
	@Test
	void filterSwitchShowsMoneyLinesAndTheFiltersAreEditable() throws Exception {
		// One line matches the default money filters and one does not.
		Host.run("recv Du hast 500$ erhalten.", "recv Bob » Tschau");
		Gui.flushDb();
		Host.run("click " + Gui.at(Gui.open(Category.CHATLOGS), " Nachr."));
		try {
			// Switches the view to filter matches only; the finally block clicks it again to
			// switch it back.
			Gui.click("Nur Filter-Treffer");
			String out = Host.run("screen");
			assertTrue(out.contains("] Du hast 500$ erhalten.\"") && !out.contains("Bob » Tschau"), out);
			Gui.click("Filter");
			// CTRL+A selects the filter field's text, so the typed word replaces it; the config
			// field and the shown lines follow the edit without another click.
			out = Host.run("press CTRL+A", "type Tschau", "screen");
			assertEquals("Tschau", DropHiderConfig.moneyFilters);
			assertTrue(out.contains("] Bob » Tschau\"") && !out.contains("500$ erhalten"), out);
		} finally {
			// Restores the switch, the filters and the screen even when an assertion fails,
			// because later tests read the same shared state.
			Gui.click("Nur Filter-Treffer");
			DropHiderConfig.moneyFilters = MoneyChat.DEFAULT_FILTERS;
			Gui.close();
		}
	}

	/**
	 * The text of every message row of a session, in load order, without the event rows whose
	 * message is null.
	 */
	private static List<String> texts(long session) {
		return ChatLogManager.load(session).stream().filter(e -> e.message() != null).map(e -> e.message().getString()).toList();
	}
}
