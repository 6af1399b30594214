/*
 * Queues work that has to survive a quit (tool stats, a chest highlight, a received chat line),
 * then quits through the host. After the quit the database must be closed, highlights gone and the
 * WAL file empty or removed. The database is then reopened and the player joins again, so later
 * tests have a running game. Only then are the chat log tail and the stored tool stats read back.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chatlog.ChatLogManager;
import de.fenrilio.drophider.chesttracker.ChestHighlight;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.tooltracker.ToolStatsManager;
import net.minecraft.class_2338;

/** J02: quitting flushes pending tool stats and the chat log's disconnect row (once), folds the WAL and closes the database; disconnect clears highlights. */
class ShutdownTest {
	@Test
	void quitFlushesThenClosesTheDatabaseAndDisconnectClearsHighlights() throws Exception {
		Ui.join();
		ToolStatsManager.addBlock("test:j02", "J02", "minecraft:stone", 3);
		ChestHighlight.set("minecraft:stone", "Stein", "minecraft:overworld", List.of(new class_2338(1, 2, 3)));
		// A last chat line just before quitting, so the disconnect row has to come right after it.
		Host.run("recv Bis gleich");
		// The id of the first listed session is read now, because the database is closed after the
		// quit.
		long session = ChatLogManager.listSessions().get(0).id();
		assertTrue(Host.run("quit").contains("[host] bye"));
		assertFalse(Database.isAvailable());
		assertFalse(ChestHighlight.isActive());
		var wal = Database.file().resolveSibling("multimod.db-wal");
		assertTrue(!Files.exists(wal) || Files.size(wal) == 0, "WAL folded into multimod.db");
		// back in the game for the other tests: reopen and join again
		Database.init();
		List<String> tail = ChatLogManager.load(session).stream()
				.map(e -> e.message() == null ? e.event() : e.message().getString()).toList();
		// Slicing from the last "Bis gleich" means exactly one disconnect row may follow it; a
		// second flush of that row would make the check fail.
		assertEquals(List.of("Bis gleich", "disconnect"), tail.subList(tail.lastIndexOf("Bis gleich"), tail.size()));
		Ui.join();
		// Must be the 3 blocks added above. The query also deletes the test rows from both stats
		// tables, so a rerun starts from zero.
		assertEquals(3L, Database.query(c -> {
			try (var st = c.createStatement(); var rs = st.executeQuery(
					"SELECT blocks_mined FROM tool_stats WHERE tool_key = 'test:j02'")) {
				// A missing row gives 0, which also fails the check.
				long n = rs.next() ? rs.getLong(1) : 0;
				st.execute("DELETE FROM tool_stats WHERE tool_key = 'test:j02'");
				st.execute("DELETE FROM tool_block_stats WHERE tool_key = 'test:j02'");
				return n;
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}, -1L));
	}
}
