/*
 * Keeps a record of storage containers the player has opened, storing their contents in a SQL
 * database keyed by world key, dimension and block position. record writes one scan per container
 * inside a transaction, and the query methods read it back, turning SQL errors into empty or
 * partial results. A static cache of "world|dimension|x,y,z" strings mirrors which positions are
 * in the database; ensureLoaded fills it lazily, once per world. noteWorld has to be called as the
 * world changes, so that shouldForget and record can time how long the current world object and
 * world key have stayed the same before they trust block reads or save scans. All database work
 * goes through Database.execute or Database.query, and the shared sets are concurrent because
 * those callbacks may run on a different thread from their callers.
 */
package de.fenrilio.drophider.chesttracker;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.kisten.Stock;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.storage.WorldKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2806;
import net.minecraft.class_2812;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChestTrackerManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("drophider/ChestTracker");

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private ChestTrackerManager() {}

    /** Cache der bekannten Kisten-Positionen ("Welt|Dim|x,y,z"). */
    private static final Set<String> knownKeys = ConcurrentHashMap.newKeySet();
    /**
     * Holds world keys whose positions ensureLoaded has already queued. add returns false for
     * repeats, so each world is read at most once until a failed load, clearWorld or clearAll
     * removes it again.
     */
    private static final Set<String> loadedWorlds = ConcurrentHashMap.newKeySet();
    /**
     * Holds position keys seen with a container present, or just recorded, since the current world
     * object appeared. noteWorld clears it. Membership lets shouldForget report a missing
     * container at once instead of waiting.
     */
    private static final Set<String> seenPresent = ConcurrentHashMap.newKeySet();

    /** Wann eine in DB bekannte Kiste in geladenem Chunk als "weg" aufgefallen ist. */
    private static final Map<String, Long> goneSince = new ConcurrentHashMap<>();

    /** Letzter bekannter (ClientLevel, Weltschlüssel) - erkennt Welt- und Server-Wechsel. */
    private static volatile Object lastLevel;
    /**
     * Compared against the freshly computed key in noteWorld. A change while the world object
     * stays the same restarts only stableSince.
     */
    private static volatile String lastWorldKey = "";
    /** Seit wann dieselbe Welt geladen ist (Server-Label-Nachzügler erkennen). */
    private static volatile long stableSince = System.currentTimeMillis();
    /** Seit wann das aktuelle Weltobjekt existiert. */
    private static volatile long levelSince = System.currentTimeMillis();

    /** Blöcke, die an einer Kistenposition nicht als Beweis für eine entfernte Kiste zählen. */
    private static final Set<String> FILLER = Set.of("stone", "deepslate", "netherrack", "end_stone", "bedrock");

    /**
     * Detects world changes. A new world object clears the per-world presence set and gone timers
     * and restarts both clocks. The same object with a different key, such as a server label
     * arriving late, restarts only stableSince. Without a world, nothing changes, including
     * lastWorldKey.
     */
    public static void noteWorld(class_310 client) {
        if (client.field_1687 == null) return;
        String key = WorldKey.current(client).key();
        if (client.field_1687 != lastLevel) {
            lastLevel = client.field_1687;
            seenPresent.clear();
            goneSince.clear();
            stableSince = System.currentTimeMillis();
            levelSince = stableSince;
        } else if (!key.equals(lastWorldKey)) {
            LOGGER.info("Kistentracker: Welt-Schlüssel {} → {}", lastWorldKey, key);
            stableSince = System.currentTimeMillis();
        }
        lastWorldKey = key;
    }

    /**
     * True once the world object and key have stayed unchanged for at least millis. For example, a
     * change 8 s ago gives false for 10_000 and true for 5_000.
     */
    public static boolean worldStable(long millis) {
        return System.currentTimeMillis() - stableSince >= millis;
    }

    /** Alte temporäre Einträge (Trichter/Werfer/Spender) aus der DB räumen. */
    public static void purgeTemporary() {
        // Builds one "?" per entry of StorageBlocks.TEMP_TITLES, for example "?,?,?" for three
        // titles, and binds the same titles to both statements at the same positions.
        Database.execute(connection -> {
            String placeholders = String.join(",", Collections.nCopies(StorageBlocks.TEMP_TITLES.size(), "?"));
            try (PreparedStatement deleteItems = connection.prepareStatement(
                    "DELETE FROM container_items WHERE container_id IN " 
                            + "(SELECT id FROM containers WHERE label IN (" + placeholders + "))");
                 PreparedStatement deleteContainers = connection.prepareStatement(
                         "DELETE FROM containers WHERE label IN (" + placeholders + ")")) {
                for (int i = 0; i < StorageBlocks.TEMP_TITLES.size(); i++) {
                    deleteItems.setString(i + 1, StorageBlocks.TEMP_TITLES.get(i));
                    deleteContainers.setString(i + 1, StorageBlocks.TEMP_TITLES.get(i));
                }
                // Item rows are deleted first because their subquery finds containers by label.
                // Once the container rows are gone, that subquery would match nothing and the item
                // rows would remain.
                deleteItems.executeUpdate();
                int deleted = deleteContainers.executeUpdate();
                if (deleted > 0) LOGGER.info("Kistentracker: {} Trichter/Werfer/Spender entfernt", deleted);
            } catch (SQLException e) {
                LOGGER.warn("Kistentracker: Aufräumen fehlgeschlagen", e);
            }
        });
    }

    /**
     * True wenn eine bekannte Kiste ZUVERLÄSSIG weg ist: 10 s stabile Welt (Server-Label angekommen),
     * Chunk geladen (unladen zählt NIE), kein Füllblock an der Stelle, und entweder in dieser Welt
     * schon vorhanden gesehen oder (nach 20 s, nahe <= 12 Blöcke) 5 s durchgehend weg.
     */
    public static boolean shouldForget(class_310 client, String worldKey, String dimension, class_2338 pos, boolean present) {
        // Builds the same key that record and seenPresent use, so a container saved in this world
        // is matched here.
        String key = keyOf(worldKey, dimension, pos.method_10263(), pos.method_10264(), pos.method_10260());
        // A present container marks the sighting and cancels any running gone timer, so flickering
        // between absent and present restarts the 5 s wait.
        if (present) {
            seenPresent.add(key);
            goneSince.remove(key);
            return false;
        }
        // Nothing is judged during the first 10 s after the world object or key changes, or while
        // there is no player or world.
        if (!worldStable(10_000) || client.field_1724 == null || client.field_1687 == null) return false;
        if (!chunkLoaded(client, pos)) return false;
        // Takes the registry path of the block now at pos, for example "stone", to compare it with
        // FILLER.
        String block = class_7923.field_41175
                .method_10221(client.field_1687.method_8320(pos).method_26204()).method_12832();
        // Filler blocks and void_air at the spot are not taken as proof of removal, so the
        // container is kept.
        if (FILLER.contains(block) || block.equals("void_air")) return false;
        // A container seen present in this world that is now absent is forgotten immediately, with
        // no timer.
        if (seenPresent.contains(key)) return true;
        // A container never seen present needs 20 s of stability before the timed check starts.
        if (!worldStable(20_000)) return false;
        // 144 is the squared distance of 12 blocks. Farther away, the timer is dropped, so the 5 s
        // count starts over when the player comes close again.
        if (client.field_1724.method_24515().method_10262(pos) > 144.0) {
            goneSince.remove(key);
            return false;
        }
        long now = System.currentTimeMillis();
        // putIfAbsent keeps the first miss time and returns null on that first call, so the first
        // absent call never forgets. For example, a first miss at t=0 returns false, and a call at
        // t=5000 or later returns true.
        Long since = goneSince.putIfAbsent(key, now);
        return since != null && now - since >= 5_000;
    }

    /**
     * Format shared by every cache set. World "w", dimension "d" and position (1,64,-3) give
     * "w|d|1,64,-3". clearWorld relies on the leading "world|" prefix.
     */
    private static String keyOf(String worldKey, String dimension, int x, int y, int z) {
        return worldKey + "|" + dimension + "|" + x + "," + y + "," + z;
    }

    /** Prüft, ob ein Kistenblock an der Position bereits bekannt ist. */
    public static boolean isKnown(class_310 client, String dimension, class_2338 pos) {
        WorldKey world = WorldKey.current(client);
        // Starts the one-time load for this world. Because that load fills knownKeys inside
        // Database.execute, a first call can return false before the rows have arrived.
        ensureLoaded(world.key());
        return knownKeys.contains(keyOf(world.key(), dimension, pos.method_10263(), pos.method_10264(), pos.method_10260()));
    }

    /** Stellt Gruppenschlüssel um und lädt die Positionen der aktuellen Welt aus der Datenbank vor. */
    public static void loadKnownKeys(class_310 client) {
        // Group keys are migrated before the positions are loaded. Both steps are no-ops after
        // their first successful queueing.
        migrateGroupKeys(client);
        ensureLoaded(WorldKey.current(client).key());
    }

    /** Einmalige Umstellung alter Gruppenschlüssel (mit '@') auf stabile SNBT-Schlüssel. */
    private static volatile boolean groupKeysMigrated;

    private static void migrateGroupKeys(class_310 client) {
        // The flag is set before the work is queued, so one client run tries at most once, even if
        // the migration fails. The mm_meta marker row prevents repeats across runs. If the
        // database is unavailable or there is no world, the flag stays unset and a later call
        // retries.
        if (groupKeysMigrated || !Database.isAvailable() || client.field_1687 == null) return;
        groupKeysMigrated = true;
        // Registries are read here on the calling thread and captured for use inside the database
        // callback.
        class_5455 registries = client.field_1687.method_30349();
        Database.execute(connection -> {
            try (Statement st = connection.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS mm_meta (k TEXT PRIMARY KEY, v TEXT)");
                // An existing groupkey_v2 row means an earlier run finished. return leaves the
                // callback, and the finally block still restores auto-commit.
                try (ResultSet rs = st.executeQuery("SELECT v FROM mm_meta WHERE k = 'groupkey_v2'")) {
                    if (rs.next()) return;
                }
                // Many rows share the same item id and component text, so each distinct pair is
                // converted only once. The cache key joins the two with a NUL character.
                Map<String, String> cache = new HashMap<>();
                int changed = 0;
                connection.setAutoCommit(false);
                // Only rows with stored components and an old-style key containing '@' are
                // candidates for rewriting.
                try (ResultSet rs = connection.createStatement().executeQuery(
                        "SELECT rowid, item_id, group_key, components FROM container_items "
                                + "WHERE components IS NOT NULL AND group_key LIKE '%@%'");
                     PreparedStatement up = connection.prepareStatement(
                             "UPDATE container_items SET group_key = ? WHERE rowid = ?")) {
                    while (rs.next()) {
                        String itemId = rs.getString(2);
                        String oldKey = rs.getString(3);
                        String snbt = rs.getString(4);
                        // A null result from ItemComponentCodec becomes "", and such rows are left
                        // as they are. Only rows whose key actually changes are added to the batch
                        // and counted.
                        String newKey = cache.computeIfAbsent(itemId + "\0" + snbt,
                                k -> Objects.requireNonNullElse(
                                        ItemComponentCodec.groupKeyFromSnbt(itemId, snbt, registries), ""));
                        if (!newKey.isEmpty() && !newKey.equals(oldKey)) {
                            up.setString(1, newKey);
                            up.setLong(2, rs.getLong(1));
                            up.addBatch();
                            changed++;
                        }
                    }
                    up.executeBatch();
                }
                // The marker is written in the same transaction as the updates, so a rollback
                // leaves the migration to run again later.
                st.execute("INSERT OR REPLACE INTO mm_meta (k, v) VALUES ('groupkey_v2', '"
                        + System.currentTimeMillis() + "')");
                connection.commit();
                LOGGER.info("Kistentracker: {} Einträge auf stabile Gruppenschlüssel umgestellt", changed);
            } catch (SQLException e) {
                LOGGER.warn("Kistentracker: Umstellung der Gruppenschlüssel fehlgeschlagen", e);
                // Undoes any partial updates. Errors during rollback are ignored because the
                // failure has already been logged.
                try { connection.rollback(); } catch (SQLException ignored) {}
            } finally {
                try { connection.setAutoCommit(true); } catch (SQLException ignored) {}
            }
        });
    }

    /** Lädt die bekannten Kisten-Positionen einer Welt einmalig aus der Datenbank. */
    private static void ensureLoaded(String worldKey) {
        // loadedWorlds.add tests and claims the world in one step, so parallel callers queue at
        // most one load per world. An unavailable database leaves the world unclaimed so a later
        // call retries.
        if (!Database.isAvailable() || !loadedWorlds.add(worldKey)) return;
        Database.execute(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT dimension, x, y, z FROM containers WHERE world_key = ?")) {
                ps.setString(1, worldKey);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        knownKeys.add(keyOf(worldKey, rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getInt(4)));
                    }
                }
            } catch (SQLException e) {
                // Positions already added to knownKeys before the failure stay in the cache.
                loadedWorlds.remove(worldKey); // beim nächsten Mal erneut versuchen
            }
        });
    }

    /** Speichert einen Scan asynchron in der Datenbank. */
    public static void record(class_310 client, ContainerScan scan) {
        // Markers are invalidated even when tracking is switched off, before the module check
        // returns.
        EmptyContainerMarkers.invalidate();
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHEST_TRACKER) || !DropHiderConfig.chestTrackerEnabled) return;
        WorldKey world = WorldKey.current(client);
        // Brings levelSince up to date when the world object changed and noteWorld has not yet
        // seen it.
        if (client.field_1687 != lastLevel) noteWorld(client); // sicherheitshalber

        // Scans within 3 s of a new world object are dropped, not queued. The container is saved
        // the next time it is opened.
        if (System.currentTimeMillis() - levelSince < 3_000) {
            LOGGER.info("ChestTracker: Welt gerade gewechselt, Kiste bei {} wird beim nächsten Öffnen gespeichert", scan.pos());
            return;
        }

        // The caches are updated before the database write is queued, so isKnown and shouldForget
        // already see the container, even if the write later fails.
        knownKeys.add(keyOf(world.key(), scan.dimension(), scan.pos().method_10263(), scan.pos().method_10264(), scan.pos().method_10260()));
        seenPresent.add(keyOf(world.key(), scan.dimension(), scan.pos().method_10263(), scan.pos().method_10264(), scan.pos().method_10260()));
        // One timestamp for the whole scan becomes last_seen. The total counts only feed the log
        // line.
        long now = System.currentTimeMillis();
        int totalCount = 0;
        for (ContainerScan.ScannedItem item : scan.items()) totalCount += item.count();
        LOGGER.info("Kistentracker: gespeichert {} bei {} ({} Stapel, {} Items) in {}",
                scan.label(), scan.pos(), scan.items().size(), totalCount, world.key());

        Database.execute(connection -> {
            try {
                connection.setAutoCommit(false);
                // The upsert keeps the existing row id for a known position and only refreshes
                // label and last_seen, which is why the id has to be read back with findId.
                try (PreparedStatement ps = connection.prepareStatement("""
                        INSERT INTO containers (world_key, dimension, x, y, z, label, last_seen)
                        VALUES (?, ?, ?, ?, ?, ?, ?)
                        ON CONFLICT(world_key, dimension, x, y, z)
                        DO UPDATE SET label = excluded.label, last_seen = excluded.last_seen
                        """)) {
                    ps.setString(1, world.key());
                    ps.setString(2, scan.dimension());
                    ps.setInt(3, scan.pos().method_10263());
                    ps.setInt(4, scan.pos().method_10264());
                    ps.setInt(5, scan.pos().method_10260());
                    ps.setString(6, scan.label());
                    ps.setLong(7, now);
                    ps.executeUpdate();
                }

                // Runs in the same transaction as the upsert, so the row is visible even though it
                // is not yet committed.
                long containerId = findId(connection, world.key(), scan);
                if (containerId < 0) throw new SQLException("container row not found after upsert");

                // Old item rows are always replaced, so each scan stores the full contents. An
                // empty scan leaves the container with no item rows.
                try (PreparedStatement del = connection.prepareStatement(
                        "DELETE FROM container_items WHERE container_id = ?")) {
                    del.setLong(1, containerId);
                    del.executeUpdate();
                }
                if (!scan.items().isEmpty()) {
                    try (PreparedStatement ins = connection.prepareStatement(
                            "INSERT INTO container_items (container_id, slot, item_id, group_key, display_name, count, components) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                        for (ContainerScan.ScannedItem item : scan.items()) {
                            ins.setLong(1, containerId);
                            ins.setInt(2, item.slot());
                            ins.setString(3, item.itemId());
                            ins.setString(4, item.groupKey());
                            ins.setString(5, item.displayName());
                            ins.setInt(6, item.count());
                            // Null components are stored as SQL NULL. The migration's IS NOT NULL
                            // filter then skips those rows.
                            if (item.componentsSnbt() != null) ins.setString(7, item.componentsSnbt());
                            else ins.setNull(7, Types.VARCHAR);
                            ins.addBatch();
                        }
                        ins.executeBatch();
                    }
                }
                // Stock is invalidated only after a successful commit, so a rolled-back save
                // leaves it untouched.
                connection.commit();
                Stock.invalidate();
            } catch (Exception e) {
                // Any exception, including the missing-row case, rolls back the upsert and the
                // item changes together, so the stored container never holds half a scan.
                LOGGER.warn("Kistentracker: Speichern bei {} fehlgeschlagen, zurückgerollt", scan.pos(), e);
                try { connection.rollback(); } catch (SQLException ignored) {}
                reportError(e);
            } finally {
                try { connection.setAutoCommit(true); } catch (SQLException ignored) {}
            }
        });
    }

    /**
     * Set on the first failure and never reset, so at most one chat message appears per client
     * run.
     */
    private static volatile boolean errorShown;

    private static void reportError(Exception e) {
        if (errorShown) return;
        errorShown = true;
        class_310 mc = class_310.method_1551();
        // The message is handed to the client via execute because the failure arrives inside the
        // database callback. It is skipped when there is no player, but the flag stays set either
        // way.
        mc.execute(() -> {
            if (mc.field_1724 != null)
                mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ")
                        .method_54663(0xFFB547)
                        .method_10852(class_2561.method_43470(I18n.t("Kistentracker konnte nicht speichern: ")
                                + e.getClass().getSimpleName() + ": " + e.getMessage()).method_27692(class_124.field_1061)), false);
        });
    }

    /**
     * Returns the row id for the scan's world, dimension and position, or -1 when no row matches.
     */
    private static long findId(Connection connection, String worldKey, ContainerScan scan) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT id FROM containers WHERE world_key = ? AND dimension = ? AND x = ? AND y = ? AND z = ?")) {
            ps.setString(1, worldKey);
            ps.setString(2, scan.dimension());
            ps.setInt(3, scan.pos().method_10263());
            ps.setInt(4, scan.pos().method_10264());
            ps.setInt(5, scan.pos().method_10260());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        }
    }

    // === Abfragen ===

    public record ContainerInfo(long id, String label, String dimension, int x, int y, int z, long lastSeen, int itemCount) {}
    /**
     * totalCount sums the stack counts of a group, and containerCount counts distinct containers.
     * components is the MAX of the group's component texts, so it is one sample, not a merge.
     */
    public record ItemOverview(String groupKey, String itemId, String displayName, long totalCount, int containerCount, String components) {}
    public record ItemLocation(String dimension, int x, int y, int z) {}

    /** Alle bekannten Kisten der aktuellen Welt mit Inhaltsumfang. */
    public static Map<Long, ContainerInfo> containerStats(class_310 client) {
        String key = WorldKey.current(client).key();
        // Runs synchronously and falls back to an empty map when the query cannot run.
        return Database.query(connection -> queryStats(connection, key), Map.of());
    }

    /** Asynchrone Kisten-Übersicht; das Ergebnis wird auf dem Client-Thread übergeben. */
    public static void containerStatsAsync(class_310 client, Consumer<Map<Long, ContainerInfo>> done) {
        // The world key is read on the calling thread. The map is later delivered through
        // client.execute, so done runs on the client thread.
        String key = WorldKey.current(client).key();
        Database.execute(connection -> {
            Map<Long, ContainerInfo> out = queryStats(connection, key);
            client.execute(() -> done.accept(out));
        });
    }

    /**
     * The LEFT JOIN keeps containers without items; their COUNT of item_id is 0. itemCount
     * therefore counts item rows (stacks), not items. The LinkedHashMap keeps the
     * newest-last_seen-first order, and a SQL error returns whatever was read so far.
     */
    private static Map<Long, ContainerInfo> queryStats(Connection connection, String worldKey) {
        Map<Long, ContainerInfo> out = new LinkedHashMap<>();
            String sql = """
                    SELECT c.id, c.label, c.dimension, c.x, c.y, c.z, c.last_seen, COUNT(i.item_id)
                    FROM containers c LEFT JOIN container_items i ON i.container_id = c.id
                    WHERE c.world_key = ?
                    GROUP BY c.id
                    ORDER BY c.last_seen DESC
                    """;
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setString(1, worldKey);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.put(rs.getLong(1), new ContainerInfo(rs.getLong(1), rs.getString(2), rs.getString(3),
                                rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getLong(7), rs.getInt(8)));
                    }
                }
            } catch (SQLException ignored) {}
            return out;
    }

    /** Durchsucht alle Kisten der Welt nach einem Suchbegriff - eine Zeile je Item-Gruppe. */
    public static List<ItemOverview> overview(String worldKey, String query) {
        // An empty or blank query makes "? = ''" true, so every group of the world is listed.
        // Otherwise the trimmed, lowercased text must appear inside the lowercased display name or
        // item id; for example, " Dia " becomes "%dia%".
        String trimmed = query.trim().toLowerCase(Locale.ROOT);
        String like = "%" + trimmed + "%";
        return Database.query(connection -> {
            List<ItemOverview> out = new ArrayList<>();
                    // One row per group_key. The other columns are MAX values within the group,
                    // and groups are sorted by total count, largest first.
                    String sql = """
                            SELECT i.group_key, MAX(i.item_id), MAX(i.display_name), SUM(i.count),
                                   COUNT(DISTINCT i.container_id), MAX(i.components)
                            FROM container_items i
                            JOIN containers c ON c.id = i.container_id
                            WHERE c.world_key = ? AND (? = '' OR LOWER(i.display_name) LIKE ? OR LOWER(i.item_id) LIKE ?)
                            GROUP BY i.group_key
                            ORDER BY SUM(i.count) DESC
                            """;
                    try (PreparedStatement ps = connection.prepareStatement(sql)) {
                        ps.setString(1, worldKey);
                        ps.setString(2, trimmed);
                        ps.setString(3, like);
                        ps.setString(4, like);
                        try (ResultSet rs = ps.executeQuery()) {
                            while (rs.next()) {
                                out.add(new ItemOverview(rs.getString(1), rs.getString(2), rs.getString(3),
                                        rs.getLong(4), rs.getInt(5), rs.getString(6)));
                            }
                        }
                    } catch (SQLException ignored) {}
                    return out;
        }, List.of());
    }

    public record ContainerItem(long containerId, String label, String dimension, int x, int y, int z,
                                String itemId, String components, int count) {}

    /** Jede einzelne Item-Zeile einer Welt mit ihrer Quellkiste. */
    public static List<ContainerItem> containerItems(String worldKey) {
        // Returns every item row of the world with its container's data, unaggregated. An
        // unavailable database gives List.of().
        return Database.query(connection -> {
            List<ContainerItem> out = new ArrayList<>();
                String sql = """
                        SELECT c.id, c.label, c.dimension, c.x, c.y, c.z, i.item_id, i.components, i.count
                        FROM container_items i
                        JOIN containers c ON c.id = i.container_id
                        WHERE c.world_key = ?
                        """;
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setString(1, worldKey);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            out.add(new ContainerItem(rs.getLong(1), rs.getString(2), rs.getString(3),
                                    rs.getInt(4), rs.getInt(5), rs.getInt(6),
                                    rs.getString(7), rs.getString(8), rs.getInt(9)));
                        }
                    }
                } catch (SQLException ignored) {}
                return out;
        }, List.of());
    }

    public record KnownWorld(String key, String displayLabel, int containerCount) {}

    /** Alle Welten/Server mit gespeicherten Kisten. */
    public static List<KnownWorld> listKnownWorlds() {
        return Database.query(connection -> {
            List<KnownWorld> out = new ArrayList<>();
                // Counts container rows per world key in key order. Worlds with no containers do
                // not appear.
                String sql = "SELECT world_key, COUNT(*) FROM containers GROUP BY world_key ORDER BY world_key";
                try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                    while (rs.next()) {
                        String key = rs.getString(1);
                        out.add(new KnownWorld(key, displayLabelFor(key), rs.getInt(2)));
                    }
                } catch (SQLException ignored) {}
                return out;
        }, List.of());
    }

    private static String displayLabelFor(String worldKey) {
        // Keys without the "srv:" prefix are shown as single player.
        if (!worldKey.startsWith("srv:")) return "Singleplayer";
        WorldKey wk = new WorldKey(worldKey, worldKey);
        String sub = wk.getSubServerName();
        String main = wk.getServerName();
        // Other keys are parsed by WorldKey and shown with the sub-server first when one is set.
        // For example, sub "X" and server "Y" give "X (Y)".
        return sub.isEmpty() ? main : sub + " (" + main + ")";
    }

    /** Fundorte einer Item-Gruppe in einer bestimmten Welt; die Einzelzeilen werden zusätzlich protokolliert. */
    public static List<ItemLocation> locations(String worldKey, String groupKey) {
        // The first query only logs each matching row in container and slot order and returns
        // null. Its result is discarded.
        Database.query(connection -> {
            String sql = """
                    SELECT i.container_id, i.count, i.slot, c.x, c.y, c.z, c.last_seen
                    FROM container_items i JOIN containers c ON c.id = i.container_id
                    WHERE c.world_key = ? AND i.group_key = ?
                    ORDER BY i.container_id, i.slot
                    """;
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setString(1, worldKey);
                ps.setString(2, groupKey);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        LOGGER.info("  row: containerId={} count={} slot={} pos=({},{},{}) lastSeen={}",
                                rs.getLong(1), rs.getInt(2), rs.getInt(3),
                                rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getLong(7));
                    }
                }
            } catch (SQLException ignored) {}
            return null;
        }, null);
        // The second query returns each container position holding the group once, even when
        // several slots match.
        return Database.query(connection -> {
            List<ItemLocation> out = new ArrayList<>();
                String sql = """
                        SELECT DISTINCT c.dimension, c.x, c.y, c.z
                        FROM container_items i JOIN containers c ON c.id = i.container_id
                        WHERE c.world_key = ? AND i.group_key = ?
                        """;
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setString(1, worldKey);
                    ps.setString(2, groupKey);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) out.add(new ItemLocation(rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getInt(4)));
                    }
                } catch (SQLException ignored) {}
                return out;
        }, List.of());
    }

    /** Fundorte eines Items über ALLE Welten/Server hinweg. */
    public static List<ServerLocation> allServerLocations(String groupKey) {
        // Unlike locations, no world filter is applied, so positions from every stored world key
        // come back together with that key.
        return Database.query(connection -> {
            List<ServerLocation> out = new ArrayList<>();
                String sql = """
                        SELECT DISTINCT c.world_key, c.dimension, c.x, c.y, c.z
                        FROM container_items i JOIN containers c ON c.id = i.container_id
                        WHERE i.group_key = ?
                        """;
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                    ps.setString(1, groupKey);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) out.add(new ServerLocation(rs.getString(1), rs.getString(2),
                                rs.getInt(3), rs.getInt(4), rs.getInt(5)));
                    }
                } catch (SQLException ignored) {}
                return out;
        }, List.of());
    }

    public record ServerLocation(String worldKey, String dimension, int x, int y, int z) {
        /** Serverlabel fürs Interface: "Singleplayer", der Servername oder "Server (SUBSERVER)". */
        public String serverDisplay() {
            // Strips the four-character "srv:" prefix and splits at the first '/'. For example,
            // "srv:host/lobby" gives "host (LOBBY)"; without a '/', the rest is returned
            // unchanged.
            if (!worldKey.startsWith("srv:")) return "Singleplayer";
            String raw = worldKey.substring(4);
            int idx = raw.indexOf('/');
            if (idx == -1) return raw;
            String main = raw.substring(0, idx);
            String sub = raw.substring(idx + 1).toUpperCase(Locale.ROOT);
            return main + " (" + sub + ")";
        }
    }

    /** Vergisst eine Kiste samt Inhalt. */
    public static void forgetContainer(class_310 client, ContainerInfo info) {
        // The cache key is built from the current world. The database rows are deleted by the
        // container's id, item rows before the container row.
        WorldKey world = WorldKey.current(client);
        knownKeys.remove(keyOf(world.key(), info.dimension(), info.x(), info.y(), info.z()));
        Database.execute(connection -> {
            try (PreparedStatement items = connection.prepareStatement("DELETE FROM container_items WHERE container_id = ?");
                 PreparedStatement ps = connection.prepareStatement("DELETE FROM containers WHERE id = ?")) {
                items.setLong(1, info.id());
                items.executeUpdate();
                ps.setLong(1, info.id());
                ps.executeUpdate();
            } catch (SQLException ignored) {}
        });
    }

    /** Vergisst die Kiste an einer Position. */
    public static void forgetAt(class_310 client, String dimension, class_2338 pos) {
        // Markers are invalidated before the delete is queued, as in record.
        EmptyContainerMarkers.invalidate();
        WorldKey world = WorldKey.current(client);
        knownKeys.remove(keyOf(world.key(), dimension, pos.method_10263(), pos.method_10264(), pos.method_10260()));
        Database.execute(connection -> {
            try (PreparedStatement items = connection.prepareStatement(
                    "DELETE FROM container_items WHERE container_id IN " +
                            "(SELECT id FROM containers WHERE world_key = ? AND dimension = ? AND x = ? AND y = ? AND z = ?)");
                 PreparedStatement ps = connection.prepareStatement(
                         "DELETE FROM containers WHERE world_key = ? AND dimension = ? AND x = ? AND y = ? AND z = ?")) {
                // Both statements take the same five parameters, so one loop binds and runs them.
                // Items come first because their subquery still needs the container row.
                for (PreparedStatement st : new PreparedStatement[]{items, ps}) {
                    st.setString(1, world.key());
                    st.setString(2, dimension);
                    st.setInt(3, pos.method_10263());
                    st.setInt(4, pos.method_10264());
                    st.setInt(5, pos.method_10260());
                    st.executeUpdate();
                }
            } catch (SQLException ignored) {}
        });
    }

    /** Ist der Chunk der Position vollständig geladen (kein leerer Platzhalter-Chunk)? */
    public static boolean chunkLoaded(class_310 client, class_2338 pos) {
        if (client.field_1687 == null) return false;
        // ">> 4" turns block coordinates into chunk coordinates; for example, x = 17 gives 1 and x
        // = -1 gives -1. The false argument asks for no chunk to be created.
        var chunk = client.field_1687.method_2935().method_2857(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12803, false);
        // Only a loaded chunk type counts, and the class_2812 subtype is excluded as the empty
        // placeholder named in the doc comment.
        return chunk instanceof class_2818 loaded && !(loaded instanceof class_2812);
    }

    /** True, wenn an der Position im geladenen Chunk kein verfolgbarer Behälterblock mehr steht. */
    public static boolean isGone(class_310 client, class_2338 pos) {
        // A missing world or an unloaded chunk never counts as gone.
        if (client.field_1687 == null || !chunkLoaded(client, pos)) return false;
        class_2248 block = client.field_1687.method_8320(pos).method_26204();
        // The block counts as still there when it is class_2246.field_10243 or a block that
        // StorageBlocks.isTrackable accepts.
        return block != class_2246.field_10243 && !StorageBlocks.isTrackable(block);
    }

    /** Entfernt alle Kisten einer Welt. */
    public static void clearWorld(String worldKey) {
        // The "|" after the key keeps a world whose key is a prefix of another, such as "w" and
        // "w2", from clearing both. Removing the world from loadedWorlds lets a later ensureLoaded
        // read it again. Only rows of the containers table are deleted here.
        knownKeys.removeIf(key -> key.startsWith(worldKey + "|"));
        loadedWorlds.remove(worldKey);
        Database.execute(connection -> {
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM containers WHERE world_key = ?")) {
                ps.setString(1, worldKey);
                ps.executeUpdate();
            } catch (SQLException ignored) {}
        });
    }

    /**
     * Empties both caches so that every world is reloaded on demand, then deletes all container
     * rows.
     */
    public static void clearAll() {
        knownKeys.clear();
        loadedWorlds.clear();
        Database.execute(connection -> {
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("DELETE FROM containers");
            } catch (SQLException ignored) {}
        });
    }
}
