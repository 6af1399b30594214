/*
 * Fetches exchange rates from a merchant endpoint into an immutable, name-sorted list, on a
 * background schedule or on demand. Each rate is tied either to a plain material or to a custom
 * item name. of looks up the rate for an item stack. tooltip and printToChat turn rates into text,
 * together with the percentage change from the base rate and, in chat, a per-shard market price
 * taken from MarketPrices.
 */
package de.fenrilio.drophider.ahprice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;

/** Händler-Kurse (Shards, RedCoins, ...) von der Merchant-API. */
public final class ShardRates {
    /**
     * Can be overridden with a JVM system property.
     */
    private static final String URL = System.getProperty("multimod.shardrates", "https://api.opsucht.net/merchant/rates");
    /**
     * Exactly one of material and customName is set by fetch: material for plain items and
     * customName (lower case) for named ones. unit is the suffix shown after amounts.
     */
    public record Rate(String name, String material, String customName, double rate, double base, String unit) {
        /** Änderung in Prozent ggü. dem Grundkurs, NaN wenn kein Grundkurs bekannt. */
        public double change() {
            // Example: rate 110 and base 100 give +10. A base of zero or less gives NaN, and the
            // whole change is then hidden.
            return base > 0 ? (rate - base) / base * 100 : Double.NaN;
        }
    }

    private static volatile List<Rate> rates = List.of();
    private static ScheduledExecutorService scheduler;

    private ShardRates() {
    }

    public static void init() {
        // Later calls return without scheduling a second task.
        if (scheduler != null) return;
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "multimod-shards");
            // A daemon thread does not keep the game process alive on exit.
            t.setDaemon(true);
            return t;
        });
        // The first run comes after 3 seconds, then 600 seconds after each run ends. Nothing is
        // fetched unless the price module and at least one shard display are enabled.
        scheduler.scheduleWithFixedDelay(() -> {
            if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.AH_PRICES)
                    && (DropHiderConfig.shardTooltip || DropHiderConfig.shardHud)) fetch();
        }, 3, 10 * 60, TimeUnit.SECONDS);
    }

    public static List<Rate> rates() {
        return rates;
    }

    public static void fetch() {
        // A failed request keeps the previous list; JSON errors are thrown to the caller.
        String json = MarketPrices.get(URL);
        if (json == null) return;
        List<Rate> out = new ArrayList<>();
        for (var el : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = el.getAsJsonObject();
            String source = o.get("source").getAsString();
            double rate = o.get("exchangeRate").getAsDouble();
            // A missing or null base falls back to the rate itself, so the change becomes 0.
            double base = o.has("base") && !o.get("base").isJsonNull() ? o.get("base").getAsDouble() : rate;
            String target = o.has("target") ? o.get("target").getAsString() : "";
            // "opshards" maps to an empty unit, which tooltip shows as " Shards"; any other target
            // becomes a space plus its name.
            String unit = target.equalsIgnoreCase("opshards") ? "" :
                    target.equalsIgnoreCase("redcoins") ? " RedCoins" : " " + target;
            // A source containing "[" is read as an item with a text component. Its first quoted
            // text value becomes the name, or the whole source if none is found.
            if (source.contains("[")) {
                Matcher m = NAME.matcher(source);
                String name = m.find() ? m.group(1) : source;
                out.add(new Rate(name, null, name.toLowerCase(Locale.ROOT), rate, base, unit));
            } else {
                // For example, "minecraft:diamond" becomes "DIAMOND".
                String mat = source.replace("minecraft:", "").toUpperCase(Locale.ROOT);
                out.add(new Rate(AhPrices.itemName(mat), mat, null, rate, base, unit));
            }
        }
        out.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        // Built fully before it is published, so readers never see a partly filled list.
        rates = List.copyOf(out);
    }

    private static final Pattern NAME = Pattern.compile("text:\\s*\"([^\"]+)\"");

    /** Shard-Kurs für den Stack, oder null wenn kein Shard-Item (Custom-Shard per Name erkannt). */
    public static Rate of(class_1799 stack) {
        // Stacks accepted by AhPrices.isPlain are matched by material; any other stack is matched
        // by its cleaned, lower-cased display name against customName. In both cases the first
        // match in name order wins.
        if (stack.method_7960()) return null;
        if (AhPrices.isPlain(stack)) {
            String mat = AhPrices.materialOf(stack);
            for (Rate rate : rates) {
                if (mat.equals(rate.material())) return rate;
            }
            return null;
        }
        String name = AhPrices.cleanName(stack.method_7964().getString()).toLowerCase(Locale.ROOT);
        for (Rate rate : rates) {
            if (rate.customName() != null && rate.customName().equals(name)) return rate;
        }
        return null;
    }

    public static String fmt(double v) {
        // Whole numbers below one million show no decimals, e.g. 1500 → "1.500". Everything else
        // shows two, e.g. 2.5 → "2,50" and 1,000,000 → "1.000.000,00".
        return v == Math.rint(v) && v < 1_000_000 ? String.format(Locale.GERMANY, "%,.0f", v)
                : String.format(Locale.GERMANY, "%,.2f", v);
    }

    public static class_2561 tooltip(Rate rate, int qty) {
        // Uses the quantity as the stack count too, so the whole-stack hint never appears.
        return tooltip(rate, qty, qty);
    }

    /** Shard-Wert des Stacks (qty × Kurs), bei Einzelitem plus der Wert des ganzen Stacks als Hinweis. */
    public static class_2561 tooltip(Rate rate, int qty, int stackCount) {
        String unit = rate.unit().isEmpty() ? " Shards" : rate.unit();
        var line = class_2561.method_43470(I18n.t("Shardwert") + (qty > 1 ? " (×" + qty + ")" : "") + ": ")
                .method_27692(class_124.field_1062)
                .method_10852(class_2561.method_43470(fmt(rate.rate() * qty) + unit)
                        .method_27692(class_124.field_1075));
        // Example: qty 1 with stackCount 64 and rate 2 appends " · ×64 = 128".
        if (qty == 1 && stackCount > 1) {
            line.method_10852(class_2561.method_43470(" · ×" + stackCount + " = " + fmt(rate.rate() * stackCount))
                    .method_27692(class_124.field_1062));
        }
        double change = rate.change();
        // Changes below 0.05 % in size are hidden; a missing base gives 0 here, so nothing is
        // shown.
        if (!Double.isNaN(change) && Math.abs(change) >= 0.05) {
            line.method_10852(class_2561.method_43470(String.format(Locale.GERMANY, " %s %+.1f %%", change > 0 ? "▲" : "▼", change))
                    .method_27692(change > 0 ? class_124.field_1060 : class_124.field_1061));
        }
        return line;
    }

    /** Schreibt die Shard-Kurse in den Chat (mit Kursänderung und Marktpreis pro Shard). */
    public static void printToChat() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        if (rates.isEmpty()) {
            // Starts a one-off fetch and returns right away with a retry hint instead of waiting
            // for the result.
            new Thread(ShardRates::fetch, "multimod-shards-now").start();
            mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                    .method_10852(class_2561.method_43470(I18n.t("Shard-Kurse werden geladen – gleich nochmal versuchen."))
                            .method_27692(class_124.field_1080)), false);
            return;
        }
        mc.field_1724.method_7353(class_2561.method_43470(I18n.t("Shard-Kurse"))
                .method_27695(class_124.field_1075, class_124.field_1067), false);
        for (Rate rate : rates) {
            var line = class_2561.method_43470(" • " + rate.name() + ": ")
                    .method_27692(class_124.field_1075)
                    .method_10852(class_2561.method_43470(fmt(rate.rate()) + rate.unit())
                            .method_27692(class_124.field_1068));
            double change = rate.change();
            // Unlike the tooltip, zero is shown here, as "▲ +0,00 %".
            if (!Double.isNaN(change)) {
                line.method_10852(class_2561.method_43470(String.format(Locale.GERMANY, "  %s %+.2f %%", change >= 0 ? "▲" : "▼", change))
                        .method_27692(change >= 0 ? class_124.field_1060 : class_124.field_1061));
            }
            MarketPrices.Price price = rate.material() == null ? null : MarketPrices.market(rate.material());
            // Example: a market buy price of 500 and a rate of 20 give 25 per shard. Named items
            // have no material, so they always get the fallback text.
            String hover = price != null && price.hasBuy() && rate.rate() > 0
                    ? I18n.t("Preis pro Shard: ") + MarketPrices.money(price.buy() / rate.rate(), true) + I18n.t(" (Markt-Kaufpreis)")
                    : I18n.t("Kein Marktpreis verfügbar");
            line.method_27694(s -> s.method_10949(
                    new class_2568.class_10613(
                            class_2561.method_43470(hover).method_27692(class_124.field_1080))));
            mc.field_1724.method_7353(line, false);
        }
    }
}
