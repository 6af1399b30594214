/*
 * Opens a single SQLite database file, multimod.db, in the first candidate directory that is
 * outside the temp directory, writable and openable, and creates or upgrades the schema on each
 * open. init() walks the candidates in order: .minecraft/multimod, then ~/.multimod, then the game
 * directory's multimod folder. Before opening, it copies an older database from the game directory
 * when the target has none. The chosen directory and the connection live in static volatile
 * fields. Afterwards, query() does blocking reads and execute() queues writes; both run on one
 * daemon thread and lock on the class, so statements never overlap. shutdown() drains that queue,
 * checkpoints the WAL and closes the connection.
 */
package de.fenrilio.drophider.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zentrale SQLite-Verbindung fuer alle Daten-Stores (Chat, Kisteninhalte, ...).
 *
 * <p>Es wird genau eine Datei {@code multimod.db} gefuehrt. Alle Zugriffe laufen
 * ueber einen Einzel-Thread-Executor (Schreiben asynchron, Lesen blockierend
 * aber vom aufrufenden Thread getrennt).
 */
public final class Database {
    private static final Logger LOGGER = LoggerFactory.getLogger("drophider");
    /**
     * The single worker thread runs every queued read and write in submission order. It is a
     * daemon, so a pending task does not keep the JVM alive at exit.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Multimod-DB");
        t.setDaemon(true);
        return t;
    });

    /**
     * Null until open() succeeds, and null again after a failed open or shutdown(). isAvailable(),
     * query(), execute() and shutdown() check it to decide whether the database can be used.
     */
    private static volatile Connection connection;
    /**
     * Holds the exception class and message of the latest failed open(). A successful open resets
     * it to null.
     */
    private static volatile String lastError;
    /**
     * Set only once init() has opened a directory; until then directory() falls back to the first
     * candidate.
     */
    private static volatile Path resolved;

    private Database() {
    }

    /** Fehlertext der letzten fehlgeschlagenen Oeffnung (fuer die Diagnose), sonst null. */
    public static String lastError() {
        return lastError;
    }

    /** Der Ordner, in dem die Datenbank tatsaechlich liegt (nach init()). */
    public static Path directory() {
        Path dir = resolved;
        // Before a successful init() this answers with the .minecraft/multimod candidate, which
        // may not be where the database ends up.
        return dir != null ? dir : candidateDirs().get(0);
    }

    /** Der Dateipfad der aktuellen Datenbank. */
    public static Path file() {
        return directory().resolve("multimod.db");
    }

    /**
     * Das echte .minecraft-Verzeichnis. Nutzt APPDATA auf Windows, sonst den
     * ueblichen Pfad im Benutzerordner.
     */
    public static Path minecraftHome() {
        // os.name is lowercased with Locale.ROOT so the checks do not depend on the default
        // locale; for example, "Mac OS X" becomes "mac os x" and matches "mac". An unknown or
        // missing name falls through to ~/.minecraft.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String home = System.getProperty("user.home", ".");
        if (os.contains("win")) {
            String appData = System.getenv("APPDATA");
            // A blank APPDATA is treated like an unset one and replaced by the Roaming path under
            // the user home.
            if (appData != null && !appData.isBlank()) {
                return Path.of(appData, ".minecraft");
            }
            return Path.of(home, "AppData", "Roaming", ".minecraft");
        }
        if (os.contains("mac")) {
            return Path.of(home, "Library", "Application Support", "minecraft");
        }
        return Path.of(home, ".minecraft");
    }

    /** Alter Speicherort im Spielverzeichnis fuer einmalige Migration. */
    private static Path legacyDirectory() {
        return FabricLoader.getInstance().getGameDir().resolve("multimod");
    }

    /**
     * Pruefenswerter Speicherort-Fallback-Kette. Erster Treffer, in dem Oeffnen klappt,
     * gewinnt. Zuerst das echte .minecraft, dahinter ein Ort im Benutzerordner,
     * zuletzt das alte Spielverzeichnis.
     */
    private static List<Path> candidateDirs() {
        List<Path> dirs = new ArrayList<>();
        dirs.add(minecraftHome().resolve("multimod"));
        dirs.add(Path.of(System.getProperty("user.home", "."), ".multimod"));
        dirs.add(legacyDirectory());
        return dirs;
    }

    /** Liegt der Pfad im OS-Temp-Verzeichnis? (dort darf nichts dauerhaft liegen) */
    private static boolean isTemporary(Path path) {
        try {
            String tmp = System.getProperty("java.io.tmpdir");
            if (tmp == null || tmp.isBlank()) {
                return false;
            }
            // Both paths are made absolute and normalised so that relative or ".." forms compare
            // correctly. Path.startsWith compares whole name elements, so /tmpfoo does not count
            // as being inside /tmp.
            return path.toAbsolutePath().normalize().startsWith(Path.of(tmp).toAbsolutePath().normalize());
        } catch (RuntimeException e) {
            // Any failure while resolving the paths counts as not temporary, leaving the decision
            // to the writability probe.
            return false;
        }
    }

    /** Ist der Ordner anlegbar und beschreibbar (Probe-Datei)? */
    private static boolean isWritable(Path dir) {
        try {
            // Creates the directories, then writes and deletes a probe file, so a candidate counts
            // only if a real write succeeds. Any I/O or runtime failure rejects it.
            Files.createDirectories(dir);
            Path probe = dir.resolve(".write-test");
            Files.writeString(probe, "ok");
            Files.deleteIfExists(probe);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Uebernimmt die Datenbank vom alten Speicherort (Spielverzeichnis/multimod) an
     * den neuen. Kopiert die Datei plus evtl. WAL/SHM-Begleiter und loescht NICHTS;
     * der alte Ordner bleibt als Backup stehen. Nur wenn am Ziel noch keine DB liegt.
     */
    private static void migrateLegacy(Path target) {
        try {
            Path legacy = legacyDirectory();
            // When the legacy directory is itself the target, the file would be copied onto
            // itself, so this step is skipped.
            if (legacy.toAbsolutePath().normalize().equals(target.toAbsolutePath().normalize())) {
                return;
            }
            Path oldDb = legacy.resolve("multimod.db");
            Path newDb = target.resolve("multimod.db");
            // Copies only when an old database file exists and the target has none, so an existing
            // database at the target is never overwritten.
            if (!Files.isRegularFile(oldDb) || Files.exists(newDb)) {
                return;
            }
            // The empty suffix is the main file; -wal and -shm are SQLite's write-ahead log and
            // shared-memory files, copied along so WAL content not yet written back is kept.
            // Without REPLACE_EXISTING, an existing side file at the target makes Files.copy
            // throw, which ends the copy through the warning below.
            for (String suffix : new String[]{"", "-wal", "-shm"}) {
                Path from = legacy.resolve("multimod.db" + suffix);
                if (Files.isRegularFile(from)) {
                    Files.copy(from, target.resolve("multimod.db" + suffix), StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
            LOGGER.info("Bestehende Datenbank von {} nach {} \u00fcbernommen", oldDb.toAbsolutePath(), newDb.toAbsolutePath());
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Alte Datenbank konnte nicht \u00fcbernommen werden", e);
        }
    }

    /** Oeffnet die Datenbank und legt die Tabellen an. Idempotent. */
    public static synchronized void init() {
        // Returns early once a connection exists, so repeated calls keep the first directory.
        // Being synchronized stops two threads from opening two connections.
        if (connection != null) {
            return;
        }
        // Fallback-Kette: Standard zuerst, dann Benutzerordner, zuletzt der alte
        // Ort. Temp-Verzeichnisse scheiden aus.
        for (Path dir : candidateDirs()) {
            if (isTemporary(dir)) {
                LOGGER.warn("Ordner {} liegt im Temp-Verzeichnis und wird \u00fcbersprungen", dir.toAbsolutePath());
                continue;
            }
            if (!isWritable(dir)) {
                LOGGER.warn("Ordner {} ist nicht beschreibbar, versuche den n\u00e4chsten", dir.toAbsolutePath());
                continue;
            }
            // The first candidate that passes both checks and opens wins. For example, if
            // .minecraft/multimod is not writable but ~/.multimod works, resolved becomes
            // ~/.multimod and the legacy directory is never tried.
            if (open(dir)) {
                resolved = dir;
                LOGGER.info("Datenbank liegt in {}", file().toAbsolutePath());
                return;
            }
            // open() hat das Fehlschlagen schon geloggt -> naechsten Kandidaten probieren
        }
        // Reached only when no candidate worked. connection stays null, so query() returns its
        // fallback and execute() drops its work.
        LOGGER.error("Keine Datenbank m\u00f6glich: kein beschreibbarer Ordner gefunden (zuletzt: {})", lastError);
    }

    /** Versucht, die Datenbank in {@code dir} zu oeffnen. true bei Erfolg. */
    private static boolean open(Path dir) {
        try {
            // Migration runs before connecting so SQLite opens the copied file instead of creating
            // an empty one.
            migrateLegacy(dir);
            // Native-Lib (sqlite JNI) in einen beschreibbaren, vorhersehbaren Ordner entpacken.
            Path nativeDir = dir.resolve("native");
            Files.createDirectories(nativeDir);
            // org.sqlite.tmpdir tells the sqlite-jdbc driver where to extract its native library.
            // A value already set, by the user or by an earlier attempt, is kept, so only the
            // first call reaching this line sets it.
            if (System.getProperty("org.sqlite.tmpdir") == null) {
                System.setProperty("org.sqlite.tmpdir", nativeDir.toAbsolutePath().toString());
            }
            // Loading the driver class registers it with DriverManager. A LinkageError, such as
            // one from a native library that fails to load, is caught below like the other
            // failures.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("multimod.db").toAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // WAL mode lets reads run alongside a writer and, with synchronous=NORMAL, reduces
                // syncing cost. foreign_keys must be switched on per connection for the schema's
                // ON DELETE CASCADE clauses to take effect.
                st.execute("PRAGMA journal_mode=WAL");
                st.execute("PRAGMA synchronous=NORMAL");
                st.execute("PRAGMA foreign_keys=ON");
                createSchema(st);
            }
            lastError = null;
            return true;
        } catch (ClassNotFoundException | SQLException | IOException | RuntimeException | LinkageError e) {
            // This short class-plus-message text is what lastError() reports and what init() logs
            // when every candidate fails.
            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
            LOGGER.error("SQLite-Datenbank konnte in {} nicht ge\u00f6ffnet werden. "
                    + "M\u00f6gliche Ursachen: fehlende Schreibrechte, Antivirus oder Cloud-Sync "
                    + "blockiert den Ordner kurzzeitig.", dir.toAbsolutePath(), e);
            if (connection != null) {
                try { connection.close(); } catch (SQLException ignored) {}
            }
            connection = null;
            return false;
        }
    }

    /**
     * Each statement here can be repeated without harm (IF NOT EXISTS, ignored duplicate columns,
     * rewrites that find nothing left to change), so it runs on every open and brings older
     * databases up to the current layout.
     */
    private static void createSchema(Statement st) throws SQLException {
        st.execute("""
                CREATE TABLE IF NOT EXISTS chat_sessions (
                	id INTEGER PRIMARY KEY AUTOINCREMENT,
                	world_key TEXT NOT NULL,
                	label TEXT NOT NULL,
                	started INTEGER NOT NULL,
                	last_active INTEGER NOT NULL
                )
                """);
        st.execute("""
                CREATE TABLE IF NOT EXISTS chat_entries (
                	id INTEGER PRIMARY KEY AUTOINCREMENT,
                	session_id INTEGER NOT NULL REFERENCES chat_sessions(id) ON DELETE CASCADE,
                	t INTEGER NOT NULL,
                	type TEXT NOT NULL,
                	payload TEXT NOT NULL
                )
                """);
        st.execute("CREATE INDEX IF NOT EXISTS idx_chat_entries_session ON chat_entries(session_id, id)");
        // Rows that already exist get an empty server string through the column default.
        tryAddColumn(st, "chat_entries", "server", "TEXT NOT NULL DEFAULT ''");

        st.execute("""
                CREATE TABLE IF NOT EXISTS containers (
                	id INTEGER PRIMARY KEY AUTOINCREMENT,
                	world_key TEXT NOT NULL,
                	dimension TEXT NOT NULL,
                	x INTEGER NOT NULL,
                	y INTEGER NOT NULL,
                	z INTEGER NOT NULL,
                	label TEXT NOT NULL,
                	last_seen INTEGER NOT NULL,
                	UNIQUE(world_key, dimension, x, y, z)
                )
                """);
        st.execute("""
                CREATE TABLE IF NOT EXISTS container_items (
                	container_id INTEGER NOT NULL REFERENCES containers(id) ON DELETE CASCADE,
                	slot INTEGER NOT NULL,
                	item_id TEXT NOT NULL,
                	group_key TEXT NOT NULL,
                	display_name TEXT NOT NULL,
                	count INTEGER NOT NULL,
                	components TEXT
                )
                """);
        // Migration alter Schemas: fehlende Spalten nachruesten, bevor die Indizes sie brauchen
        // (ein Index auf group_key scheitert sonst in einer alten Datenbank ohne diese Spalte).
        tryAddColumn(st, "container_items", "group_key", "TEXT NOT NULL DEFAULT ''");
        tryAddColumn(st, "container_items", "components", "TEXT");
        st.execute("CREATE INDEX IF NOT EXISTS idx_container_items_container ON container_items(container_id)");
        st.execute("CREATE INDEX IF NOT EXISTS idx_container_items_name ON container_items(display_name)");
        st.execute("CREATE INDEX IF NOT EXISTS idx_container_items_group ON container_items(group_key)");
        // Alte Zeilen bekamen oben group_key '' (neue nie): ihre Item-ID ist ihr Schluessel.
        st.execute("UPDATE container_items SET group_key = item_id WHERE group_key = ''");

        // Doppelte Kisten-Eintraege entfernen (der neueste bleibt), dann den Unique-Index anlegen.
        st.execute("""
                DELETE FROM containers
                WHERE id NOT IN (
                    SELECT MAX(id) FROM containers GROUP BY world_key, dimension, x, y, z
                )
                """);
        // The DELETE just above keeps one row per world_key, dimension and position: the one with
        // the highest id. For example, ids 4 and 9 at the same coordinates leave only 9, so
        // building this unique index cannot fail on duplicates.
        st.execute("CREATE UNIQUE INDEX IF NOT EXISTS idx_containers_unique "
                + "ON containers(world_key, dimension, x, y, z)");

        // Tool-Statistiken
        st.execute("""
                CREATE TABLE IF NOT EXISTS tool_stats (
                    tool_key TEXT PRIMARY KEY,
                    tool_label TEXT NOT NULL,
                    blocks_mined INTEGER NOT NULL DEFAULT 0,
                    kills INTEGER NOT NULL DEFAULT 0,
                    last_seen INTEGER NOT NULL
                )
                """);
        // The composite primary keys allow one amount row per tool and block id here, and per tool
        // and mob id in the next table.
        st.execute("""
                CREATE TABLE IF NOT EXISTS tool_block_stats (
                    tool_key TEXT NOT NULL,
                    block_id TEXT NOT NULL,
                    amount INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (tool_key, block_id)
                )
                """);
        st.execute("""
                CREATE TABLE IF NOT EXISTS tool_mob_stats (
                    tool_key TEXT NOT NULL,
                    mob_id TEXT NOT NULL,
                    amount INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (tool_key, mob_id)
                )
                """);

        // Migration alter Schemas: container_items mit alten Pflichtspalten neu aufbauen (die
        // fehlenden Spalten sind oben schon nachgeruestet).
        repairItemsTable(st);
    }

    /**
     * Baut container_items neu auf, falls sie unbekannte Pflichtspalten (NOT NULL ohne
     * Default) enthaelt, die das aktuelle Schreiben nicht fuellt. Die Daten werden mit
     * {@code COALESCE} in das aktuelle Schema uebernommen.
     */
    private static void repairItemsTable(Statement st) throws SQLException {
        // These are the columns the current code knows. Any other column that is NOT NULL without
        // a default would make inserts naming only these columns fail.
        Set<String> expected = Set.of("container_id", "slot", "item_id", "group_key", "display_name", "count",
                "components");
        boolean broken = false;
        try (ResultSet rs = st.executeQuery("PRAGMA table_info(container_items)")) {
            while (rs.next()) {
                String name = rs.getString("name");
                boolean notNull = rs.getInt("notnull") == 1;
                Object dflt = rs.getObject("dflt_value");
                if (!expected.contains(name) && notNull && dflt == null) {
                    LOGGER.warn("Kistentracker: alte Pflichtspalte {} in container_items \u2013 Tabelle wird repariert",
                            name);
                    broken = true;
                }
            }
        }
        if (!broken) {
            return;
        }
        // The table is rebuilt by rename, create, copy and drop. The INSERT lists only the
        // expected columns, so the extra required column stays behind in the old table and is
        // dropped with it.
        st.execute("ALTER TABLE container_items RENAME TO container_items_old");
        st.execute("""
                CREATE TABLE container_items (
                	container_id INTEGER NOT NULL REFERENCES containers(id) ON DELETE CASCADE,
                	slot INTEGER NOT NULL,
                	item_id TEXT NOT NULL,
                	group_key TEXT NOT NULL,
                	display_name TEXT NOT NULL,
                	count INTEGER NOT NULL,
                	components TEXT
                )
                """);
        // COALESCE replaces a NULL group_key or display_name with the item id, so the new table's
        // NOT NULL columns accept every old row.
        st.execute("""
                INSERT INTO container_items (container_id, slot, item_id, group_key, display_name, count, components)
                SELECT container_id, slot, item_id, COALESCE(group_key, item_id), COALESCE(display_name, item_id), count, components
                FROM container_items_old
                """);
        st.execute("DROP TABLE container_items_old");
        // The indexes are recreated because the ones made in createSchema moved with the renamed
        // table and were dropped with it.
        st.execute("CREATE INDEX IF NOT EXISTS idx_container_items_container ON container_items(container_id)");
        st.execute("CREATE INDEX IF NOT EXISTS idx_container_items_name ON container_items(display_name)");
        st.execute("CREATE INDEX IF NOT EXISTS idx_container_items_group ON container_items(group_key)");
        LOGGER.info("Kistentracker: Tabelle container_items repariert");
    }

    private static void tryAddColumn(Statement st, String table, String column, String definition) {
        try {
            // Any SQLException is ignored. This lets the call run on every open, whether or not
            // the column was added before.
            st.execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition);
        } catch (SQLException ignored) {
            // Spalte existiert bereits -> nichts zu tun
        }
    }

    /**
     * True between a successful open and shutdown().
     */
    public static boolean isAvailable() {
        return connection != null;
    }

    /** Fuehrt eine Abfrage synchron auf dem DB-Thread aus (fuer UI-Ladevorgaenge). */
    public static <T> T query(Function<Connection, T> action, T fallback) {
        // Without a connection the fallback is returned at once, without touching the worker
        // thread.
        if (connection == null) {
            return fallback;
        }
        try {
            // The read is queued behind all pending writes, so it sees their effects, and the
            // caller blocks on get() until it finishes. Locking on the class also keeps it apart
            // from init() and shutdown(), which hold the same monitor.
            Future<T> f = IO.submit(() -> {
                synchronized (Database.class) {
                    return action.apply(connection);
                }
            });
            return f.get();
        } catch (Exception e) {
            LOGGER.warn("DB-Abfrage fehlgeschlagen", e);
            return fallback;
        }
    }

    /** Reiht einen Schreibvorgang fire-and-forget auf dem DB-Thread ein. */
    public static void execute(Consumer<Connection> action) {
        // With no connection the write is dropped silently.
        if (connection == null) {
            return;
        }
        // Returns immediately. Only RuntimeExceptions from the action are caught and logged, and
        // no failure is reported back to the caller.
        IO.execute(() -> {
            synchronized (Database.class) {
                try {
                    action.accept(connection);
                } catch (RuntimeException e) {
                    LOGGER.warn("DB-Schreibzugriff fehlgeschlagen", e);
                }
            }
        });
    }

    public static void shutdown() {
        if (connection == null) {
            return;
        }
        // An empty task queued last completes only after every earlier task, so waiting up to 10
        // seconds on it drains pending writes. On timeout the connection is closed anyway.
        try {
            // Auf noch laufende Schreibvorgaenge warten
            IO.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.warn("DB: ausstehende Schreibvorg\u00e4nge nicht rechtzeitig fertig", e);
        }
        try {
            // The TRUNCATE checkpoint writes the WAL back into the main file and empties it, so
            // multimod.db alone holds the data. A failing checkpoint is ignored and the close
            // still runs.
            synchronized (Database.class) {
                try (Statement st = connection.createStatement()) {
                    st.execute("PRAGMA wal_checkpoint(TRUNCATE)");
                } catch (SQLException ignored) {
                }
            }
            connection.close();
        } catch (SQLException e) {
            LOGGER.warn("Konnte DB-Verbindung nicht sauber schlie\u00dfen", e);
        }
        // Cleared even when close failed, so isAvailable() turns false and later writes are
        // dropped.
        connection = null;
    }
}
