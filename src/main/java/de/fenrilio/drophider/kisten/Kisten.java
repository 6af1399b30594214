package de.fenrilio.drophider.kisten;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.storage.WorldKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kisten-Daten pro Welt: Gebiete ({@link Area}), in denen Kisten erfasst
 * werden, und Heimatposten ({@link Fixed}) — Kisten, die markierte Items
 * dauerhaft enthalten sollen. Gespeichert in {@code kisten.json}; dazu
 * tägliche Sicherung und Export des Kistenbestands.
 */
public final class Kisten {

    private static final Logger LOG = LoggerFactory.getLogger("multimod/Kisten");
    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("multimod");
    private static final Path FILE = DIR.resolve("kisten.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Ein Gebiet (Hub): Rechteck in x/z innerhalb einer Dimension. */
    public static final class Area {
        /**
         * The corners may be in any order, and bounds are inclusive. Corners (10,5) and (-2,8)
         * cover x -2..10 and z 5..8, at any y.
         */
        public String name, dim;
        public int x1, z1, x2, z2;

        public boolean contains(String d, int x, int z) {
            return dim.equals(d) && x >= Math.min(x1, x2) && x <= Math.max(x1, x2)
                    && z >= Math.min(z1, z2) && z <= Math.max(z1, z2);
        }
    }

    /** Ein Item eines Heimatpostens. */
    public static final class FixedItem {
        public String key, itemId, name;
        public FixedItem() {}
        public FixedItem(String key, String id, String name) {
            this.key = key; this.itemId = id; this.name = name;
        }
    }

    /** Eine Heim-Kiste mit ihrem festen Inhalt. */
    public static final class Fixed {
        public String dim;
        public int x, y, z;
        public List<FixedItem> items = new java.util.ArrayList<>();

        public class_2338 pos() { return new class_2338(x, y, z); }
        /**
         * Exact block match, including y and dimension.
         */
        public boolean at(String d, class_2338 p) {
            return dim.equals(d) && x == p.method_10263() && y == p.method_10264() && z == p.method_10260();
        }
        /**
         * Matches by key, not by itemId.
         */
        public boolean has(String key) {
            for (FixedItem i : items) if (i.key.equals(key)) return true;
            return false;
        }
    }

    /** Was pro Welt gemerkt wird: Hubs UND Heimatposten. */
    public static final class WorldData {
        public List<Area> areas = new java.util.ArrayList<>();
        public List<Fixed> fixed = new java.util.ArrayList<>();
    }

    /** worldKey → Daten. */
    private static java.util.Map<String, WorldData> data = new java.util.HashMap<>();
    /** Rücknahme: Welt und gesicherter Stand der Posten vor der letzten Änderung. */
    private static String undoWorld, undoJson;
    private static boolean loaded;

    private Kisten() {}

    private static synchronized void load() {
        if (loaded) return;
        // Set before reading, so the file is read at most once per session. If it is missing or
        // unreadable, data stays an empty map.
        loaded = true;
        try {
            if (Files.exists(FILE)) {
                java.util.Map<String, WorldData> m = GSON.fromJson(
                        Files.readString(FILE, StandardCharsets.UTF_8), new TypeToken<java.util.Map<String, WorldData>>() {}.getType());
                // Gson returns null for an empty file; the empty map is kept then.
                if (m != null) data = m;
            }
        } catch (Exception e) {
            LOG.warn("kisten.json nicht lesbar", e);
            // Keep a copy of the unreadable file, because the next save replaces it.
            try {
                Files.copy(FILE, FILE.resolveSibling("kisten.json.bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyError) {
                LOG.warn("kisten.json nicht gesichert", copyError);
            }
        }
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(DIR);
            // Writing a temp file first and then replacing atomically means an interrupted write
            // leaves the previous kisten.json intact.
            Path tmp = FILE.resolveSibling("kisten.json.tmp");
            Files.writeString(tmp, GSON.toJson(data), StandardCharsets.UTF_8);
            Files.move(tmp, FILE, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            LOG.warn("kisten.json nicht speicherbar", e);
        }
    }

    private static String wkCache = "";
    private static long wkAt;

    /** Aktuelle Welt-Kennung, höchstens 1×/Sekunde neu berechnet. */
    public static String worldKey() {
        long now = System.currentTimeMillis();
        // wkAt starts at 0, so the first call computes. A world switch is noticed up to one second
        // late.
        if (now - wkAt > 1000) {
            wkCache = WorldKey.current(class_310.method_1551()).key();
            wkAt = now;
        }
        return wkCache;
    }

    public static String dim() {
        class_310 mc = class_310.method_1551();
        // Returns an empty string when field_1687 is null, which never equals an area's dim.
        return mc.field_1687 == null ? "" : mc.field_1687.method_27983().method_29177().toString();
    }

    /** Die Daten der aktuellen Welt (lazy anlegen). */
    public static synchronized WorldData world() {
        load();
        // The entry is created on first access but only reaches the file with the next save().
        return data.computeIfAbsent(worldKey(), k -> new WorldData());
    }

    /**
     * Erfassung an diesem Ort erlaubt? Immer, wenn die Hub-Beschränkung aus ist
     * oder die Welt noch keinen Hub hat; sonst nur innerhalb eines Hubs.
     */
    public static boolean recordAllowed(String dim, class_2338 pos) {
        if (!DropHiderConfig.kistenAreasOnly) return true;
        List<Area> areas = world().areas;
        if (areas.isEmpty()) return true; // noch kein Hub gesetzt → es läuft überall
        return areaAt(dim, pos) != null;
    }

    /** Der Hub, der diesen Punkt enthält (null: außerhalb / keiner). */
    public static Area areaAt(String dim, class_2338 pos) {
        for (Area a : world().areas) {
            if (a.contains(dim, pos.method_10263(), pos.method_10260())) return a;
        }
        return null;
    }

    // ---- Hub-Anlage ----

    /** Halbfertige Gebietsanlage: erste Ecke, zweite folgt. */
    public static class_2338 corner1, corner2;
    public static String cornerDim;

    /** Gebiet aus Ecke 1 und 2 anlegen; null bei Erfolg, sonst Fehlermeldung. */
    public static String addArea(String name) {
        if (corner1 == null || corner2 == null) return "Erst Ecke 1 und Ecke 2 setzen.";
        // The default number is the count before any same-name area is removed.
        if (name == null || name.isBlank()) name = "Bereich " + (world().areas.size() + 1);
        Area a = new Area();
        a.name = name.trim(); a.dim = cornerDim;
        a.x1 = corner1.method_10263(); a.z1 = corner1.method_10260();
        a.x2 = corner2.method_10263(); a.z2 = corner2.method_10260();
        world().areas.removeIf(o -> o.name.equalsIgnoreCase(a.name)); // Name = überschreiben
        world().areas.add(a);
        // The corners are cleared only on success; a failed attempt keeps them.
        corner2 = null; corner1 = null;
        save();
        return null; // ok
    }

    public static void removeArea(Area a) { world().areas.remove(a); save(); }

    /** Der Posten an exakt dieser Kiste, oder null. */
    public static Fixed fixedAt(String dim, class_2338 pos) {
        for (Fixed f : world().fixed) if (f.at(dim, pos)) return f;
        return null;
    }

    /** Alle Posten, die ein Item dauerhaft führen sollen. */
    public static List<Fixed> fixedFor(String key) {
        List<Fixed> out = new java.util.ArrayList<>();
        for (Fixed f : world().fixed) if (f.has(key)) out.add(f);
        return out;
    }

    /**
     * Ein anderer Posten in derselben Dimension, der dieses Item führen soll,
     * oder null.
     */
    public static Fixed fixedElsewhere(String key, String dim, class_2338 here) {
        // Liegt die Kiste in einem Gebiet, zählen nur Posten im selben Gebiet.
        Area area = areaAt(dim, here);
        for (Fixed f : world().fixed) {
            // The post at this very chest never counts as "elsewhere".
            if (!f.has(key) || f.at(dim, here)) continue;
            if (!f.dim.equals(dim)) continue;
            // If the chest is outside every area, any post in the same dimension counts. The first
            // match in list order is returned.
            if (area != null && !area.contains(f.dim, f.x, f.z)) continue;
            return f;
        }
        return null;
    }

    /**
     * Snapshots only the current world's posts as JSON; areas are not covered. Each change
     * overwrites the previous snapshot.
     */
    private static void remember() { undoWorld = worldKey(); undoJson = GSON.toJson(world().fixed); }

    /** Postenkiste anlegen/erweitern. Ersetzen löscht vorher. */
    public static void addFixed(String dim, class_2338 pos, List<FixedItem> items, boolean replace) {
        // The snapshot is taken even when the call ends up changing nothing.
        remember();
        Fixed f = fixedAt(dim, pos);
        if (f == null) {
            f = new Fixed(); f.dim = dim; f.x = pos.method_10263(); f.y = pos.method_10264(); f.z = pos.method_10260();
            world().fixed.add(f);
        }
        if (replace) f.items.clear();
        // Items whose key is already present are kept. Duplicate keys within items are added only
        // once.
        for (FixedItem i : items) if (!f.has(i.key)) f.items.add(i);
        save();
    }

    /** Eine Kiste aus den Posten nehmen. */
    public static void removeFixed(String dim, class_2338 pos) {
        Fixed f = fixedAt(dim, pos);
        if (f == null) return;
        // Snapshot only when a post exists, so a no-op keeps the earlier undo state.
        remember();
        world().fixed.remove(f);
        save();
    }

    /** Ein einzelnes Item aus dem Posten nehmen. */
    public static void removeFixedItem(Fixed f, FixedItem i) {
        remember();
        f.items.remove(i);
        // Removing the last item drops the whole post.
        if (f.items.isEmpty()) world().fixed.remove(f);
        save();
    }

    // ---- Rückgängig (1 Schritt, nur in derselben Welt) ----

    public static boolean canUndo() { return undoJson != null && worldKey().equals(undoWorld); }

    public static void undo() {
        if (!canUndo()) return;
        // Restores the snapshot into the current world. undoJson is cleared so undo works once,
        // and undo takes no snapshot itself, so there is no redo.
        List<Fixed> back = GSON.fromJson(undoJson, new TypeToken<List<Fixed>>() {}.getType());
        world().fixed = back == null ? new java.util.ArrayList<>() : back;
        undoJson = null;
        save();
    }

    // ===================================================================
    // Sicherung & Export
    // ===================================================================

    private static final java.time.format.DateTimeFormatter DAY =
            java.time.format.DateTimeFormatter.ISO_LOCAL_DATE;

    /**
     * Optionale Sicherung: kopiert die Datenbank und die Kistendaten in
     * {@code multimod/kisten-backup/} — höchstens einmal am Tag, Kopien der
     * letzten drei Tage bleiben.
     */
    public static void backupIfDue() {
        if (!DropHiderConfig.kistenBackup) return;
        String today = java.time.LocalDate.now().format(DAY);
        if (today.equals(DropHiderConfig.kistenBackupDay)) return;
        // The day is recorded and saved before copying, so a failed copy is not retried that day.
        DropHiderConfig.kistenBackupDay = today;
        DropHiderConfig.save();
        Thread t = new Thread(() -> {
            try {
                Path dir = DIR.resolve("kisten-backup");
                Files.createDirectories(dir);
                Path db = Database.file();
                if (db != null && Files.exists(db)) {
                    // A second copy on the same day replaces the first.
                    Files.copy(db, dir.resolve(today + "-" + db.getFileName()),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                if (Files.exists(FILE)) {
                    Files.copy(FILE, dir.resolve(today + "-kisten.json"),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                prune(dir);
            } catch (Exception e) {
                LOG.warn("Kisten-Sicherung fehlgeschlagen", e);
            }
        }, "multimod-kisten-backup");
        // A daemon thread does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Dateien löschen, deren Datumspräfix drei oder mehr Tage zurückliegt. */
    private static void prune(Path dir) throws IOException {
        String cut = java.time.LocalDate.now().minusDays(3).format(DAY);
        try (java.util.stream.Stream<Path> s = Files.list(dir)) {
            for (Path p : s.toList()) {
                String n = p.getFileName().toString();
                // ISO dates sort as text in date order. With today as day 0, prefixes from day -3
                // and older are deleted, so today and the two previous days remain. Names shorter
                // than 10 chars are skipped.
                if (n.length() >= 10 && n.substring(0, 10).compareTo(cut) <= 0) {
                    Files.deleteIfExists(p);
                }
            }
        }
    }

    /**
     * DB auslesen → JSON-Rohdaten + Summen-Markdown. Auf dem DB-Thread
     * abgefragt, auf dem Client-Thread geschrieben — der Extrakt landet als
     * {@code config/multimod/kisten-export/<zeit>-…}.
     */
    public static void export() {
        class_310 mc = class_310.method_1551();
        String wk = worldKey();
        // Queries on the database thread and writes on the client thread. wk is taken before, so
        // the export uses the world current at the call.
        Database.execute(c -> {
            java.util.List<Stock.Loc> rows = Stock.query(c, wk);
            mc.execute(() -> {
                try {
                    Path dir = DIR.resolve("kisten-export");
                    Files.createDirectories(dir);
                    String stamp = java.time.LocalDateTime.now()
                            .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm"));
                    // The stamp has minute resolution, so a second export within the same minute
                    // overwrites the first.
                    Files.writeString(dir.resolve(stamp + "-kisten.json"),
                            GSON.toJson(rows), StandardCharsets.UTF_8);

                    // Summen: Item → Gesamtmenge und Zahl der Kisten.
                    java.util.Map<String, long[]> sum = new java.util.TreeMap<>();
                    java.util.Map<String, String> names = new java.util.HashMap<>();
                    java.util.Map<String, java.util.Set<String>> boxes = new java.util.HashMap<>();
                    for (Stock.Loc l : rows) {
                        // Counts are summed per key. The display name comes from the last row
                        // seen.
                        sum.computeIfAbsent(l.key, k -> new long[1])[0] += l.count;
                        names.put(l.key, l.name);
                        // Chests are counted as distinct position strings per item.
                        boxes.computeIfAbsent(l.key, k -> new java.util.HashSet<>())
                                .add(l.dim + l.x + "," + l.y + "," + l.z);
                    }
                    StringBuilder md = new StringBuilder(
                            "# Kisten-Summen (" + stamp + ")\n\n| Item | Menge | Kisten |\n|---|---:|---:|\n");
                    // Sorted by total, descending. Ties keep the TreeMap's key order because
                    // sorting an ordered stream is stable.
                    sum.entrySet().stream()
                            .sorted((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]))
                            .forEach(en -> md.append("| ").append(names.get(en.getKey()).replace("|", "/"))
                                    .append(" | ").append(en.getValue()[0]).append(" | ")
                                    .append(boxes.get(en.getKey()).size()).append(" |\n"));
                    Files.writeString(dir.resolve(stamp + "-summen.md"), md, StandardCharsets.UTF_8);
                    // The same three-day pruning applies to exports.
                    prune(dir);
                    msg("Export gespeichert: config/multimod/kisten-export/" + stamp + "-…");
                } catch (IOException e) {
                    msg("Export fehlgeschlagen: " + e.getMessage());
                }
            });
        });
    }

    public static void msg(String text) {
        class_310 mc = class_310.method_1551();
        // Does nothing while field_1724 is null. The text passes through I18n.t before display.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ").method_54663(16758087)
                    .method_10852(class_2561.method_43470(I18n.t(text)).method_54663(15592943)), false);
        }
    }

}
