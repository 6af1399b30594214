/*
 * Keeps a user-editable list of inventory buttons, each sending a server command, and persists it
 * as pretty-printed JSON in the config directory. all loads the list lazily on first access and
 * caps it at MAX entries. load falls back to defaults when the file is missing, unreadable or
 * empty. resetPositions and reset write the list back through save. defaults, freeSpot and
 * resetPositions share one seven-column grid with a 24-pixel pitch starting at (8, 170). A
 * button's icon comes from its item ID or, failing that, from guessIcon, which maps the command to
 * an item and caches the result per command.
 */
package de.fenrilio.drophider.buttons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Frei platzierbare Inventar-Knöpfe mit Item-Symbol. Jeder Knopf sendet
 * einen Befehl an den Server; die Liste wird als JSON im Config-Ordner
 * gespeichert.
 */
public final class InvButtons {
    /**
     * Upper bound on stored buttons: load truncates longer lists to this size, and freeSpot probes
     * exactly this many grid cells.
     */
    public static final int MAX = 50;
    /** Kantenlänge eines Knopfes */
    public static final int SIZE = 22;

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("multimod").resolve("inventory-buttons.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first all() or load(). reset and load replace the whole list object, so a
     * list obtained from an earlier all() is no longer the stored one afterwards.
     */
    private static List<Button> buttons;

    /**
     * Gson maps the public fields to and from JSON. The no-argument constructor lets fields
     * missing from the file keep their initial values, such as an empty label or enabled = true.
     */
    public static final class Button {
        public String label = "";
        public String command = "";
        /** Item-ID für den Knopf (z.B. {@code minecraft:diamond_sword});
         *  leer = automatisch aus dem Befehl erraten. */
        public String icon = "";
        public boolean enabled = true;
        /** Position des Knopfes */
        public int x;
        public int y;
        /** Pro Knopf überschreibbar: null folgt {@link DropHiderConfig#invButtonsLocked},
         *  true/false erzwingt Sperre/Entsperrung nur dieses Knopfes. */
        public Boolean lock;

        /** Gilt für diesen Knopf gerade die Sperre? */
        public boolean locked() {
            return lock != null ? lock : DropHiderConfig.invButtonsLocked;
        }

        /** Gecachter Icon-Stack; wird neu gebaut, sobald sich Icon-ID oder
         *  Befehl ändern. */
        private transient String cachedFor;
        /**
         * Both cache fields are transient, so Gson neither writes them to nor reads them from the
         * JSON file.
         */
        private transient class_1799 cachedIcon;

        Button() {
        }

        Button(String label, String command, String icon, int x, int y) {
            this.label = label;
            this.command = command;
            this.icon = icon;
            this.x = x;
            this.y = y;
        }

        /** Befehl ohne führenden Slash. */
        public String cleanCommand() {
            // Trimming comes first, so "  /home  " becomes "home". Only one leading slash is
            // removed, so "//x" yields "/x".
            String c = command.trim();
            return c.startsWith("/") ? c.substring(1) : c;
        }

        /** Item-Symbol: eingetragene Icon-ID, sonst Erkennung aus dem
         *  Befehl ({@link #guessIcon}). Gecacht. */
        public class_1799 iconStack() {
            // The NUL separator keeps distinct pairs such as ("a", "bc") and ("ab", "c") from
            // sharing a key. Changing either the icon or the command rebuilds the stack on the
            // next call.
            String key = icon + "\0" + command;
            if (cachedIcon != null && key.equals(cachedFor)) return cachedIcon;
            cachedFor = key;
            cachedIcon = buildIcon();
            return cachedIcon;
        }

        private class_1799 buildIcon() {
            class_1792 item = null;
            if (!icon.isBlank()) {
                // A bare path gets the "minecraft:" namespace, so "diamond_sword" is looked up as
                // "minecraft:diamond_sword". A null parse result or an ID not contained in
                // class_7923.field_41178 leaves item null.
                class_2960 id = class_2960.method_12829(
                        icon.contains(":") ? icon : "minecraft:" + icon);
                if (id != null && class_7923.field_41178.method_10250(id)) {
                    item = class_7923.field_41178.method_63535(id);
                }
            }
            // Leere oder ungültige ID: Symbol aus dem Befehl erraten
            if (item == null || item == class_1802.field_8162) item = guessIcon(command);
            return new class_1799(item);
        }
    }

    /** Frisch gebauter Knopf ohne Icon-ID */
    public static Button create(String label, String command, int x, int y) {
        return new Button(label, command, "", x, y);
    }

    private InvButtons() {
    }

    public static List<Button> all() {
        // Loads on first access. After that the same mutable list object is returned, so in-place
        // edits are seen by later callers until load or reset replaces it.
        if (buttons == null) load();
        return buttons;
    }

    /** Standard-Knöpfe, im Raster angeordnet. */
    public static List<Button> defaults() {
        // Each row holds label, command and icon ID. The empty icon makes buildIcon fall back to
        // guessIcon; the German labels go through I18n.t, while the others are fixed strings.
        String[][] defs = {
                {I18n.t("Bank"), "/bank", ""},
                {I18n.t("Auktionshaus"), "/ah", ""},
                {I18n.t("Markt"), "/markt", ""},
                {I18n.t("Shardhändler"), "/merchant", ""},
                {"Quests", "/quests", ""},
                {I18n.t("Tresor"), "/tresor", ""},
                {I18n.t("Endertruhe"), "/ec", ""},
                {I18n.t("Belohnung"), "/belohnung", ""},
                {I18n.t("Freunde"), "/friend", ""},
                {"Pets", "/pets", ""},
                {"Minions", "/minion", ""},
                {"Plots", "/plot menu", ""},
                {"Homes", "/home", ""},
                {"Navigation", "/nav", ""},
                {I18n.t("Werkbank"), "/craft", ""},
                {I18n.t("Amboss"), "/anvil", ""},
        };
        List<Button> out = new ArrayList<>();
        for (int i = 0; i < defs.length; i++) {
            // Index i maps to column i % 7 and row i / 7. For example, the sixteenth entry (i =
            // 15) lands at x = 8 + 1*24 = 32 and y = 170 + 2*24 = 218.
            out.add(new Button(defs[i][0], defs[i][1], defs[i][2],
                    8 + (i % 7) * 24, 170 + (i / 7) * 24));
        }
        return out;
    }

    /** Erste Rasterposition, die kein vorhandener Knopf überdeckt; sind alle
     *  belegt, die erste Position. */
    public static int[] freeSpot() {
        // Probes the grid cells in index order. A cell is taken when some button's position is
        // less than SIZE pixels from it on both axes; for example, a button at (20, 170) blocks
        // the cell (8, 170) because both differences are below 22.
        for (int i = 0; i < MAX; i++) {
            int x = 8 + (i % 7) * 24;
            int y = 170 + (i / 7) * 24;
            boolean taken = all().stream().anyMatch(b ->
                    Math.abs(b.x - x) < SIZE && Math.abs(b.y - y) < SIZE);
            if (!taken) return new int[]{x, y};
        }
        // When all 50 cells are occupied, (8, 170) is returned even though a button already covers
        // it.
        return new int[]{8, 170};
    }

    public static void load() {
        try {
            if (Files.exists(FILE)) {
                String json = Files.readString(FILE, StandardCharsets.UTF_8);
                // Gson returns null for empty input, which falls through to the defaults below.
                // Malformed JSON throws a RuntimeException, which is logged before the same
                // fallback.
                List<Button> loaded = GSON.fromJson(json, (Type) new TypeToken<List<Button>>() {
                }.getType());
                if (loaded != null) {
                    // Copies at most the first MAX entries into a fresh ArrayList, keeping the
                    // list mutable; entries past the fiftieth are dropped from memory and from the
                    // file at the next save.
                    buttons = new ArrayList<>(loaded.subList(0, Math.min(MAX, loaded.size())));
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Inventar-Knöpfe nicht lesbar, nehme Standard", e);
        }
        // The defaults exist only in memory here; the file is not written until save is called.
        buttons = defaults();
    }

    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // The multimod folder is created first. all() makes sure a list exists, building
            // defaults if needed, before it is serialised. A write failure is only logged and
            // never thrown.
            Files.writeString(FILE, GSON.toJson(all()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Inventar-Knöpfe nicht speicherbar", e);
        }
    }

    /** Richtet alle Knöpfe im Raster neu aus. */
    public static void resetPositions() {
        List<Button> all = all();
        // Positions follow list order, not the old positions, on the same grid as defaults, so the
        // eighth button starts a second row. The file is saved immediately afterwards.
        for (int i = 0; i < all.size(); i++) {
            all.get(i).x = 8 + (i % 7) * 24;
            all.get(i).y = 170 + (i / 7) * 24;
        }
        save();
    }

    public static void reset() {
        // Discards all custom buttons and overwrites the file with the default set.
        buttons = defaults();
        save();
    }

    /**
     * Klick: sendet den Befehl des Knopfes ohne führenden Slash an den Server.
     */
    public static void run(Button button) {
        class_310 mc = class_310.method_1551();
        // Nothing is sent when field_1724 is null or the cleaned command is empty; for example, "
        // /" cleans to "" and is ignored.
        if (mc.field_1724 == null || button.cleanCommand().isEmpty()) return;
        mc.field_1724.field_3944.method_45730(button.cleanCommand());
    }

    // --- Item aus dem Befehl erraten: bekannter Alias, sonst exakte
    //     Item-ID, sonst Teilstring im ID-Pfad oder im Anzeigenamen;
    //     der kürzeste ID-Pfad gewinnt. ---

    // Bekannte Aliasse (Befehlsbasis -> Symbol).
    private static final Map<String, class_1792> KNOWN = Map.ofEntries(
            Map.entry("bank", class_1802.field_8106),
            Map.entry("tresor", class_1802.field_48847),
            Map.entry("vault", class_1802.field_48847),
            Map.entry("ah", class_1802.field_8494),
            Map.entry("auktion", class_1802.field_8494),
            Map.entry("auktionshaus", class_1802.field_8494),
            Map.entry("markt", class_1802.field_8687),
            Map.entry("market", class_1802.field_8687),
            Map.entry("merchant", class_1802.field_27063),
            Map.entry("händler", class_1802.field_27063),
            Map.entry("haendler", class_1802.field_27063),
            Map.entry("shop", class_1802.field_8687),
            Map.entry("quests", class_1802.field_8674),
            Map.entry("quest", class_1802.field_8674),
            Map.entry("daily", class_1802.field_8557),
            Map.entry("weekly", class_1802.field_8557),
            Map.entry("ec", class_1802.field_8466),
            Map.entry("enderchest", class_1802.field_8466),
            Map.entry("endertruhe", class_1802.field_8466),
            Map.entry("belohnung", class_1802.field_17534),
            Map.entry("reward", class_1802.field_17534),
            Map.entry("friend", class_1802.field_8575),
            Map.entry("friends", class_1802.field_8575),
            Map.entry("freunde", class_1802.field_8575),
            Map.entry("pets", class_1802.field_8606),
            Map.entry("pet", class_1802.field_8606),
            Map.entry("minion", class_1802.field_8694),
            Map.entry("minions", class_1802.field_8694),
            Map.entry("plot", class_1802.field_8270),
            Map.entry("p", class_1802.field_8270),
            Map.entry("gs", class_1802.field_8270),
            Map.entry("home", class_1802.field_8789),
            Map.entry("homes", class_1802.field_8789),
            Map.entry("h", class_1802.field_8789),
            Map.entry("nav", class_1802.field_8251),
            Map.entry("navigation", class_1802.field_8251),
            Map.entry("warp", class_1802.field_8251),
            Map.entry("warps", class_1802.field_8251),
            Map.entry("spawn", class_1802.field_23256),
            Map.entry("craft", class_1802.field_8465),
            Map.entry("werkbank", class_1802.field_8465),
            Map.entry("wb", class_1802.field_8465),
            Map.entry("workbench", class_1802.field_8465),
            Map.entry("anvil", class_1802.field_8782),
            Map.entry("amboss", class_1802.field_8782),
            Map.entry("sell", class_1802.field_8397),
            Map.entry("verkaufen", class_1802.field_8397),
            Map.entry("jobs", class_1802.field_8403),
            Map.entry("job", class_1802.field_8403),
            Map.entry("rtp", class_1802.field_8449),
            Map.entry("tpa", class_1802.field_8634),
            Map.entry("tpahere", class_1802.field_8634),
            Map.entry("back", class_1802.field_8107),
            Map.entry("kit", class_1802.field_8388),
            Map.entry("kits", class_1802.field_8388),
            Map.entry("trash", class_1802.field_8187),
            Map.entry("müll", class_1802.field_8187),
            Map.entry("muell", class_1802.field_8187),
            Map.entry("feed", class_1802.field_8176),
            Map.entry("heal", class_1802.field_8463),
            Map.entry("fly", class_1802.field_8153),
            Map.entry("hat", class_1802.field_8267),
            Map.entry("kompressor", class_1802.field_8249),
            Map.entry("clan", class_1802.field_8539),
            Map.entry("team", class_1802.field_8539),
            Map.entry("msg", class_1802.field_8407),
            Map.entry("mail", class_1802.field_8407),
            Map.entry("settings", class_1802.field_8857),
            Map.entry("einstellungen", class_1802.field_8857),
            Map.entry("stats", class_1802.field_8529),
            Map.entry("bal", class_1802.field_8695),
            Map.entry("money", class_1802.field_8695),
            Map.entry("geld", class_1802.field_8695),
            Map.entry("pay", class_1802.field_8695),
            Map.entry("shards", class_1802.field_27063),
            Map.entry("crates", class_1802.field_47315),
            Map.entry("kisten", class_1802.field_47315),
            Map.entry("vote", class_1802.field_8477),
            Map.entry("enchant", class_1802.field_8657),
            Map.entry("ench", class_1802.field_8657),
            Map.entry("smith", class_1802.field_16308),
            Map.entry("stonecutter", class_1802.field_16305),
            Map.entry("loom", class_1802.field_8772),
            Map.entry("grindstone", class_1802.field_16311),
            Map.entry("furnace", class_1802.field_8732),
            Map.entry("ofen", class_1802.field_8732),
            Map.entry("multimod", class_1802.field_8239)
    );

    /** Erratenes Symbol pro Befehl cachen - {@link #guessUncached} durchsucht
     *  im Fallback alle Items samt Anzeigenamen. */
    private static final Map<String, class_1792> GUESS_CACHE = new ConcurrentHashMap<>();

    /**
     * The cache key is the trimmed, lower-cased command, so "/Bank" and "/bank " share one entry.
     * "/bank" and "bank" get separate entries that resolve to the same item. Entries are never
     * removed.
     */
    public static class_1792 guessIcon(String command) {
        return GUESS_CACHE.computeIfAbsent(command.trim().toLowerCase(Locale.ROOT),
                InvButtons::guessUncached);
    }

    private static class_1792 guessUncached(String command) {
        // After normalising and dropping a leading slash, only the first whitespace-separated word
        // is used; "/plot menu" reduces to "plot", which KNOWN maps directly.
        String c = command.trim().toLowerCase(Locale.ROOT);
        if (c.startsWith("/")) c = c.substring(1);
        String word = c.split("\\s+")[0];
        // An empty first word, such as from an empty command, returns class_1802.field_8866
        // without any lookup.
        if (word.isEmpty()) return class_1802.field_8866;
        class_1792 known = KNOWN.get(word);
        if (known != null) return known;
        // exakter englischer Item-Name
        class_2960 exact = class_2960.method_12829("minecraft:" + word);
        if (exact != null && class_7923.field_41178.method_10250(exact)) {
            return class_7923.field_41178.method_63535(exact);
        }
        // Words of one or two characters that are neither aliases nor item IDs end here, so the
        // full registry scan below runs only for words of three or more characters.
        if (word.length() < 3) return class_1802.field_8866;
        // Teilstring in ID-Pfad oder Anzeigename; kürzester ID-Pfad gewinnt
        final String needle = word;
        // Scans every registered item except class_1802.field_8162 and keeps those whose ID path
        // or lower-cased display name contains the word. The item with the shortest ID path wins,
        // and with no match the result is class_1802.field_8866. Each candidate needs a new stack
        // and its name, which is why guessIcon caches the outcome.
        return class_7923.field_41178.method_10220()
                .filter(item -> item != class_1802.field_8162)
                .filter(item -> class_7923.field_41178.method_10221(item)
                        .method_12832().contains(needle)
                        || new class_1799(item).method_7964().getString()
                        .toLowerCase(Locale.ROOT).contains(needle))
                .min(Comparator.comparingInt(item ->
                        class_7923.field_41178.method_10221(item).method_12832().length()))
                .orElse(class_1802.field_8866);
    }
}
