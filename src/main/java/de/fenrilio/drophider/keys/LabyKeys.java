package de.fenrilio.drophider.keys;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keybinds, die in LabyMods eigenen Config-Dateien stehen — gelesen live aus
 * dem Spielverzeichnis (<code>labymod-neo</code>/<code>LabyMod</code>/<code>labymod</code>):
 * <ul>
 *   <li>Datei- bzw. Ordnername ergibt die <b>Gruppe</b>,</li>
 *   <li>Feldnamen (<code>hotkey</code>, <code>keybind</code>, …)
 *       ergeben den <b>Namen</b>,</li>
 *   <li>Werte sind Tastennamen oder <code>key.keyboard.…</code>/<code>key.mouse.…</code>.</li>
 * </ul>
 * HUD-/Widget-Dateien werden übersprungen; Ergebnisse werden 30 s gecacht.
 */
public final class LabyKeys {

    /**
     * source is the file path relative to the configs folder, always with forward slashes.
     */
    public record Entry(String group, String name, String key, String source) {}

    /** Sieht wie ein Tastenname aus (Großbuchstaben, Ziffern, Unterstrich). */
    private static final Pattern KEY_VALUE =
            Pattern.compile("^[A-Z][A-Z0-9_]{0,24}$");
    /**
     * Feldnamen, die Tasten meinen. Erkennt auch zusammengesetzte wie
     * <code>keyCode</code>/<code>leftClickKey</code>; Fehltreffer filtert
     * {@link #NO_FIELD}.
     */
    private static final Pattern KEY_FIELD =
            Pattern.compile("(?i).*(hotkey|keybind|key|bind).*");
    /**
     * Felder, die zwar "key/bind" enthalten, aber keine Tasten sind
     * (<code>keep</code>, <code>monkey</code>, <code>token</code> …).
     */
    private static final Pattern NO_FIELD = Pattern.compile(
            "(?i).*(api|token|secret|pass|session|license|uuid|skin|cape|public|private|server|keep|monkey|turkey|jockey|hockey).*");

    /**
     * Guarded by the synchronized entries(). cachedAt starts at 0, so the first call always scans.
     */
    private static List<Entry> cache = List.of();
    private static long cachedAt;
    private static boolean found;

    private LabyKeys() {}

    /** Ob LabyMod-Configs gefunden wurden (für den Leerfall der UI). */
    public static boolean found() {
        // found is set only by a scan, so refresh it first. Within 30 s it reflects the last scan.
        entries();
        return found;
    }

    public static synchronized List<Entry> entries() {
        long now = System.currentTimeMillis();
        // Files edited on disk show up only after the 30 s have passed.
        if (now - cachedAt < 30_000) return cache; // Cache 30 s
        cachedAt = now;
        List<Entry> out = new ArrayList<>();
        // Reset for every scan. It becomes true once any of the three folders exists, even if that
        // folder yields no entries.
        found = false;
        Path game = FabricLoader.getInstance().getGameDir();
        for (String dir : new String[]{"labymod-neo", "LabyMod", "labymod"}) {
            Path root = game.resolve(dir);
            if (!Files.isDirectory(root)) continue;
            found = true;
            // configs/-Unterordner bevorzugen, falls vorhanden
            Path configs = Files.isDirectory(root.resolve("configs"))
                    ? root.resolve("configs") : root;
            // At most 6 levels deep and 400 JSON files per folder. If walking fails, the rest of
            // that folder is dropped, but entries already read are kept.
            try (Stream<Path> files = Files.walk(configs, 6)) {
                files.filter(p -> p.toString().endsWith(".json")).limit(400).forEach(p -> read(configs, p, out));
            } catch (Exception ignored) {}
        }
        // Gleiche Einträge (Gruppe, Name, Taste) nur einmal behalten.
        java.util.Set<String> seen = new java.util.HashSet<>();
        // source is not part of the key, so one binding found in two files stays once, from
        // whichever file was read first.
        out.removeIf(e -> !seen.add(e.group() + "|" + e.name() + "|" + e.key()));
        // The "LabyMod" group comes first, then the other groups alphabetically ignoring case.
        // Within a group, entries sort by name.
        out.sort((a, b) -> a.group().equalsIgnoreCase(b.group())
                ? a.name().compareToIgnoreCase(b.name())
                : a.group().equalsIgnoreCase("LabyMod") ? -1 :
                  b.group().equalsIgnoreCase("LabyMod") ? 1 : a.group().compareToIgnoreCase(b.group()));
        return cache = out;
    }

    private static void read(Path configs, Path file, List<Entry> out) {
        try {
            if (Files.size(file) > 1_000_000) return; // riesige Dateien überspringen
            // Lowercased with forward slashes so the filters below match regardless of case and of
            // the platform's path separator.
            String low = configs.relativize(file).toString().replace('\\', '/')
                    .toLowerCase(Locale.ROOT);
            // HUD-Widgets: Tasten dort sind Anzeigeelemente, keine echten Belegungen.
            if (low.startsWith("hud/") || low.contains("/hud/")
                    || low.contains("widget") || low.contains("keystroke")) return;
            JsonElement root = JsonParser.parseString(Files.readString(file));
            Path rel = configs.relativize(file);
            // Gruppe aus dem Dateinamen; bei settings/config aus dem Ordnernamen.
            String fn = rel.getFileName().toString().replaceFirst("\\.json$", "");
            // For example, "waypoints/settings.json" becomes group "Waypoints". A top-level
            // settings.json has no parent folder, so it becomes "Settings".
            String group = (fn.equalsIgnoreCase("settings") || fn.equalsIgnoreCase("config"))
                    && rel.getNameCount() > 1
                    ? pretty(rel.getName(rel.getNameCount() - 2).toString()) : pretty(fn);
            // Fixes the capitalisation so the sort can put this group first.
            if (group.equalsIgnoreCase("labymod")) group = "LabyMod";
            walk(root, new ArrayList<>(), group, rel.toString().replace('\\', '/'), out, 0);
        } catch (Exception ignored) {
            // Kaputte Fremd-Config → überspringen
        }
    }

    private static void walk(JsonElement el, List<String> path, String group,
                             String source, List<Entry> out, int depth) {
        // The size limit is checked only on entry, so a single object with many key fields can
        // push the list somewhat past 500.
        if (depth > 12 || out.size() > 500) return;
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                String k = e.getKey();
                JsonElement v = e.getValue();
                // Keystroke-Gruppen überspringen
                if (k.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "")
                        .contains("keystroke")) continue;
                // Taste gefunden? (Wert sieht nach Tastenname aus, Feld meint Taste)
                if (KEY_FIELD.matcher(k).matches()
                        && !NO_FIELD.matcher(k).matches()) {
                    // If the field name fits but the value is not a key, nothing is added and the
                    // value is walked into instead, e.g. an object that holds the key.
                    String key = keyText(v);
                    if (key != null) {
                        List<String> p = new ArrayList<>(path);
                        p.add(k);
                        out.add(new Entry(group, name(p), key, source));
                        continue;
                    }
                }
                // path is one shared list. The element added here must be removed after the
                // recursive call, or siblings inherit it.
                path.add(k);
                walk(v, path, group, source, out, depth + 1);
                path.remove(path.size() - 1);
            }
        } else if (el.isJsonArray()) {
            // Array-Elemente mit einer Beschriftung bekommen diese als eigenen
            // Pfad, damit gleich aufgebaute Einträge unterscheidbar bleiben.
            int i = 0;
            for (JsonElement e : el.getAsJsonArray()) {
                i++;
                String label = e.isJsonObject() ? label(e.getAsJsonObject()) : null;
                if (label == null) {
                    walk(e, path, group, source, out, depth + 1);
                } else {
                    // A labelled element starts a fresh path holding only the label, so the outer
                    // path is dropped. The quote marks stop name() from prettifying it.
                    List<String> sub = new ArrayList<>();
                    sub.add("„" + label + "“");
                    walk(e, sub, group, source, out, depth + 1);
                }
            }
        }
    }

    /** Beschriftung für Array-Einträge, aus typischen LabyMod-Feldern. */
    private static final String[] LABEL_FIELDS = {
            "displayName", "name", "title", "message", "text", "command", "description", "id"
    };

    private static String label(JsonObject o) {
        for (String f : LABEL_FIELDS) {
            JsonElement v = o.get(f);
            if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) continue;
            // Strips §-formatting codes. The result is cut to 40 chars: 39 plus the ellipsis.
            String t = v.getAsString().replaceAll("§.", "").replace('\n', ' ').trim();
            if (!t.isEmpty()) return t.length() > 40 ? t.substring(0, 39) + "…" : t;
        }
        return null;
    }

    /** Wert als Taste erkannt? Dann dessen Anzeigename, sonst null. */
    private static String keyText(JsonElement v) {
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
            String s = v.getAsString().trim();
            if (s.startsWith("key.keyboard.") || s.startsWith("key.mouse.")) {
                // "key.keyboard.left.shift": the search from index 4 finds the dot after
                // "keyboard", giving "left.shift" and then "Left shift".
                return pretty(s.substring(s.indexOf('.', 4) + 1));
            }
            // Unassigned keys are shown as a dash.
            if (s.equals("NONE") || s.equals("UNKNOWN")) return "—";
            // "TRUE" and "FALSE" would otherwise pass KEY_VALUE.
            if (KEY_VALUE.matcher(s).matches()
                    && !s.equals("TRUE") && !s.equals("FALSE")) {
                return pretty(s);
            }
            return null;
        }
        // Kombination: Array von bis zu vier Tasten, mit "+" verbunden.
        if (v.isJsonArray() && !v.getAsJsonArray().isEmpty()
                && v.getAsJsonArray().size() <= 4) {
            List<String> parts = new ArrayList<>();
            for (JsonElement e : v.getAsJsonArray()) {
                String t = keyText(e);
                // One element that is not a key rejects the whole array.
                if (t == null) return null;
                parts.add(t);
            }
            // Unassigned parts are dropped. If all of them are unassigned, the result is a single
            // dash.
            parts.removeIf("—"::equals);
            return parts.isEmpty() ? "—" : String.join(" + ", parts);
        }
        return null;
    }

    /** Anzeigename aus den letzten zwei Pfadebenen, "Ebene › Feld". */
    private static String name(List<String> path) {
        List<String> p = path.subList(Math.max(0, path.size() - 2), path.size());
        StringBuilder b = new StringBuilder();
        for (String s : p) {
            if (b.length() > 0) b.append(" › ");
            // Quoted array labels are kept exactly as read.
            b.append(s.startsWith("„") ? s : pretty(s));
        }
        return b.toString();
    }

    /** "OpenMap_Fullscreen2" → "Open Map Fullscreen2", erster Buchstabe groß. */
    private static String pretty(String s) {
        String t = s.replaceAll("([a-z])([A-Z])", "$1 $2")
                .replace('_', ' ').replace('-', ' ').replace('.', ' ').trim();
        // If only separators remain, the input is returned unchanged, which also avoids charAt on
        // an empty string.
        if (t.isEmpty()) return s;
        // All caps: "LEFT_SHIFT" becomes "LEFT SHIFT" and then "Left shift". A single letter like
        // "A" stays as is.
        if (t.equals(t.toUpperCase(Locale.ROOT)) && t.length() > 1) {
            t = t.charAt(0) + t.substring(1).toLowerCase(Locale.ROOT);
        }
        return Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }
}
