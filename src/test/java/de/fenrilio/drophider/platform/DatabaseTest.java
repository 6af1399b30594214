/*
 * Checks where the mod's SQLite database lives and how it takes over older data. World keys gain
 * the sub-server parsed from the sidebar, old chat log files are imported and then deleted, and a
 * database found in the game folder is copied to the home location with its item table rebuilt.
 * The tests reach the database only through Database.query and Database.execute. The last test
 * changes user.home, so it shuts the database down before the change and runs init again
 * afterwards, leaving later tests with the normal file.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.storage.LegacyMigrator;
import de.fenrilio.drophider.storage.WorldKey;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_638;

/** J21: one SQLite file under .minecraft/multimod, world keys with the sub-server, old chat logs and old databases taken over (old items keyed by their item id). */
class DatabaseTest {
	/** One SQL query on the database thread; the first column of each row, joined by '|'. */
	private static String sql(String query) {
		// Any SQLException is rethrown unchecked, so a bad query fails the test.
		return Database.query(c -> {
			try (var st = c.createStatement(); var rs = st.executeQuery(query)) {
				StringBuilder out = new StringBuilder();
				while (rs.next()) out.append(out.length() > 0 ? "|" : "").append(rs.getString(1));
				return out.toString();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}, "no database");
	}

	@Test
	void databaseLivesInDotMinecraftAndWorldKeysCarryTheSubServerFromTheSidebar() {
		var mc = Ui.mc();
		// The path is built from the user.home property, so changing that property, as the third
		// test does, moves the file.
		assertEquals(Path.of(System.getProperty("user.home"), ".minecraft", "multimod", "multimod.db"), Database.file());
		class_638 world = mc.field_1687;
		try {
			// A fresh class_638 replaces field_1687 so the world key is worked out anew. The
			// original is put back in finally, so other tests keep it.
			mc.field_1687 = new class_638(mc.method_1562(), world.method_27983());
			// The sidebar line » Farmwelt 2 « must turn into FARMWELT2: the marks and the space
			// are dropped and the letters upper-cased.
			Host.run("sidebar Server:|» Farmwelt 2 «|Spieler: 12");
			WorldKey key = WorldKey.current(mc);
			assertEquals("srv:localhost/FARMWELT2", key.key());
			assertEquals("localhost [FARMWELT2]", key.label());
			assertEquals("FARMWELT2", key.getSubServerName());
		} finally {
			mc.field_1687 = world;
		}
		// Once the original world is back, the key has no sub-server part.
		assertEquals("srv:localhost", WorldKey.current(mc).key());
	}

	@Test
	void legacyChatLogsMoveIntoTheDatabaseAndFilesWithoutHeaderStay() throws Exception {
		Ui.mc();
		Path dir = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("drophider-chatlogs"));
		// This file has a header line and one unreadable line. The header's key and label become
		// the session, and the broken line is skipped.
		Path ok = Files.writeString(dir.resolve("a.jsonl"), """
				{"type":"header","key":"srv:legacy.example","label":"Alt","started":1000}
				{"type":"msg","t":1500,"m":"Hallo"}
				{kaputt
				{"type":"event","t":1200,"e":"disconnect"}
				""");
		// This file has no header, so it cannot be placed in a session and must stay on disk.
		Path bad = Files.writeString(dir.resolve("b.jsonl"), "{\"type\":\"msg\",\"m\":\"ohne Kopf\"}\n");
		LegacyMigrator.migrateChatLogsIfNeeded();
		assertEquals("Alt", sql("SELECT label FROM chat_sessions WHERE world_key = 'srv:legacy.example'"));
		// last_active is 1500, the largest t in the file. The msg at 1500 beats the event at 1200,
		// and the header's started value of 1000 is not used.
		assertEquals("1500", sql("SELECT last_active FROM chat_sessions WHERE world_key = 'srv:legacy.example'"));
		// Entries keep file order, msg before event, even though the event's time is earlier.
		assertEquals("msg|event", sql("SELECT e.type FROM chat_entries e JOIN chat_sessions s ON s.id = e.session_id"
				+ " WHERE s.world_key = 'srv:legacy.example' ORDER BY e.id"));
		assertFalse(Files.exists(ok));
		assertTrue(Files.exists(bad));
		sql("SELECT 1");
		// The imported session is deleted here and the kept file and folder removed below, so a
		// rerun starts clean.
		Database.execute(c -> {
			try (var st = c.createStatement()) {
				st.execute("DELETE FROM chat_sessions WHERE world_key = 'srv:legacy.example'");
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		});
		Files.delete(bad);
		Files.delete(dir);
	}

	@Test
	void anOldDatabaseInTheGameFolderIsCopiedOverAndItsBrokenItemTableRepaired() throws Exception {
		Ui.mc();
		Path game = FabricLoader.getInstance().getGameDir();
		Path legacy = Files.createDirectories(game.resolve("multimod"));
		// Builds an old-format database with an nbt column and no group_key column, holding one
		// stack of five stone in container 1.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + legacy.resolve("multimod.db"));
				var st = c.createStatement()) {
			st.execute("CREATE TABLE containers (id INTEGER PRIMARY KEY, world_key TEXT NOT NULL, dimension TEXT NOT NULL,"
					+ " x INTEGER NOT NULL, y INTEGER NOT NULL, z INTEGER NOT NULL, label TEXT NOT NULL, last_seen INTEGER NOT NULL)");
			st.execute("INSERT INTO containers VALUES (1, 'srv:alt', 'minecraft:overworld', 0, 64, 0, 'Kiste', 0)");
			st.execute("CREATE TABLE container_items (container_id INTEGER NOT NULL, slot INTEGER NOT NULL,"
					+ " item_id TEXT NOT NULL, display_name TEXT, count INTEGER NOT NULL, nbt TEXT NOT NULL)");
			st.execute("INSERT INTO container_items VALUES (1, 0, 'minecraft:stone', NULL, 5, '{}')");
		}
		String home = System.getProperty("user.home");
		Path newHome = game.resolve("home-j21");
		// Shuts down first, so the init below opens a database under the new home.
		Database.shutdown();
		System.setProperty("user.home", newHome.toString());
		try {
			// init finds no database under the new home and takes over the one in the game folder.
			Database.init();
			assertEquals(newHome.resolve(".minecraft/multimod/multimod.db"), Database.file());
			assertTrue(Files.exists(legacy.resolve("multimod.db")), "the old file stays as a backup");
			// The NULL display_name of the old row is filled with its item id.
			assertEquals("minecraft:stone", sql("SELECT display_name FROM container_items WHERE count = 5"));
			// group_key is a new column; old rows get their item id as the group.
			assertEquals("minecraft:stone", sql("SELECT group_key FROM container_items WHERE count = 5"), "old rows group by item id");
			// Listing the table's columns shows that the rebuild dropped the nbt column.
			assertFalse(sql("SELECT name FROM pragma_table_info('container_items')").contains("nbt"));
		} finally {
			// Restores the real home and database even when an assertion failed.
			Database.shutdown();
			System.setProperty("user.home", home);
			Database.init();
		}
		Function<Path, Stream<Path>> walk = p -> {
			try {
				// Reverse order lists children before their folders, so each folder is already
				// empty when it is deleted. A failed walk yields nothing to delete.
				return Files.walk(p).sorted(Comparator.reverseOrder());
			} catch (java.io.IOException e) {
				return Stream.empty();
			}
		};
		Stream.concat(walk.apply(legacy), walk.apply(newHome)).forEach(p -> p.toFile().delete());
		// Confirms that init after the restore points at the real home again.
		assertEquals(Path.of(home, ".minecraft", "multimod", "multimod.db"), Database.file());
	}
}
