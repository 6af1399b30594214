/*
 * Static helpers that turn a held stack into a statistics key, decide whether it counts as a
 * mining tool or a weapon, turn block and entity ids into translated names, and format durability
 * and large counts as text. ToolMiningTracker calls toolKeyFor, isMiningTool and isWeapon when a
 * break or hit happens. The other helpers only build text and keep no state.
 */
package de.fenrilio.drophider.tooltracker;

import de.fenrilio.drophider.util.ItemIds;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public final class ToolKind {

    private ToolKind() {}

    /**
     * Statistik-Schluessel eines Werkzeugs: Item-Typ UND Anzeigename ohne
     * Formatierung, als "v2|typ|name".
     */
    public static String toolKeyFor(class_1799 stack) {
        // The key uses the id that class_7923.field_41178 gives for the stack's item, so two
        // stacks with the same item and the same name share one key.
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        class_2561 display = stack.method_7964();
        // The display string goes through class_124.method_539 and is trimmed, with a null result
        // treated as empty, so the key has the form "v2|<item id>|<name>".
        String name = class_124.method_539(display.getString());
        return "v2|" + id + "|" + (name == null ? "" : name.trim());
    }

    /**
     * Werkzeuge, bei denen ein Blockbruch gezaehlt wird: alles mit
     * Werkzeug-Komponente sowie Spitzhacke, Axt, Schaufel, Hacke und Schere.
     */
    public static boolean isMiningTool(class_1799 stack) {
        // Any stack with the field_50077 component counts at once. Otherwise the item id suffix
        // decides. "_axe" is in this list and in isWeapon, so an axe counts as both a mining tool
        // and a weapon.
        if (stack.method_57826(class_9334.field_50077)) {
            return true;
        }
        String id = ItemIds.of(stack.method_7909());
        return id.endsWith("_pickaxe")
                || id.endsWith("_axe")
                || id.endsWith("_shovel")
                || id.endsWith("_hoe")
                || id.equals("minecraft:shears");
    }

    /**
     * Nahkampf-/Fernkampf-Waffen, bei denen eine Toetung gezaehlt wird.
     */
    public static boolean isWeapon(class_1799 stack) {
        // Same pattern as isMiningTool: the field_55878 component wins first, then the fixed id
        // list.
        if (stack.method_57826(class_9334.field_55878)) {
            return true;
        }
        String id = ItemIds.of(stack.method_7909());
        return id.endsWith("_sword")
                || id.endsWith("_axe")
                || id.equals("minecraft:mace")
                || id.equals("minecraft:bow")
                || id.equals("minecraft:crossbow")
                || id.equals("minecraft:trident");
    }

    /** Uebersetzter Blockname; bei ungueltiger ID die ID selbst. */
    public static String blockDisplayName(String blockId) {
        try {
            // Parsing an id it cannot read throws, and the catch returns the raw id instead. The
            // translation key is "block." followed by the two parts of the parsed id, joined with
            // dots.
            class_2960 id = class_2960.method_60654(blockId);
            return class_2561.method_43471("block." + id.method_12836() + "." + id.method_12832()).getString();
        } catch (RuntimeException e) {
            return blockId;
        }
    }

    /**
     * Works like blockDisplayName but builds an "entity." translation key, and also returns the
     * raw id if parsing fails.
     */
    public static String mobDisplayName(String mobId) {
        try {
            class_2960 id = class_2960.method_60654(mobId);
            return class_2561.method_43471("entity." + id.method_12836() + "." + id.method_12832()).getString();
        } catch (RuntimeException e) {
            return mobId;
        }
    }

    public static String durabilityText(class_1799 stack) {
        // When method_7963 reports false, the infinity sign is returned. Otherwise remaining =
        // method_7936 minus method_7919, so 250 and 10 give "240/250".
        if (!stack.method_7963()) {
            return "\u221e";
        }
        int max = stack.method_7936();
        int remaining = max - stack.method_7919();
        return remaining + "/" + max;
    }

    /**
     * Thresholds are checked from largest to smallest: 2000 gives "2K", 1500 gives "1,5K" and
     * 1234567 gives "1,2M". Values under 1000, negatives included, come back unchanged.
     */
    public static String formatNumber(long n) {
        if (n >= 1_000_000_000L) {
            return formatDecimal(n / 1_000_000_000.0) + "B";
        }
        if (n >= 1_000_000L) {
            return formatDecimal(n / 1_000_000.0) + "M";
        }
        if (n >= 1_000L) {
            return formatDecimal(n / 1_000.0) + "K";
        }
        return String.valueOf(n);
    }

    private static String formatDecimal(double value) {
        // A whole quotient prints without decimals. Any other value is printed with one decimal,
        // using the German locale, so the separator is a comma.
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.GERMAN, "%.1f", value);
    }
}
