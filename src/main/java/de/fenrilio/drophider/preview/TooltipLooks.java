/*
 * Adds tooltip extras and reads an item's rarity color. register() hooks one tooltip listener
 * that, when the config enables it, first inserts enchantment lines that the item's display
 * settings hide and then recolors high-level enchantment lines with a rainbow that shifts over
 * time. Because the insert pass runs first, the rainbow pass can also match lines it just added.
 * rarityColor() parses a "Seltenheit »" lore line into an RGB value and caches the result per lore
 * value.
 */
package de.fenrilio.drophider.preview;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_10712;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Tooltip-Look-Module: ausgeblendete Verzauberungen wieder anzeigen, hohe
 * Verzauberungsstufen regenbogenfarbig darstellen und die Seltenheits-Farbe
 * aus der Lore auslesen.
 */
public final class TooltipLooks {
    private TooltipLooks() {}

    // Stufe, ab der eine Verzauberung regenbogenfarbig wird.
    // Fehlt ein Pfad, bleibt die Zeile unverändert.
    private static final Map<String, Integer> RAINBOW_FROM = Map.ofEntries(
        Map.entry("silk_touch", 1), Map.entry("infinity", 1),

        Map.entry("mending", 2), Map.entry("aqua_affinity", 2),

        Map.entry("flame", 3), Map.entry("channeling", 3),

        Map.entry("fire_aspect", 4), Map.entry("multishot", 4),

        Map.entry("fortune", 5), Map.entry("sweeping_edge", 5), Map.entry("knockback", 5),
        Map.entry("thorns", 5), Map.entry("wind_burst", 5), Map.entry("punch", 5),
        Map.entry("quick_charge", 5), Map.entry("riptide", 5), Map.entry("feather_falling", 5),
        Map.entry("depth_strider", 5), Map.entry("frost_walker", 5), Map.entry("soul_speed", 5),
        Map.entry("swift_sneak", 5), Map.entry("luck_of_the_sea", 5), Map.entry("lure", 5),

        Map.entry("looting", 6), Map.entry("breach", 6), Map.entry("piercing", 6),

        Map.entry("sharpness", 7), Map.entry("density", 7), Map.entry("power", 7),
        Map.entry("impaling", 7),

        Map.entry("protection", 8), Map.entry("fire_protection", 8),
        Map.entry("blast_protection", 8), Map.entry("projectile_protection", 8),

        Map.entry("smite", 9), Map.entry("bane_of_arthropods", 9),

        Map.entry("efficiency", 10), Map.entry("unbreaking", 10), Map.entry("loyalty", 10),
        Map.entry("respiration", 10)
    );

    /**
     * Each call adds one more listener to the event.
     */
    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            // The config flags are read on every tooltip build, so toggling them takes effect
            // without registering again.
            if (!de.fenrilio.drophider.DropHiderConfig.modEnabled) return;
            if (de.fenrilio.drophider.DropHiderConfig.hiddenEnchants) hidden(stack, lines);
            if (de.fenrilio.drophider.DropHiderConfig.rainbowEnchants) rainbow(stack, lines);
        });
    }

    // ---- Ausgeblendete Verzauberungen -> eigene Tooltip-Zeilen ----

    /**
     * Fügt die Verzauberungen (Item und gespeicherte Buch-Verzauberungen) direkt
     * nach dem Itemnamen ein, sofern TooltipDisplay sie nicht ohnehin anzeigt.
     */
    private static void hidden(class_1799 stack, List<class_2561> lines) {
        // With no lines the insert index would drop to 0 and push entries above the item name, so
        // nothing is added.
        if (lines.isEmpty()) return;
        class_10712 td = stack.method_58695(class_9334.field_56400, class_10712.field_56318);
        if (td.comp_3600()) return;   // Tooltip komplett ausgeblendet
        // Index 1 sits directly below the name line.
        int at = 1;
        // Both component keys are handled in this order, and each is skipped when the display
        // hides it. at keeps counting across both keys, so all entries stay in sequence.
        for (var key : java.util.List.of(class_9334.field_49643, class_9334.field_49633)) {
            if (td.method_67214(key)) continue;
            class_9304 ench = stack.method_58695(key, class_9304.field_49385);
            for (var entry : ench.method_57539()) {
                class_2561 line = class_1887.method_8179(entry.getKey(), entry.getIntValue());
                // Clamping to size keeps add() in range. With only the name line (size 1), at 1
                // the new line is appended.
                lines.add(Math.min(at++, lines.size()), line);
            }
        }
    }

    // ---- Hohe Verzauberungsstufen → regenbogenfarbig (animiert) ----

    private static void rainbow(class_1799 stack, List<class_2561> lines) {
        class_9304 ench = stack.method_58695(class_9334.field_49633, class_9304.field_49385);
        // The second key is read only when the first set is empty, so only one set is ever
        // recolored.
        if (ench.method_57543()) ench = stack.method_58695(class_9334.field_49643, class_9304.field_49385);
        if (ench.method_57543()) return;

        // The 500 ms floor also rules out a zero or negative divisor. With a 2000 ms cycle and a
        // clock ending in 1500, t is 0.75.
        long cycle = Math.max(500, de.fenrilio.drophider.DropHiderConfig.rainbowCycleMs);
        float t = (System.currentTimeMillis() % cycle) / (float) cycle;
        for (var entry : ench.method_57539()) {
            var h = entry.getKey();
            int lvl = entry.getIntValue();
            // A holder without a key falls to the orElse value, which no map entry matches, so it
            // is skipped.
            String path = h.method_40230().map(k -> k.method_29177().method_12832()).orElse("");
            Integer from = RAINBOW_FROM.get(path);
            // Sharpness has threshold 7, so level 6 stays plain and level 7 is recolored.
            if (from == null || lvl < from) continue;   // unbekannt oder Stufe zu klein → unverändert

            // Trefferauswahl exakt: Zeile muss sich mit dem Enchant-Namen decken
            String name = class_1887.method_8179(h, lvl).getString().trim();
            // Only the first line whose text equals the name is recolored, because of the break
            // below.
            for (int i = 1; i < lines.size(); i++) {        // Zeile 0 ist der Itemname
                if (lines.get(i).getString().trim().equals(name)) {
                    // The line is rebuilt from its plain string, so its earlier styling is
                    // replaced. The index offsets the hue per line.
                    lines.set(i, rainbowText(lines.get(i).getString(), t, i));
                    break;
                }
            }
        }
    }

    private static net.minecraft.class_2561 rainbowText(String text, float t, int lineIdx) {
        net.minecraft.class_5250 out = net.minecraft.class_2561.method_43473();
        // n is at least 1 so the division below is defined.
        int n = Math.max(1, text.length());
        for (int i = 0; i < text.length(); i++) {
            float hue = (t - i / (float) n * 0.35f - lineIdx * 0.05f + 3f) % 1f;
            // The mask drops the alpha byte that HSBtoRGB sets.
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.65f, 1.0f) & 0xffffff;
            out.method_10852(net.minecraft.class_2561.method_43470(String.valueOf(text.charAt(i)))
                .method_27696(net.minecraft.class_2583.field_24360
                    .method_27703(net.minecraft.class_5251.method_27717(rgb)).method_10978(false)));
        }
        return out;
    }

    // ---- Seltenheit aus der Lore ----

    private static final java.util.Map<String, Integer> RARITY = java.util.Map.of(
        "selten", 0xFFAA00, "episch", 0xAA00AA, "unbezahlbar", 0x00CCCC,
        "legendär", 0xFF0000, "jackpot", 0x850000, "hauptgewinn", 0x850000,
        "mega jackpot", 0x500000);
    /**
     * Results are memoized per lore value with 4096 passed as capacity, so repeated calls skip the
     * line scan.
     */
    private static final de.fenrilio.drophider.util.Memo<net.minecraft.class_9290, Integer> RARITY_CACHE =
        new de.fenrilio.drophider.util.Memo<>(4096);
    // Alles raus, was kein Buchstabe und kein Leerzeichen ist - so überlebt nur der nackte Rang.
    private static final java.util.regex.Pattern NON_LETTER = java.util.regex.Pattern.compile("[^\\p{L} ]");

    /** Seltenheits-Farbe aus der Lore-Zeile "Seltenheit » …", -1 wenn keine bekannt ist. */
    public static int rarityColor(net.minecraft.class_1799 stack) {
        // Stacks without this component yield -1.
        var lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) return -1;
        return RARITY_CACHE.get(lore, TooltipLooks::rarityOf);
    }

    private static int rarityOf(net.minecraft.class_9290 lore) {
        for (class_2561 line : lore.comp_2400()) {
            String s = line.getString();
            // The first line that passes this check decides the result, even when its rank is
            // unknown.
            if (!s.trim().startsWith("Seltenheit") || !s.contains("»")) continue;
            // Example: "Seltenheit » ★ Mega-Jackpot!" keeps " MegaJackpot" after stripping, giving
            // "megajackpot".
            String r = s.substring(s.indexOf('»') + 1).transform(v -> NON_LETTER.matcher(v).replaceAll("")).trim().toLowerCase(java.util.Locale.ROOT);
            Integer c = RARITY.get(r);
            // A rank missing from the table but starting with "mega", such as "megajackpot" above,
            // still maps to the darkest red.
            if (c == null && r.startsWith("mega")) c = 0x500000;
            return c != null ? c : -1;
        }
        return -1;
    }
}
