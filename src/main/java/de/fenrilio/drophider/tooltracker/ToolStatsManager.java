/*
 * Stores tool statistics through Database in three tables: a total row per tool key in tool_stats,
 * and amounts per tool and block or mob in tool_block_stats and tool_mob_stats. Block counts are
 * buffered in PENDING by addBlock and written in one transaction by flush, which tick calls after
 * at least five seconds and getStats calls before every read. Kills skip the buffer and are
 * upserted at once. migrateKeys rewrites keys without the "v2|" prefix a single time, guarded by a
 * marker row in mm_meta. The writes use ON CONFLICT upserts, so they rely on tool_key and on
 * (tool_key, block_id) or (tool_key, mob_id) being conflict targets.
 */
package de.fenrilio.drophider.tooltracker;

import de.fenrilio.drophider.storage.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;

import org.slf4j.LoggerFactory;

/**
 * Speichert Werkzeug-Statistiken in der gemeinsamen Datenbank.
 *
 * <p>tool_stats = Summenzeile pro Werkzeug-Schluessel,
 * tool_block_stats/tool_mob_stats = Top-Aufschluesselung nach Block- bzw.
 * Mob-Typ.
 */
public final class ToolStatsManager {

    private ToolStatsManager() {}

    /**
     * One breakdown row: a block or mob id and its amount.
     */
    public record Entry(String id, int amount) {}

    public record ToolStats(String toolKey, String toolLabel,
                            long blocksMined, long kills,
                            List<Entry> topBlocks, List<Entry> topMobs) {}

    /**
     * Einmalige Migration: alte Eintraege auf den v2-Schluessel
     * (Item-Typ + Anzeigename) umziehen — Werte zaehlen sich zu bereits
     * gesammelten v2-Eintraegen dazu. Laeuft nur einmal
     * (Marker in mm_meta 'toolkey_v2').
     */
    public static void migrateKeys() {
        Database.execute(connection -> {
            try (Statement st = connection.createStatement()) {
                // The meta table is created first, so the marker query works on a database that
                // has never held it.
                st.execute("CREATE TABLE IF NOT EXISTS mm_meta (k TEXT PRIMARY KEY, v TEXT)");
                try (ResultSet rs = st.executeQuery(
                        "SELECT v FROM mm_meta WHERE k = 'toolkey_v2'")) {
                    // If the marker row exists, the method returns here. The finally block still
                    // sets auto-commit back to true.
                    if (rs.next()) {
                        return;
                    }
                }
                // Every move and the marker insert go into one transaction. A failure rolls all of
                // it back and leaves the marker unset, so the next start tries again.
                connection.setAutoCommit(false);
                // All old keys are gathered before any write, so the inserts and deletes below
                // don't run while the result set over tool_stats is still open.
                Map<String, String> map = new HashMap<>();    // alterKey -> v2Key
                try (ResultSet rs = st.executeQuery(
                        "SELECT tool_key, tool_label FROM tool_stats WHERE tool_key NOT LIKE 'v2|%'")) {
                    while (rs.next()) {
                        String old = rs.getString(1);
                        String label = rs.getString(2);
                        // The item part is everything before the first '@' or '#', so an old key
                        // "abc#7" gives "abc". A key with neither character is kept whole.
                        String item = old.split("[@#]", 2)[0];    // Typ aus dem alten Schluessel
                        // The label is stripped and trimmed the same way as in
                        // ToolKind.toolKeyFor, with null treated as empty, so migrated keys match
                        // the keys new events produce.
                        String name = class_124.method_539(label == null ? "" : label);
                        map.put(old, "v2|" + item + "|" + (name == null ? "" : name.trim()));
                    }
                }
                // Two old keys that map to the same v2 key are merged by the conflict clauses. The
                // second one adds its counts to the row the first one created.
                for (Map.Entry<String, String> e : map.entrySet()) {
                    String o = e.getKey();
                    String n = e.getValue();
                    // The totals row is copied under the new key. On conflict, blocks and kills
                    // are added, last_seen becomes the larger value, and the existing label is
                    // kept.
                    try (PreparedStatement ins = connection.prepareStatement(
                            """
                            INSERT INTO tool_stats (tool_key, tool_label, blocks_mined, kills, last_seen)
                            SELECT ?, tool_label, blocks_mined, kills, last_seen FROM tool_stats WHERE tool_key = ?
                            ON CONFLICT(tool_key) DO UPDATE SET blocks_mined = blocks_mined + excluded.blocks_mined,
                                kills = kills + excluded.kills, last_seen = MAX(last_seen, excluded.last_seen)""")) {
                        ins.setString(1, n);
                        ins.setString(2, o);
                        ins.executeUpdate();
                    }
                    // Each breakdown table gets the same copy-then-delete, with the table and
                    // column names taken from this fixed array. Amounts add up on conflict.
                    for (String[] t : new String[][] {
                            {"tool_block_stats", "block_id"},
                            {"tool_mob_stats", "mob_id"}}) {
                        try (PreparedStatement ins = connection.prepareStatement(
                                "INSERT INTO " + t[0] + " (tool_key, " + t[1] + ", amount)"
                                        + " SELECT ?, " + t[1] + ", amount FROM " + t[0] + " WHERE tool_key = ?"
                                        + " ON CONFLICT(tool_key, " + t[1] + ")"
                                        + " DO UPDATE SET amount = amount + excluded.amount")) {
                            ins.setString(1, n);
                            ins.setString(2, o);
                            ins.executeUpdate();
                        }
                        try (PreparedStatement del = connection.prepareStatement(
                                "DELETE FROM " + t[0] + " WHERE tool_key = ?")) {
                            del.setString(1, o);
                            del.executeUpdate();
                        }
                    }
                    // The old totals row is deleted only after its breakdown rows have been moved.
                    try (PreparedStatement del = connection.prepareStatement(
                            "DELETE FROM tool_stats WHERE tool_key = ?")) {
                        del.setString(1, o);
                        del.executeUpdate();
                    }
                }
                // The marker value is the current time in milliseconds. INSERT OR REPLACE lets the
                // statement run even if a marker row already exists.
                st.execute("INSERT OR REPLACE INTO mm_meta (k, v) VALUES ('toolkey_v2', '"
                        + System.currentTimeMillis() + "')");
                connection.commit();
                LoggerFactory.getLogger("multimod")
                        .info("Werkzeug-Statistik: {} alte Eintr\u00e4ge zusammengef\u00fchrt", map.size());
            } catch (Exception e) {
                LoggerFactory.getLogger("multimod")
                        .warn("Werkzeug-Statistik: Zusammenf\u00fchren fehlgeschlagen", e);
                // Rollback errors are ignored, so the warning above is the only trace of a failed
                // migration.
                try { connection.rollback(); } catch (SQLException ignored) { }
            } finally {
                try { connection.setAutoCommit(true); } catch (SQLException ignored) { }
            }
        });
    }

    /**
     * Blockbrueche werden gesammelt und hoechstens alle 5s in einem Flush
     * geschrieben. Kills werden direkt geschrieben.
     */
    private static final Map<String, Object[]> PENDING = new LinkedHashMap<>(); // toolKey\0blockId -> {toolKey, toolLabel, blockId, amount}
    /**
     * Starts at 0, so the first tick call flushes at once.
     */
    private static long lastFlush;

    /**
     * Synchronized with flush, so an add is never lost between flush copying PENDING and clearing
     * it.
     */
    public static synchronized void addBlock(String toolKey, String toolLabel,
                                             String blockId, int amount) {
        // The buffer key joins tool key and block id with a NUL character, so each tool and block
        // pair has one entry. Two calls with amount 1 leave an amount of 2.
        Object[] e = PENDING.computeIfAbsent(toolKey + "\0" + blockId,
                k -> new Object[] {toolKey, toolLabel, blockId, 0});
        // The latest label replaces the stored one, and flush writes that label to tool_stats.
        e[1] = toolLabel;
        e[3] = ((int) e[3]) + amount;
    }

    public static void tick() {
        long now = System.currentTimeMillis();
        // Example: with lastFlush at 10000, calls at 12000 return early and a call at 15000
        // flushes.
        if (now - lastFlush < 5000L) {
            return;
        }
        lastFlush = now;
        flush();
    }

    /**
     * Also called directly by getStats, so writes can happen more often than every five seconds.
     */
    public static synchronized void flush() {
        if (PENDING.isEmpty()) {
            return;
        }
        // The batch is copied and the buffer cleared under the lock, so later addBlock calls start
        // a fresh buffer.
        List<Object[]> batch = new ArrayList<>(PENDING.values());
        PENDING.clear();
        long now = System.currentTimeMillis();
        Database.execute(connection -> {
            // The connection's previous auto-commit setting is saved and restored in finally,
            // rather than forced to true.
            boolean auto = true;
            try {
                auto = connection.getAutoCommit();
                connection.setAutoCommit(false);
                try (PreparedStatement ps = connection.prepareStatement(
                        """
                        INSERT INTO tool_block_stats (tool_key, block_id, amount) VALUES (?, ?, ?)
                        ON CONFLICT(tool_key, block_id) DO UPDATE SET amount = amount + excluded.amount
                        """)) {
                    for (Object[] e : batch) {
                        // For each buffered entry, the totals row grows by the entry's amount with
                        // zero kills, and the block breakdown gets the same amount.
                        upsertTool(connection, (String) e[0], (String) e[1], (int) e[3], 0, now);
                        ps.setString(1, (String) e[0]);
                        ps.setString(2, (String) e[2]);
                        ps.setInt(3, (int) e[3]);
                        ps.executeUpdate();
                    }
                }
                connection.commit();
            } catch (Exception ex) {
                // Rollback undoes the whole batch, so either every entry is written or none is.
                try { connection.rollback(); } catch (SQLException ignored) { }
            } finally {
                try { connection.setAutoCommit(auto); } catch (SQLException ignored) { }
            }
        });
    }

    /**
     * Not buffered and not synchronized: each kill opens its own Database.execute with two
     * separate upserts and no transaction.
     */
    public static void addKill(String toolKey, String toolLabel, String mobId) {
        long now = System.currentTimeMillis();
        Database.execute(connection -> {
            try {
                // Adds one kill to the totals row, then one to the tool and mob breakdown row.
                upsertTool(connection, toolKey, toolLabel, 0, 1, now);
                try (PreparedStatement ps = connection.prepareStatement(
                        """
                        INSERT INTO tool_mob_stats (tool_key, mob_id, amount) VALUES (?, ?, 1)
                        ON CONFLICT(tool_key, mob_id) DO UPDATE SET amount = amount + 1
                        """)) {
                    ps.setString(1, toolKey);
                    ps.setString(2, mobId);
                    ps.executeUpdate();
                }
            } catch (SQLException ignored) {
                // Statistik verliert hoechstens einen Kill.
            }
        });
    }

    /**
     * Inserts a new totals row or adds to an existing one. Unlike the migration, the label is
     * replaced and last_seen is set to now rather than the larger of the two values.
     */
    private static void upsertTool(Connection connection, String toolKey, String toolLabel,
                                   int addBlocks, int addKills, long now) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                """
                INSERT INTO tool_stats (tool_key, tool_label, blocks_mined, kills, last_seen)
                VALUES (?, ?, ?, ?, ?)
                ON CONFLICT(tool_key) DO UPDATE SET
                    tool_label = excluded.tool_label,
                    blocks_mined = blocks_mined + excluded.blocks_mined,
                    kills = kills + excluded.kills,
                    last_seen = excluded.last_seen
                """)) {
            ps.setString(1, toolKey);
            ps.setString(2, toolLabel);
            ps.setInt(3, addBlocks);
            ps.setInt(4, addKills);
            ps.setLong(5, now);
            ps.executeUpdate();
        }
    }

    /**
     * If the query fails entirely and Database.query returns the null default, the result falls
     * back to zero counts and empty lists.
     */
    public static ToolStats getStats(String toolKey, String fallbackLabel) {
        // Gepufferte Brueche erst schreiben, sonst fehlen frische Abbauten bis zu 5s lang.
        flush();
        ToolStats stats = Database.query(connection -> {
            String label = fallbackLabel;
            long blocksMined = 0;
            long kills = 0;
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT tool_label, blocks_mined, kills FROM tool_stats WHERE tool_key = ?")) {
                ps.setString(1, toolKey);
                try (ResultSet rs = ps.executeQuery()) {
                    // With no row for the key, the label stays fallbackLabel and both counts stay
                    // 0.
                    if (rs.next()) {
                        label = rs.getString(1);
                        blocksMined = rs.getLong(2);
                        kills = rs.getLong(3);
                    }
                }
            } catch (SQLException ignored) {
                // Bei Fehler bleiben die Standardwerte.
            }
            List<Entry> topBlocks = topEntries(connection, "tool_block_stats", "block_id", toolKey);
            List<Entry> topMobs = topEntries(connection, "tool_mob_stats", "mob_id", toolKey);
            return new ToolStats(toolKey, label, blocksMined, kills, topBlocks, topMobs);
        }, null);
        return stats != null ? stats : new ToolStats(toolKey, fallbackLabel, 0, 0, List.of(), List.of());
    }

    /**
     * Returns at most three rows, in descending order of amount. The SQL does not fix the order of
     * rows with equal amounts. The table and column names are spliced into the SQL from the
     * callers' string literals.
     */
    private static List<Entry> topEntries(Connection connection, String table, String idColumn,
                                          String toolKey) {
        List<Entry> out = new ArrayList<>();
        String sql = "SELECT " + idColumn + ", amount FROM " + table
                + " WHERE tool_key = ? ORDER BY amount DESC LIMIT 3";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, toolKey);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new Entry(rs.getString(1), rs.getInt(2)));
                }
            }
        } catch (SQLException ignored) {
            // Die Aufschluesselung bleibt dann leer.
        }
        return out;
    }
}
