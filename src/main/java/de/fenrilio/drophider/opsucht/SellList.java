package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sell filter list, used in both white- and black-list mode. Entries are
 * compared without case and without a "minecraft:" prefix.
 */
public final class SellList {
    private SellList() {}

    /**
     * The flag picks which of the two stored lists items(), store() and allowed() act on.
     */
    public static boolean whiteMode() { return DropHiderConfig.marketSellWhiteMode; }

    /** The list for the given mode. */
    public static List<String> items(boolean white) {
        String raw = white ? DropHiderConfig.marketSellWhite : DropHiderConfig.marketSellBlack;
        List<String> out = new ArrayList<>();
        // Empty and blank entries are dropped and the rest trimmed, so an empty setting yields an
        // empty list.
        for (String s : raw.split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }
    /** The list for the current mode. */
    public static List<String> items() { return items(whiteMode()); }

    private static String norm(String id) {
        id = id.trim().toLowerCase(Locale.ROOT);
        // Example: " Minecraft:Stone " becomes "stone".
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }

    public static boolean contains(String id) {
        String n = norm(id);
        for (String s : items()) if (norm(s).equals(n)) return true;
        return false;
    }

    public static void add(String id) {
        if (id == null || id.isBlank() || contains(id)) return;
        List<String> list = items();
        // New entries are stored normalised; existing entries keep the spelling they were stored
        // with.
        list.add(norm(id));
        store(list);
    }

    public static void remove(String id) {
        List<String> list = items();
        list.removeIf(s -> norm(s).equals(norm(id)));
        store(list);
    }

    public static void clear() { store(List.of()); }

    private static void store(List<String> list) {
        String joined = String.join(",", list);
        // Writes only the current mode's list, so clear() leaves the other mode's list untouched.
        if (whiteMode()) DropHiderConfig.marketSellWhite = joined;
        else DropHiderConfig.marketSellBlack = joined;
        DropHiderConfig.save();
    }

    /** True if this item may be sold under the active mode. */
    public static boolean allowed(String id) {
        // An empty list allows nothing in white mode and everything in black mode.
        return whiteMode() ? contains(id) : !contains(id);
    }
}
