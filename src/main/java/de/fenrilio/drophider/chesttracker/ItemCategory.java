/*
 * Sorts items into content categories for the chest tracker filters. `classify` runs an ordered
 * chain of checks on the item id's path, its namespace, item tags and stack components, and
 * returns the first category that matches. Earlier rules therefore win when several would fit.
 * `matches` compares a filter with a classified result, with `ALL` acting as a wildcard.
 */
package de.fenrilio.drophider.chesttracker;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

/**
 * Inhalts-Kategorien der Kistentracker-Filter. Spawner und Spawn-Eier bilden eine eigene Kategorie.
 */
public enum ItemCategory {
    /**
     * `classify` never returns this constant. It exists only as the catch-all filter in `matches`.
     */
    ALL("all"),
    SPAWNERS("spawners"),
    TOOLS("tools"),
    ARMOR("armor"),
    FOOD("food"),
    REDSTONE("redstone"),
    ORES("ores"),
    WOOD("wood"),
    MAPS("maps"),
    CUSTOM("custom"),
    /**
     * The key here, "utility", differs from the constant's name.
     */
    FUNCTIONAL_BLOCKS("utility"),
    BLOCKS("blocks"),
    MISC("misc");

    // Vanilla-Werkzeug-Tags
    private static final class_6862<class_1792> TAG_PICKAXES = itemTag("minecraft", "pickaxes");
    private static final class_6862<class_1792> TAG_AXES = itemTag("minecraft", "axes");
    private static final class_6862<class_1792> TAG_SHOVELS = itemTag("minecraft", "shovels");
    private static final class_6862<class_1792> TAG_HOES = itemTag("minecraft", "hoes");
    private static final class_6862<class_1792> TAG_SWORDS = itemTag("minecraft", "swords");
    private static final class_6862<class_1792> TAG_SPEARS = itemTag("minecraft", "spears");

    // Common-Tags (c:) fuer Erze und Holz
    private static final class_6862<class_1792> TAG_C_ORES = itemTag("c", "ores");
    private static final class_6862<class_1792> TAG_C_LOGS = itemTag("c", "logs");
    private static final class_6862<class_1792> TAG_C_PLANKS = itemTag("c", "planks");

    /**
     * The string form of each category, assigned from the constructor argument.
     */
    public final String key;

    ItemCategory(String key) {
        this.key = key;
    }

    /**
     * Builds a tag key in the registry named by `field_41197` from a namespace and a path.
     */
    private static class_6862<class_1792> itemTag(String namespace, String path) {
        return class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(namespace, path));
    }

    /**
     * Matched as substrings. Since ARMOR is checked before UTILITY, "chestplate" is not claimed by
     * UTILITY's "chest".
     */
    private static final List<String> ARMOR_HINTS = List.of(
            "helmet", "chestplate", "leggings", "boots", "elytra", "turtle_helmet");

    /**
     * Substring matching also catches variants. For example, "apple" already covers
     * "golden_apple".
     */
    private static final List<String> FOOD_HINTS = List.of(
            "apple", "golden_apple", "enchanted_golden_apple",
            "bread", "porkchop", "cooked_porkchop", "beef", "cooked_beef",
            "chicken", "cooked_chicken", "rabbit", "cooked_rabbit", "rabbit_stew",
            "mutton", "cooked_mutton", "cod", "cooked_cod", "salmon", "cooked_salmon",
            "tropical_fish", "pufferfish", "carrot", "golden_carrot", "potato",
            "baked_potato", "poisonous_potato", "beetroot", "beetroot_soup",
            "mushroom_stew", "suspicious_stew", "sweet_berries", "glow_berries",
            "chorus_fruit", "melon_slice", "dried_kelp", "cookie", "cake",
            "pumpkin_pie", "honey_bottle", "rotten_flesh", "spider_eye");

    /** Mechanik-/Automatisierungs-Items (keine Werkzeuge, keine Erze). */
    private static final List<String> REDSTONE_HINTS = List.of(
            "redstone_torch", "repeater", "comparator", "sculk_sensor",
            "calibrated_sculk_sensor", "piston", "sticky_piston", "slime_block",
            "honey_block", "observer", "target", "tripwire_hook", "tripwire",
            "daylight_detector", "lever", "button", "pressure_plate", "lightning_rod",
            "crafter", "dispenser", "dropper", "hopper", "trapped_chest",
            "rail", "powered_rail", "detector_rail", "activator_rail", "minecart",
            "note_block", "juiced_note_block", "jukebox", "redstone_lamp",
            "copper_bulb", "bell", "lectern", "chiseled_bookshelf",
            "heavy_weighted_pressure_plate", "light_weighted_pressure_plate",
            "door", "trapdoor", "fence_gate");

    /** Metalle + var. Rohstoffe, Erze und Edelsteine (inkl. Nether). */
    private static final List<String> ORE_HINTS = List.of(
            "coal_ore", "deepslate_coal_ore", "coal", "coal_block",
            "iron_ore", "deepslate_iron_ore", "raw_iron", "raw_iron_block",
            "iron_ingot", "iron_nugget", "iron_block",
            "copper_ore", "deepslate_copper_ore", "raw_copper", "raw_copper_block",
            "copper_ingot", "copper_block",
            "gold_ore", "deepslate_gold_ore", "nether_gold_ore", "raw_gold",
            "raw_gold_block", "gold_ingot", "gold_nugget", "gold_block",
            "redstone_ore", "deepslate_redstone_ore", "redstone", "redstone_block",
            "emerald_ore", "deepslate_emerald_ore", "emerald", "emerald_block",
            "diamond_ore", "deepslate_diamond_ore", "diamond", "diamond_block",
            "lapis_ore", "deepslate_lapis_ore", "lapis_lazuli", "lapis_block",
            "nether_quartz_ore", "quartz", "quartz_block",
            "ancient_debris", "netherite_scrap", "netherite_ingot", "netherite_block");

    /**
     * Checked after REDSTONE. "trapped_chest" therefore lands in REDSTONE before "chest" can match
     * here.
     */
    private static final List<String> UTILITY_HINTS = List.of(
            "crafting_table", "furnace", "blast_furnace", "smoker", "smithing_table",
            "fletching_table", "cartography_table", "loom", "stonecutter", "grindstone",
            "anvil", "chipped_anvil", "damaged_anvil", "enchanting_table",
            "brewing_stand", "cauldron", "beacon", "conduit", "respawn_anchor",
            "composter", "barrel", "chest", "ender_chest", "shulker_box");

    /**
     * Wood types must be the whole path or a prefix followed by "_". For example, "birch_leaves"
     * counts as WOOD.
     */
    private static final List<String> WOOD_TYPES = List.of(
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove",
            "cherry", "bamboo", "crimson", "warped", "pale_oak");
    /**
     * Despite the name, these are substring tests. "sticky_piston" would contain "stick", but
     * REDSTONE has already claimed it.
     */
    private static final List<String> WOOD_EXACT_HINTS = List.of(
            "log", "planks", "wood", "stem", "hyphae", "stripped_", "stick",
            "boat", "raft", "bookshelf");

    private static boolean isArmorPath(String path) {
        for (String hint : ARMOR_HINTS) {
            if (path.contains(hint)) return true;
        }
        return false;
    }

    private static boolean isFoodPath(String path) {
        for (String hint : FOOD_HINTS) {
            if (path.contains(hint)) return true;
        }
        return false;
    }

    private static boolean isWoodPath(String path) {
        for (String type : WOOD_TYPES) {
            if (path.startsWith(type + "_") || path.equals(type)) return true;
        }
        for (String hint : WOOD_EXACT_HINTS) {
            if (path.contains(hint)) return true;
        }
        return false;
    }

    /**
     * True for `ALL` or for an exact match. For example, `TOOLS.matches(ARMOR)` is false.
     */
    public boolean matches(ItemCategory actual) {
        return this == ALL || this == actual;
    }

    /**
     * Ordnet ein Item einer Inhalts-Kategorie zu. Items aus fremden Namespaces
     * oder mit Custom-Model-Daten gelten als {@link #CUSTOM}.
     */
    public static ItemCategory classify(String itemId, class_1799 stack) {
        // The part after the first colon is lowercased, so "minecraft:Oak_Log" becomes "oak_log".
        // Without a colon, the whole id is used.
        String path = itemId.contains(":")
                ? itemId.substring(itemId.indexOf(':') + 1).toLowerCase(Locale.ROOT)
                : itemId.toLowerCase(Locale.ROOT);
        // Checked first, so spawners and eggs from any namespace, or with custom models, still
        // count as SPAWNERS.
        if (isSpawnerOrEgg(path, stack)) {
            return SPAWNERS;
        }
        // Compared against the raw id, not the lowercased path.
        if (itemId.equals("minecraft:filled_map") || itemId.equals("minecraft:map")) {
            return MAPS;
        }

        // A missing namespace is treated as "minecraft". The comparison is case-sensitive because
        // the namespace is not lowercased.
        String namespace = itemId.contains(":")
                ? itemId.substring(0, itemId.indexOf(':'))
                : "minecraft";
        // A stack that has component `field_49637` is sent to CUSTOM, even for vanilla items.
        boolean hasCustomModel = stack.method_58694(class_9334.field_49637) != null;

        if (namespace.equals("minecraft") && !hasCustomModel) {
            if (stack.method_31573(TAG_PICKAXES) || stack.method_31573(TAG_AXES)
                    || stack.method_31573(TAG_SHOVELS) || stack.method_31573(TAG_HOES)
                    || stack.method_31573(TAG_SWORDS) || stack.method_31573(TAG_SPEARS)) return TOOLS;
            // Armor is tested before food and the hint lists, so "chestplate" never reaches
            // UTILITY's "chest".
            if (stack.method_57826(class_9334.field_54196) || isArmorPath(path)) return ARMOR;
            if (stack.method_57826(class_9334.field_50075) || isFoodPath(path)) return FOOD;
            // Redstone hints come before utility and ore hints. Doors and trapdoors of any wood
            // type, for example "oak_door", end up here and not in WOOD.
            for (String hint : REDSTONE_HINTS) {
                if (path.contains(hint)) return REDSTONE;
            }
            for (String hint : UTILITY_HINTS) {
                if (path.contains(hint)) return FUNCTIONAL_BLOCKS;
            }
            // A tag hit returns ORES before the substring hints. Plain "redstone" misses all
            // REDSTONE hints and lands here.
            if (stack.method_31573(TAG_C_ORES)) return ORES;
            for (String hint : ORE_HINTS) {
                if (path.contains(hint)) return ORES;
            }
            if (stack.method_31573(TAG_C_LOGS) || stack.method_31573(TAG_C_PLANKS)
                    || isWoodPath(path)) return WOOD;
        } else {
            // Returns at once, skipping the BLOCKS/MISC fallback below.
            return CUSTOM;
        }
        // Vanilla items that no rule above claimed fall back to BLOCKS if the item is a
        // `class_1747`, and otherwise to MISC.
        if (stack.method_7909() instanceof class_1747) return BLOCKS;
        return MISC;
    }

    private static boolean isSpawnerOrEgg(String path, class_1799 stack) {
        // Any path ending in "_egg" counts, so "turtle_egg" becomes SPAWNERS as well.
        if (path.contains("spawner") || path.contains("spawn_egg") || path.endsWith("_egg")) return true;
        // The stack's `field_49631` text is also checked, so a renamed item with "spawner" in its
        // lowercased name counts too.
        class_2561 hoverName = stack.method_58694(class_9334.field_49631);
        if (hoverName != null) {
            String name = hoverName.getString().toLowerCase(Locale.ROOT);
            if (name.contains("spawnegg") || name.contains("spawn egg") || name.contains("spawner")) {
                return true;
            }
        }
        return false;
    }
}
