/*
 * Builds a per-world index of which remembered containers hold which item groups, from rows the
 * chest tracker stored in the database. sorts() decides when the cache is stale: on a world
 * change, after invalidate(), or once it is older than 30 seconds. It then runs query through
 * Database.execute, groups the rows into Sort objects and publishes the finished map on the client
 * thread. Callers get the last published map, or an empty one while the loaded data belongs to
 * another world. key() builds the same group keys for live stacks, nearest and dist measure from
 * the player, and icons are rebuilt from stored strings and cached.
 */
package de.fenrilio.drophider.kisten;

import de.fenrilio.drophider.chesttracker.ItemComponentCodec;
import de.fenrilio.drophider.storage.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Aggregated view of the tracked inventories for the "find a box" feature.
 * Built off-thread from the rows the chest tracker stored, cached per world
 * and rebuilt when marked dirty or older than 30 seconds.
 */
public final class Stock {
    private Stock() {}

    /** One storage location holding a group. */
    public static final class Loc {
        /**
         * One row of query: a group in one container, with count summed over all of that
         * container's stacks.
         */
        public String key, itemId, name, components, dim;
        public int x, y, z;
        public long count;
        public class_2338 pos() { return new class_2338(x, y, z); }
    }

    /** All locations for one group key. */
    public static final class Sort {
        public String key, itemId, name, components;
        public long total;
        public final List<Loc> locs = new ArrayList<>();
        /**
         * Built lazily on the first icon() call, then reused.
         */
        private class_1799 icon;
        public class_1799 icon() {
            if (icon == null) icon = Stock.icon(itemId, components);
            return icon;
        }
    }

    /**
     * Replaced only inside the mc.execute callback after a load finishes; loading keeps at most
     * one rebuild in flight.
     */
    private static volatile Map<String, Sort> sorts = Map.of();
    private static volatile String loadedWorld = "";
    private static volatile long loadedAt;
    private static volatile boolean loading;
    /**
     * Starts true so the first call triggers a load.
     */
    private static volatile boolean dirty = true;

    /** Pull all stored rows for a world, one per group and container. */
    public static List<Loc> query(Connection c, String worldKey) {
        List<Loc> out = new ArrayList<>();
        // Groups by group key and container id, so each container yields one row per group; MAX
        // picks one id, name and component string per group, and SUM adds up the counts.
        String sql = "SELECT i.group_key, MAX(i.item_id), MAX(i.display_name),"
                + " MAX(i.components), c.dimension, c.x, c.y, c.z, SUM(i.count)\n"
                + "FROM container_items i JOIN containers c ON c.id = i.container_id\n"
                + "WHERE c.world_key = ?\nGROUP BY i.group_key, c.id\n";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, worldKey);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Loc l = new Loc();
                    l.key = rs.getString(1);
                    l.itemId = rs.getString(2);
                    l.name = rs.getString(3);
                    l.components = rs.getString(4);
                    l.dim = rs.getString(5);
                    l.x = rs.getInt(6);
                    l.y = rs.getInt(7);
                    l.z = rs.getInt(8);
                    l.count = rs.getLong(9);
                    out.add(l);
                }
            }
        } catch (Exception ignored) {}
        // Any database error is swallowed, returning the rows read before it, possibly none.
        return out;
    }

    /** Mark the current world's cache stale (new contents captured). */
    public static void invalidate() { dirty = true; }

    /** Current aggregate, or empty while the first load runs. Rebuilds async. */
    public static Map<String, Sort> sorts() {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return Map.of();
        String wk = Kisten.worldKey();
        // For example, with the last load at time 0, a call at 30.001 s is stale even when nothing
        // was invalidated.
        boolean stale = !wk.equals(loadedWorld) || dirty
                || System.currentTimeMillis() - loadedAt > 30_000L;
        if (stale && !loading) {
            loading = true;
            // dirty is cleared before the query starts, so an invalidate() that arrives during the
            // load causes one more rebuild afterwards.
            dirty = false;
            Database.execute(c -> {
                List<Loc> rows = query(c, wk);
                Map<String, Sort> m = new LinkedHashMap<>();
                for (Loc l : rows) {
                    // The first row for a key supplies the id, name and components; later rows
                    // only add their count and location.
                    Sort s = m.computeIfAbsent(l.key, k -> {
                        Sort n = new Sort();
                        n.key = k; n.itemId = l.itemId; n.name = l.name;
                        n.components = l.components;
                        return n;
                    });
                    s.total += l.count;
                    s.locs.add(l);
                }
                // The result is handed to the client thread, which swaps the map and clears
                // loading in one step.
                mc.execute(() -> {
                    sorts = m; loadedWorld = wk; loadedAt = System.currentTimeMillis();
                    loading = false;
                });
            });
        }
        // Until the new world's load lands, callers see an empty map rather than another world's
        // data.
        return wk.equals(loadedWorld) ? sorts : Map.of();
    }

    public static Sort get(String key) { return sorts().get(key); }

    /** Group key for a live stack — same scheme the tracker stores. */
    public static String key(class_1799 stack) {
        // Null and empty stacks give null, which callers treat as no item.
        if (stack == null || stack.method_7960()) return null;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : ItemComponentCodec.cachedGroupKey(id.toString(), stack);
    }

    private static final Map<String, class_1799> ICONS =
            new HashMap<>();

    /** Icon for a stored key string (the overview rows never hold the stack). */
    static class_1799 icon(String itemId, String components) {
        // The key joins id and component string; a null component string becomes the text "null".
        String k = itemId + "|" + components;
        class_1799 cached = ICONS.get(k);
        if (cached != null) return cached;
        class_1799 stack = class_1799.field_8037;
        try {
            class_2960 id =
                    class_2960.method_12829(itemId);
            class_1792 item = id == null ? null
                    : class_7923.field_41178.method_10223(id)
                    .map(class_6880.class_6883::comp_349).orElse(null);
            var mc = class_310.method_1551();
            // With no loaded level or an unknown id, the empty stack is cached for this key
            // instead.
            if (item != null && mc.field_1687 != null)
                stack = components == null ? new class_1799(item)
                        : ItemComponentCodec.decodeOrPlain(components, item,
                        mc.field_1687.method_30349());
        } catch (Exception ignored) {}
        // The cache is bounded by dropping all entries once it holds more than 2000.
        if (ICONS.size() > 2000) ICONS.clear();
        ICONS.put(k, stack);
        return stack;
    }

    /** Nearest remembered box for a sort, by straight-line distance. */
    public static Loc nearest(Sort s) {
        var mc = class_310.method_1551();
        if (s == null || mc.field_1724 == null) return null;
        // Only boxes in the current dimension count.
        String dim = Kisten.dim();
        Loc best = null; double bd = Double.MAX_VALUE;
        for (Loc l : s.locs) {
            if (!l.dim.equals(dim)) continue;
            // Squared distance to the block centre is enough for comparison; for example, a box 3
            // blocks away scores 9 and beats one 4 blocks away at 16.
            double d = mc.field_1724.method_5649(l.x + 0.5, l.y + 0.5, l.z + 0.5);
            if (d < bd) { bd = d; best = l; }
        }
        return best;
    }

    public static int dist(int x, int y, int z) {
        var mc = class_310.method_1551();
        // Rounds the distance to whole metres, so a squared distance of 150 gives about 12.25 and
        // then 12; with no player the result is 0.
        return mc.field_1724 == null ? 0 : (int) Math.round(Math.sqrt(
                mc.field_1724.method_5649(x + 0.5, y + 0.5, z + 0.5)));
    }

    /**
     * Counts locations, meaning containers holding the group, across every dimension.
     */
    public static int boxes(Sort s) { return s == null ? 0 : s.locs.size(); }
}
