/*
 * Builds a searchable list of tabs, widget labels, particle ids and sound ids, then ranks it
 * against a typed query. index() makes every visible tab's screen off-screen, sizes it to the
 * current window and walks its widget tree through collect(). It then adds one entry per particle
 * id and per sound node, and caches the result in static fields until invalidate() runs or the
 * string read into lang changes. search() keeps only entries that match every query word and sorts
 * them by score. kindLabel() turns an entry's kind into display text.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.SoundTree;
import de.fenrilio.drophider.gui.ui.Tile;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.leihcenter.Leihcenter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_437;

/**
 * Global settings search across all tabs.
 *
 * Results are discovered by building every tab's DropHiderTabScreen
 * off-screen and walking its real widget tree.
 */
public final class GlobalSearch {

    /**
     * Values stored in Entry.kind; search() gives each a different score bonus and kindLabel()
     * maps each to text.
     */
    public static final int KIND_TAB = 0;
    public static final int KIND_SETTING = 1;
    public static final int KIND_PARTICLE = 2;
    public static final int KIND_SOUND = 3;

    /**
     * @param widget widget to click to toggle boolean settings (ToggleSwitch /
     *               Tile), null for everything else
     */
    public record Entry(
            String label, String where, DropHiderTabScreen.Category cat,
            int kind, String preset, class_339 widget, String hay) {}

    /** Tabs whose widgets are not auto-indexed. */
    private static final Set<DropHiderTabScreen.Category> SKIP = EnumSet.of(
            DropHiderTabScreen.Category.HAND,
            DropHiderTabScreen.Category.SIGN,
            DropHiderTabScreen.Category.SIGNGEN,
            DropHiderTabScreen.Category.LC_CHAT,
            DropHiderTabScreen.Category.LC_LEND,
            DropHiderTabScreen.Category.LC_STOCK,
            DropHiderTabScreen.Category.GAMES,
            DropHiderTabScreen.Category.TUTORIAL,
            DropHiderTabScreen.Category.HELP,
            DropHiderTabScreen.Category.UPDATES,
            DropHiderTabScreen.Category.SHOTS,
            DropHiderTabScreen.Category.ITEMDB,
            DropHiderTabScreen.Category.CHATLOGS,
            DropHiderTabScreen.Category.CHESTTRACKER,
            DropHiderTabScreen.Category.HOTKEYS,
            DropHiderTabScreen.Category.KEYBOARD);

    /** Generic widget labels never worth indexing. */
    private static final Set<String> NOISE =
            Set.of("<", ">", "✕", "+", "-", "−", "?", "…", "reset", "zurück", "back", "fertig", "done", "ok", "x");

    /** DE↔EN synonyms used when matching query words. */
    private static final Map<String, String> SYN = Map.ofEntries(
            Map.entry("break", "abbau"),
            Map.entry("abbau", "break"),
            Map.entry("partikel", "particle"),
            Map.entry("particle", "partikel"),
            Map.entry("sound", "ton"),
            Map.entry("ton", "sound"),
            Map.entry("lautstärke", "sound"),
            Map.entry("volume", "sound"),
            Map.entry("mute", "stumm"),
            Map.entry("stumm", "mute"),
            Map.entry("hotkey", "taste"),
            Map.entry("taste", "hotkey"),
            Map.entry("ausblenden", "hide"),
            Map.entry("hide", "ausblenden"),
            Map.entry("verstecken", "ausblenden"),
            Map.entry("kiste", "chest"),
            Map.entry("chest", "kiste"),
            Map.entry("preis", "price"),
            Map.entry("price", "preis"),
            Map.entry("drop", "fallen"),
            Map.entry("werkzeug", "tool"),
            Map.entry("tool", "werkzeug"),
            Map.entry("knopf", "button"),
            Map.entry("button", "knopf"),
            Map.entry("regen", "rain"),
            Map.entry("rain", "regen"),
            Map.entry("nebel", "fog"),
            Map.entry("fog", "nebel"));

    /**
     * Cached result of index(); null means it must be rebuilt on the next search.
     */
    private static List<Entry> index;
    /**
     * Value of lang when index was built; a different value forces a rebuild even if index is set.
     */
    private static String indexLang = "";

    private GlobalSearch() {}

    /**
     * Drops the cache so the next search() rebuilds it, picking up changes such as modEnabled or
     * Leihcenter.canSee results that were read at build time.
     */
    public static void invalidate() {
        index = null;
    }

    /**
     * Builds the key "gui.multimod.cat." plus the lowercased enum name, e.g. PARTICLES gives
     * "gui.multimod.cat.particles", and returns its resolved string.
     */
    private static String catName(DropHiderTabScreen.Category c) {
        return class_2561.method_43471("gui.multimod.cat." + c.name().toLowerCase(java.util.Locale.ROOT)).getString();
    }

    /**
     * Synchronized so two concurrent searches cannot build the list twice or see half-set fields;
     * the window size is read once and reused for every off-screen screen.
     */
    private static synchronized List<Entry> index() {
        String lang = class_310.method_1551().field_1690.field_1883;
        if (index != null && lang.equals(indexLang)) {
            return index;
        }
        List<Entry> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // Tabs are visited in enum order, and that order carries through to equal-scoring results
        // because the sort in search() is stable.
        for (DropHiderTabScreen.Category c : DropHiderTabScreen.Category.values()) {
            // The TAG tab is only indexed when the mod is enabled
            if (c == DropHiderTabScreen.Category.TAG && !DropHiderConfig.modEnabled) {
                continue;
            }
            // Tabs the player cannot currently see are not indexed
            if (!Leihcenter.canSee(c)) {
                continue;
            }
            // Every visible tab gets a KIND_TAB entry, including tabs in SKIP; only their widgets
            // are left out.
            String where = catName(c);
            String desc = class_2561.method_43471("gui.multimod.cat." + c.name().toLowerCase(java.util.Locale.ROOT) + ".desc").getString();
            out.add(new Entry(where, desc, c, KIND_TAB, null, null,
                    (where + " " + desc).toLowerCase(Locale.ROOT)));
            if (SKIP.contains(c)) {
                continue;
            }
            try {
                // Screens are created with null arguments, so tabs whose create() returns null or
                // throws add nothing beyond their tab entry.
                class_437 s = DropHiderTabScreen.create(c, null, null);
                if (s == null) continue;
                s.method_25423(w, h); // runs method_25426 → builds the real widget tree
                collect(s, c, where, out, seen);
            } catch (Throwable ignored) {
                // Best-effort: a tab that fails to build off-screen is skipped
            }
        }

        // Particle types, listed under the particles tab
        String pw = catName(DropHiderTabScreen.Category.PARTICLES);
        for (class_2960 id : DropHiderConfig.allParticleIds()) {
            // Vanilla particles drop the namespace, e.g. minecraft:block_marker becomes
            // "block_marker"; other namespaces keep the full id. The hay also holds the name with
            // underscores as spaces, so "block marker" matches.
            String n = id.method_12836().equals("minecraft") ? id.method_12832() : id.toString();
            out.add(new Entry(n, pw, DropHiderTabScreen.Category.PARTICLES, KIND_PARTICLE, n, null,
                    (n + " " + n.replace('_', ' ') + " " + pw + " particle partikel")
                            .toLowerCase(Locale.ROOT)));
        }

        // Sound events: label is the full dotted id
        String sw = catName(DropHiderTabScreen.Category.SOUNDS);
        try {
            // Each node's full dotted path becomes the label and its last segment the preset;
            // nodes with an empty last segment are skipped.
            for (SoundTree.Node node : SoundTree.allNodes()) {
                String n = node.lastSegment();
                if (n.isEmpty()) continue;
                String full = String.join(".", node.segments);
                out.add(new Entry(full, sw, DropHiderTabScreen.Category.SOUNDS, KIND_SOUND, n, null,
                        (full + " " + full.replace('.', ' ').replace('_', ' ') + " sound")
                                .toLowerCase(Locale.ROOT)));
            }
        } catch (Throwable ignored) {
            // Sounds are skipped if the sound list cannot be read
        }

        // Cache fields are set only after the whole list is built, so a failure part-way never
        // leaves a partial index cached.
        index = out;
        indexLang = lang;
        return out;
    }

    /**
     * Depth-first walk: children of a container are visited before the container itself is checked
     * as a widget, so a node that is both gets its children indexed first.
     */
    private static void collect(class_364 l, DropHiderTabScreen.Category c, String where, List<Entry> out, Set<String> seen) {
        if (l instanceof class_4069 ce) {
            for (class_364 ch : ce.method_25396()) {
                collect(ch, c, where, out, seen);
            }
        }
        if (l instanceof class_339 wd) {
            if (l instanceof class_342) {
                return; // text fields are not indexed
            }
            // Labels under three characters or matching NOISE case-insensitively are dropped, e.g.
            // "ok" fails the length test and "Back" matches NOISE.
            String label = wd.method_25369().getString().trim();
            if (label.length() < 3 || NOISE.contains(label.toLowerCase(Locale.ROOT))) {
                return;
            }
            // The key is category plus label, so the same label repeats across tabs but only its
            // first widget within one tab is kept.
            if (!seen.add(c + "|" + label)) {
                return;
            }
            // Only toggle widgets are stored in the entry, so a result can flip them directly;
            // other settings keep a null widget.
            boolean toggle = wd instanceof ToggleSwitch || wd instanceof Tile;
            out.add(new Entry(label, where, c, KIND_SETTING, null, toggle ? wd : null,
                    (label + " " + where).toLowerCase(Locale.ROOT)));
        }
    }

    /**
     * Every query word must occur in the label or hay, directly or through its SYN partner;
     * otherwise the entry is dropped. Results come back highest score first, cut off once max is
     * reached.
     */
    public static List<Entry> search(String query, int max) {
        String q = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
        // Queries under two characters after trimming return nothing, so the index is not built
        // for them.
        if (q.length() < 2) {
            return List.of();
        }
        String[] words = q.split("\\s+");
        List<Object[]> scored = new ArrayList<>();
        for (Entry e : index()) {
            String label = e.label().toLowerCase(java.util.Locale.ROOT);
            int s = 0;
            boolean all = true;
            for (String w : words) {
                // SYN gives one partner per word and only one way for some words: "lautstärke"
                // also tries "sound", but "sound" tries "ton", not "lautstärke".
                String alt = SYN.get(w);
                boolean inLabel = label.contains(w) || (alt != null && label.contains(alt));
                boolean inHay = inLabel || e.hay().contains(w) || (alt != null && e.hay().contains(alt));
                if (!inHay) {
                    all = false;
                    break;
                }
                // A word in the label scores 30 and one found only in the hay scores 10. Example:
                // query "nebel" on setting "Hide fog" hits "fog" via SYN for 30, gets no prefix
                // bonus, +20 for a setting and minus 8/4=2 for length, giving 48.
                s += inLabel ? 30 : 10;
            }
            if (!all) {
                continue;
            }
            // Bonus for the whole trimmed query as typed, not its synonyms: 60 if the label starts
            // with it, 25 if it appears elsewhere.
            if (label.startsWith(q)) {
                s += 60;
            } else if (label.contains(q)) {
                s += 25;
            }
            s += switch (e.kind()) {
                case KIND_TAB -> 15;          // tabs rank higher
                case KIND_SETTING -> 20;       // direct settings rank highest
                case KIND_PARTICLE -> 0;
                default -> -5;                 // sounds rank lower
            };
            // Longer labels lose up to 20 points, one per four characters, so short exact names
            // outrank long ones.
            s -= Math.min(20, label.length() / 4);
            scored.add(new Object[]{s, e});
        }
        // Scores are compared in reverse for descending order; equal scores keep index order
        // because List.sort is stable.
        scored.sort((a, b) -> Integer.compare((int) b[0], (int) a[0]));
        List<Entry> out = new ArrayList<>();
        for (Object[] o : scored) {
            out.add((Entry) o[1]);
            if (out.size() >= max) {
                break;
            }
        }
        return out;
    }

    /**
     * Any kind other than tab, particle or sound, including KIND_SETTING, gets the setting label.
     */
    public static String kindLabel(int kind) {
        return switch (kind) {
            case KIND_TAB -> I18n.t("Reiter");
            case KIND_PARTICLE -> I18n.t("Partikel");
            case KIND_SOUND -> I18n.t("Sound");
            default -> I18n.t("Einstellung");
        };
    }
}
