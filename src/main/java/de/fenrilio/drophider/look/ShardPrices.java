package de.fenrilio.drophider.look;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * Shard Shop price hint: known shop items show their OPShards price in the
 * tooltip.
 */
public final class ShardPrices {

    /** normalized display name → price in OPShards. */
    private static final java.util.Map<String, Integer> PRICES = new java.util.HashMap<>();
    /** A registry id line ("namespace:path") of the advanced tooltip. */
    private static final Pattern ITEM_ID = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9_/.-]+$");

    static {
        put("Shard Tunnelgräber Schaufel", 12_500);
        put("Shard Blockzerstörer", 15_000);
        put("Shard Timber Axt", 22_500);
        put("Shard Magnet", 150_000);
        put("Shard Elytra", 4_000);
        put("Shard Leuchtfeuer", 7_500);
        put("Shard Krone", 50_000);
        put("Shard Spawner", 200_000);
        put("Kleiner Inventar Filter", 125_000);
        put("Shard Monolith", 275_000);
        put("Shard Endportalrahmen", 350_000);
        put("Fahrgefühl Upgrade Modul", 425_000);
        put("Kleiner Talismanrucksack", 675_000);
    }

    private ShardPrices() {
    }

    private static void put(String name, int shards) {
        // Keys are normalized on insert just as on lookup. Two names with the same normalized key
        // would overwrite each other.
        PRICES.put(key(name), shards);
    }

    /** Name matching agnostic of color codes, case, umlauts and spaces
     *  ("Shard Tunnelgräber Schaufel" ≅ "§bShard Tunnelgraeber Schaufel"). */
    static String key(String s) {
        String t = class_124.method_539(s); // strip the §x codes
        // A null result gives an empty key, which none of the listed names produces.
        if (t == null) return "";
        // Umlauts are replaced after lowercasing, so capital umlauts are covered. E.g. "Shard
        // Tunnelgräber Schaufel" becomes "shardtunnelgraeberschaufel"; other non-ASCII letters are
        // dropped.
        return t.toLowerCase(Locale.ROOT)
                .replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss")
                .replaceAll("[^a-z0-9]", "");
    }

    /** Shard price of the item, or null (not in the list). */
    public static Integer price(String itemName) {
        return PRICES.get(key(itemName));
    }

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            if (!DropHiderConfig.shardShopTooltip || !DropHiderConfig.modEnabled
                    || stack.method_7960() || lines.isEmpty()) return;
            Integer shards = price(stack.method_7964().getString());
            if (shards == null) return;
            // A line already mentioning OPShards — don't add a second one.
            for (class_2561 l : lines)
                if (l.getString().toLowerCase(Locale.ROOT).contains("opshards:")) return;
            class_2561 line = class_2561.method_43470("OPShards: ")
                    .method_27692(net.minecraft.class_124.field_1080) // label gray
                    .method_10852(class_2561.method_43470(String.format(Locale.GERMANY, "%,d", shards))
                            .method_27692(net.minecraft.class_124.field_1075)); // number aqua
            // Before the auto-generated block (registry id + "N component(s)"
            // at the end), otherwise at the end.
            lines.add(insertAt(lines), line);
        });
    }

    /** Index of the first auto-generated block line, or end of list. */
    private static int insertAt(java.util.List<class_2561> lines) {
        // Starts at 1, so the name line can never be taken as the generated block.
        for (int i = 1; i < lines.size(); i++) {
            String s = lines.get(i).getString().trim();
            // Matches either a registry id line or the English or German component count line.
            if (ITEM_ID.matcher(s).matches()
                    || s.matches("\\d+ component\\(s\\)|\\d+ Komponente\\(n\\)"))
                return i;
        }
        return lines.size();
    }
}
