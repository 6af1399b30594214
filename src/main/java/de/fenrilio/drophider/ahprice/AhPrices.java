/*
 * Fetches active auction listings and a bundled sales file on a background thread and keeps a
 * rolling window of instant-buy unit prices per item key. It saves that window to a JSON cache and
 * uses it to append price lines to item tooltips. Keys take the form material|name|enchantments:
 * update() builds them from API listings, while baseKey() and enchantsOf() build the same shape
 * from a stack, so quote() can look them up. quote() tries sold data first, then listings, then
 * the nearest variant found through the Variants indexes. init() must run first, because it loads
 * the cache, creates the scheduler that refresh() needs and registers the tooltip callback.
 */
package de.fenrilio.drophider.ahprice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Auktionspreise von der OPSucht-API ({@code /auctions/active}).
 *  Pro Item: robuster Mittelwert der Sofort-Kaufen-Angebote. Tooltip zeigt Angebot + Netto. */
public final class AhPrices {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    /**
     * The endpoint can be overridden with the system property multimod.ahactive, and saveCache
     * writes the value into the cache as "source".
     */
    private static final String URL = System.getProperty("multimod.ahactive", "https://api.opsucht.net/auctions/active");
    /**
     * The delay is counted from the end of one refresh to the start of the next, because init
     * schedules with a fixed delay, so a slow fetch pushes the following one back.
     */
    private static final long REFRESH_MINUTES = 10;
    /**
     * The cache sits under the loader's config directory in a multimod folder; loadCache reads it
     * once in init and fetch rewrites it after each successful update.
     */
    private static final Path CACHE = FabricLoader.getInstance().getConfigDir()
            .resolve("multimod").resolve("ah-prices.json");
    /**
     * One client is shared by both fetches; each request adds its own read timeout on top of this
     * 10 s connect limit (30 s for listings, 20 s for sales).
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /** Schlüssel → eigener Rolling Window: die letzten 60 Angebote, max. 30 Tage. */
    private static final int MAX_LISTINGS = 60;
    /**
     * 30 days in milliseconds: 30·24·60·60·1000 = 2,592,000,000, which is larger than
     * Integer.MAX_VALUE (2,147,483,647), so the leading 30L keeps the product in long arithmetic.
     */
    private static final long LISTING_TTL = 30L * 24 * 60 * 60 * 1000;

    /**
     * Holds one key's listings and the figures derived from them; update locks the instance while
     * it merges a snapshot and calls recalc.
     */
    private static final class Stat {
        double avg;
        int samples;          // Anzahl zuletzt gesehener, fester Auktionen
        long lastSeen;        // wann der Schlüssel in einem Snapshot auftauchte
        /**
         * Insertion order doubles as age order, because update removes and re-inserts a uid every
         * time it is seen again, so the first entry is always the one seen least recently.
         */
        final java.util.LinkedHashMap<String, double[]> listings = new java.util.LinkedHashMap<>();

        /** uid → {stückpreis, ts}. Berechnet avg/samples neu und prunt alte/überzählige. */
        void recalc(long now) {
            // l[1] is the timestamp stored as a double; entries whose age exceeds LISTING_TTL are
            // dropped before the size cap is applied.
            listings.values().removeIf(l -> now - (long) l[1] > LISTING_TTL);
            while (listings.size() > MAX_LISTINGS) listings.remove(listings.keySet().iterator().next()); // älteste raus
            samples = listings.size();
            // With no listings, avg keeps its previous value, so callers must check samples; quote
            // and reference both do.
            if (samples == 0) return;
            List<Double> v = new ArrayList<>();
            for (double[] l : listings.values()) v.add(l[0]);
            // Only the unit prices (l[0]) are averaged; the timestamps play no part in the mean.
            avg = robustMean(v);
        }
    }
    /**
     * Written from the scheduler thread (and by loadCache during init) and read from the tooltip
     * thread, which is why a concurrent map is used.
     */
    private static final java.util.Map<String, Stat> stats = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * count is the number of recorded sales and avg is their average unit price, both taken from
     * the sales file.
     */
    private record Sold(int count, double avg) {}
    /** Gebündelte Verkaufsdaten (Schlüssel = Item-Schlüssel). */
    private static volatile java.util.Map<String, Sold> sold = java.util.Map.of();
    /**
     * Can be overridden with the system property multimod.ahstats.
     */
    private static final String SOLD_URL = System.getProperty("multimod.ahstats",
            "https://stats.multimod.example/dl/multimod/stats/ah-stats.json");
    /**
     * Assigned only in init; refresh() submits to it, so refresh() before init() would fail.
     */
    private static java.util.concurrent.ScheduledExecutorService scheduler;
    /** Tooltip-Zeilen nur 1×/Sekunde neu bauen — nicht jeden Frame. */
    private static net.minecraft.class_1799 tipStack;
    private static int tipCount;
    private static boolean tipShift;
    private static long tipAt;

    private AhPrices() {}

    /**
     * The caches are loaded before the scheduler starts, so tooltips have prices before the first
     * fetch finishes.
     */
    public static void init() {
        loadCache();
        MarketPrices.loadCache();
        AhDeals.init();
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "multimod-ah-prices");
            t.setDaemon(true);
            return t;
        });
        // The first run starts 5 s after init and later runs 600 s after the previous one ends;
        // while the module is inactive the job does nothing but stays scheduled.
        scheduler.scheduleWithFixedDelay(() -> { if (DropHiderConfig.isModuleActive(DropHiderConfig.Module.AH_PRICES)) { fetch(); fetchSold(); MarketPrices.refresh(); } },
                5, REFRESH_MINUTES * 60, TimeUnit.SECONDS);

        // Runs for every rendered tooltip, so the one-second cache below avoids rebuilding lines
        // every frame.
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            // Modul aus oder leerer Stack: keine Zeilen ergänzen.
            if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.AH_PRICES)
                    || stack.method_7960()) return;
            // Gleicher Stack, gleiche Menge, gleicher Shift-Zustand innerhalb
            // einer Sekunde: zuletzt gebaute Zeilen wiederverwenden.
            boolean shiftNow = net.minecraft.class_310.method_1551().method_74187();
            long now = System.currentTimeMillis();
            // The count is compared as well, because the same stack object can change its count in
            // place while the cache would otherwise still match.
            if (stack == tipStack && stack.method_7947() == tipCount && shiftNow == tipShift
                    && now - tipAt < 1000) {
                lines.addAll(tipLines);
                return;
            }
            // The list may already hold lines from other sources, so the start index marks which
            // lines this callback added.
            int before = lines.size();
            addPriceLines(stack, lines);
            tipStack = stack;
            tipCount = stack.method_7947();
            tipShift = shiftNow;
            tipAt = now;
            // An immutable copy of just the added lines, because the tooltip list itself is reused
            // or discarded by its owner.
            tipLines = java.util.List.copyOf(lines.subList(before, lines.size()));
        });
    }

    /** Letzte gebaute Preiszeilen (für den 1×/Sekunde-Cache). */
    private static java.util.List<net.minecraft.class_2561> tipLines = java.util.List.of();

    /**
     * Appends lines in a fixed order: extra lines always, then (unless ScreenKind hides prices) AH
     * value, market buy/sell, 7-day history, ABC prices, sell tip, shard rate, contents value, and
     * finally the shift hint.
     */
    private static void addPriceLines(net.minecraft.class_1799 stack,
                                      List<net.minecraft.class_2561> lines) {
        lines.addAll(TooltipExtra.linesFor(stack));
        // In bestimmten Screens keine Preise anzeigen.
        if (ScreenKind.hidePrices(stack)) return;
        // Shift = Preise für den ganzen Stack (bzw. die maximale Stackgröße)
        boolean shift = net.minecraft.class_310.method_1551().method_74187();
        // Example: with shift held, a count of 1 and a max of 64 gives qty 64, a count of 16 gives
        // qty 16; without shift qty is 1. Every price shown below is multiplied by qty.
        int qty = shift ? (stack.method_7947() > 1 ? stack.method_7947()
                : stack.method_7914()) : 1;
        // The suffix marks totals, e.g. " (×64)"; it stays empty when prices are per single item.
        String per = qty > 1 ? " (×" + qty + ")" : "";

        boolean any = false;
        // Market prices apply only to plain items or to stacks ScreenKind marks as market offers;
        // for all others marketForAh stays null and the AH line is the only price candidate.
        boolean plain = isPlain(stack) || ScreenKind.marketOffer(stack);
        // AH-Preis nur, wenn kein Marktpreis vorhanden ist.
        var marketForAh = plain ? MarketPrices.market(materialOf(stack)) : null;
        // The AH line is suppressed whenever a market buy or sell price exists, independent of the
        // priceMarket setting, because marketForAh is looked up without checking it.
        boolean hasMarket = marketForAh != null
                && (marketForAh.hasBuy() || marketForAh.hasSell());
        if (DropHiderConfig.priceAh && !hasMarket) {
            Quote q = quote(stack);
            if (q != null) {
                double price = q.value();
                // The four labels come from the two flags: sold+exact, sold+near variant,
                // listings+exact, listings+near variant.
                String label = q.sold()
                        ? (q.exact() ? "AH Wert (Ø Verkäufe)" : "AH Wert (ähnliche Variante)")
                        : (q.exact() ? "AH Angebotspreis" : "AH Angebotspreis (ähnliche Variante)");
                // Examples: two sales give "2 Verkäufe, wenig Daten" (below 3 counts as little
                // data); five listings give "5 Angebote, kein Verkauf".
                String count = q.sold()
                        ? q.count() + I18n.t(q.count() == 1 ? " Verkauf" : " Verkäufe")
                                + (q.count() < 3 ? I18n.t(", wenig Daten") : "")
                        : q.count() + I18n.t(q.count() == 1 ? " Angebot" : " Angebote") + I18n.t(", kein Verkauf");
                net.minecraft.class_124 valueColor =
                        q.sold() ? net.minecraft.class_124.field_1054 : net.minecraft.class_124.field_1080;
                // A "≈ " prefix marks a near-variant price; the net figure runs Fees.ah over the
                // already multiplied total, not the unit price.
                lines.add(net.minecraft.class_2561.method_43470(I18n.t(label) + per + ": ").method_27692(q.sold() ? net.minecraft.class_124.field_1054 : net.minecraft.class_124.field_1080)
                        .method_10852(net.minecraft.class_2561.method_43470(
                                (q.exact() ? "" : "≈ ") + format(price * qty))
                                .method_27692(valueColor))
                        .method_10852(net.minecraft.class_2561.method_43470(
                                " (" + count + ")").method_27692(net.minecraft.class_124.field_1063))
                        .method_10852(net.minecraft.class_2561.method_43470(
                                I18n.t(" · netto ") + format(Fees.ah(price * qty))).method_27692(net.minecraft.class_124.field_1063)));
                any = true;
            }
        }
        if (plain) {
            String material = materialOf(stack);
            // A second lookup that respects priceMarket, so the market lines themselves can be
            // switched off while still suppressing the AH line above.
            MarketPrices.Price m = DropHiderConfig.priceMarket ? MarketPrices.market(material) : null;
            if (m != null && m.hasBuy()) {
                lines.add(line(I18n.t("Markt-Kaufpreis") + per + ": ", m.buy() * qty,
                        net.minecraft.class_124.field_1054, net.minecraft.class_124.field_1065));
            }
            if (m != null && m.hasSell()) {
                lines.add(line(I18n.t("Markt-Verkaufspreis") + per + ": ", m.sell() * qty,
                        net.minecraft.class_124.field_1054, net.minecraft.class_124.field_1065)
                        // netto = nach Marktgebühren
                        .method_10852(net.minecraft.class_2561.method_43470(I18n.t(" · netto ")
                                + MarketPrices.money(Fees.market(m.sell() * qty), true))
                                .method_27692(net.minecraft.class_124.field_1063)));
            }
            // 7-Tage-Mittel des Markts plus Trend.
            if (DropHiderConfig.priceHistory && m != null) {
                // The history line needs a non-NaN 7-day average; the trend is appended only when
                // it is known and at least 0.1 in magnitude.
                MarketHistory.Stats h = MarketHistory.get(material);
                if (h != null && !Double.isNaN(h.avg7())) {
                    net.minecraft.class_5250 hl = net.minecraft.class_2561.method_43470(
                            I18n.t("Markt-Ø 7 Tage") + per + ": ")
                            .method_27692(net.minecraft.class_124.field_1054)
                            .method_10852(net.minecraft.class_2561.method_43470(
                                            MarketPrices.money(h.avg7() * qty, true))
                                    .method_27692(net.minecraft.class_124.field_1065));
                    double tr = h.trend();
                    // Formatted with a sign and German decimal comma, e.g. a trend of 2.345
                    // becomes " ▲ +2,3 %".
                    if (!Double.isNaN(tr) && Math.abs(tr) >= 0.1) {
                        hl.method_10852(net.minecraft.class_2561.method_43470(
                                (tr > 0 ? " ▲ " : " ▼ ") + String.format(
                                        java.util.Locale.GERMANY, "%+.1f %%", tr))
                                .method_27692(tr > 0 ? net.minecraft.class_124.field_1060
                                        : net.minecraft.class_124.field_1061));
                    }
                    lines.add(hl);
                }
            }
            MarketPrices.Price a = DropHiderConfig.priceAbc ? MarketPrices.abc(material) : null;
            if (a != null && a.hasBuy()) {
                lines.add(line(I18n.t("ABC-Kaufpreis") + per + ": ", a.buy() * qty,
                        net.minecraft.class_124.field_1077, net.minecraft.class_124.field_1077));
            }
            if (a != null && a.hasSell()) {
                lines.add(line(I18n.t("ABC-Verkaufspreis") + per + ": ", a.sell() * qty,
                        net.minecraft.class_124.field_1077, net.minecraft.class_124.field_1077));
            }
            // any becomes true as soon as either lookup returned an object, even one with neither
            // a buy nor a sell price, which is enough to show the shift hint.
            any |= m != null || a != null;

            // Pack-Tipp: als Block oder als Einzelteile verkaufen — was bringt mehr?
            if (DropHiderConfig.sellTip) {
                net.minecraft.class_2561 tip = sellTip(material);
                if (tip != null) lines.add(tip);
            }
        }
        if (DropHiderConfig.shardTooltip) {
            ShardRates.Rate sr = ShardRates.of(stack);
            if (sr != null) lines.add(ShardRates.tooltip(sr, qty, stack.method_7947()));
        }
        // Wert des Inhalts (z. B. Shulker) aus den bekannten Einzelpreisen.
        if (DropHiderConfig.shulkerValue) {
            // A one-element array serves as an out-parameter through which Values.contents reports
            // how many items had a price.
            int[] priced = {0};
            double inner = Values.contents(stack, priced);
            if (inner > 0) lines.add(net.minecraft.class_2561.method_43470(I18n.t("Inhalt wert: "))
                    .method_27692(net.minecraft.class_124.field_1054)
                    .method_10852(net.minecraft.class_2561.method_43470(
                            MarketPrices.money(inner, true))
                            .method_27692(net.minecraft.class_124.field_1065))
                    .method_10852(net.minecraft.class_2561.method_43470(
                            " (" + priced[0] + I18n.t(" Items mit Preis)"))
                            .method_27692(net.minecraft.class_124.field_1063)));
        }
        // The hint appears only when something was priced, shift is not held and the item can
        // stack, since otherwise shift would change nothing.
        if (any && !shift && stack.method_7914() > 1) {
            lines.add(net.minecraft.class_2561.method_43470(I18n.t("Shift: Preise für ×")
                    + (stack.method_7947() > 1 ? stack.method_7947() : stack.method_7914()))
                    .method_27692(net.minecraft.class_124.field_1063));
        }
    }

    /** Tipp, ob ein Material als Block oder als Einzelteile netto (nach Gebühr) mehr bringt.
     *  null ohne Preise oder bei (fast) gleichem Wert. */
    private static net.minecraft.class_2561 sellTip(String material) {
        // The compress table is searched in both directions: first material as a block key, then a
        // linear scan for material as the part of some block; the first match wins.
        String block = null;
        String part = null;
        int n = 0;
        Object[] c = Values.COMPRESS.get(material);
        // Each table entry holds the part material at index 0 and the number of parts per block at
        // index 1.
        if (c != null) { block = material; part = (String) c[0]; n = (Integer) c[1]; }
        else for (var e : Values.COMPRESS.entrySet()) {
            if (e.getValue()[0].equals(material)) {
                block = e.getKey(); part = material; n = (Integer) e.getValue()[1]; break;
            }
        }
        if (block == null) return null;
        double blockVal = Values.materialSellNet(block);
        double partsVal = Values.materialSellNet(part) * n;
        // Example: a block that nets 90 against 9 parts at 9.5 each (85.5) gives blockBetter with
        // a difference of 4.5; a difference below 0.01 or a NaN price yields no tip.
        if (Double.isNaN(blockVal) || Double.isNaN(partsVal)
                || Math.abs(blockVal - partsVal) < 0.01) return null;
        boolean blockBetter = blockVal > partsVal;
        double diff = Math.abs(blockVal - partsVal);
        String text = blockBetter
                ? I18n.t("Tipp: Als ") + itemName(block) + I18n.t(" verkaufen bringt +")
                        + MarketPrices.money(diff, true) + I18n.t(" (statt ") + n + "× " + itemName(part) + ")"
                : I18n.t("Tipp: Als ") + n + "× " + itemName(part) + I18n.t(" verkaufen bringt +")
                        + MarketPrices.money(diff, true) + I18n.t(" (statt ") + itemName(block) + ")";
        return net.minecraft.class_2561.method_43470(text)
                .method_27692(net.minecraft.class_124.field_1075);
    }

    /** Anzeigename eines Materials (für den Tipp-Text). */
    public static String itemName(String material) {
        // Material names are lowercased and put in the minecraft namespace; if no id can be built
        // or the registry has no entry, the raw material string is returned instead.
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(
                "minecraft:" + material.toLowerCase(java.util.Locale.ROOT));
        if (id == null) return material;
        return net.minecraft.class_7923.field_41178.method_10223(id)
                .map(h -> new net.minecraft.class_1799(h.comp_349()).method_7964().getString())
                .orElse(material);
    }

    private static net.minecraft.class_5250 line(String label, double value,
                                                 net.minecraft.class_124 labelColor,
                                                 net.minecraft.class_124 valueColor) {
        return net.minecraft.class_2561.method_43470(label).method_27692(labelColor)
                .method_10852(net.minecraft.class_2561.method_43470(MarketPrices.money(value, true))
                        .method_27692(valueColor));
    }

    /** Registry-Pfad des Items in Großbuchstaben (z. B. DIAMOND). */
    public static String materialOf(net.minecraft.class_1799 stack) {
        // Only the path of the registry id is kept, in upper case, and it forms the material part
        // of every lookup key, so it has to match the material strings the API reports.
        return net.minecraft.class_7923.field_41178.method_10221(stack.method_7909())
                .method_12832().toUpperCase(java.util.Locale.ROOT);
    }

    /** Item ohne Sonderkomponenten (wie der Standard des Items) → Marktpreis sinnvoll. */
    public static boolean isPlain(net.minecraft.class_1799 stack) {
        // Plain means the stack lacks the field_49631 component and its field_50239 component
        // equals the item's default one; baseKey then uses an empty name in the key.
        return !stack.method_57826(net.minecraft.class_9334.field_49631)
                && Objects.equals(stack.method_58694(net.minecraft.class_9334.field_50239),
                stack.method_7909().method_57347().method_58694(net.minecraft.class_9334.field_50239));
    }

    /**
     * Restores the rolling windows from disk; recalc drops listings that expired while the game
     * was closed, and keys left without listings are not kept.
     */
    private static void loadCache() {
        try {
            if (!Files.exists(CACHE)) return;
            JsonObject root = JsonParser.parseString(
                    Files.readString(CACHE, StandardCharsets.UTF_8)).getAsJsonObject();
            // Files with a missing "stats" or "v", or with a version below 2, are ignored entirely
            // and stats stays empty until the first fetch.
            if (!root.has("stats") || !root.has("v") || root.get("v").getAsInt() < 2) return; // altes Format verwerfen
            long now = System.currentTimeMillis();
            for (var e : root.getAsJsonObject("stats").entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                Stat st = new Stat();
                st.lastSeen = o.get("t").getAsLong();
                if (o.has("l")) for (var l : o.getAsJsonObject("l").entrySet()) {
                    JsonArray a = l.getValue().getAsJsonArray();
                    st.listings.put(l.getKey(), new double[] { a.get(0).getAsDouble(), a.get(1).getAsDouble() });
                }
                st.recalc(now);
                if (st.samples > 0) stats.put(e.getKey(), st);
            }
            // The similarity index has to be rebuilt here, because quote's nearest-variant step
            // reads statIndex, not stats.
            statIndex = Variants.build(new ArrayList<>(stats.keySet()));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("AH-Preise: Zwischenspeicher nicht lesbar", e);
        }
    }

    /**
     * Writes version 2 with, per key, "t" (last seen) and "l" mapping uid to [unit price,
     * timestamp], the exact shape loadCache reads back.
     */
    private static void saveCache() {
        try {
            JsonObject all = new JsonObject();
            stats.forEach((k, st) -> {
                JsonObject o = new JsonObject();
                o.addProperty("t", st.lastSeen);
                JsonObject l = new JsonObject();
                // The timestamp is written as a long so it appears as an integer, not a fractional
                // number.
                st.listings.forEach((uid, v) -> { JsonArray a = new JsonArray(); a.add(v[0]); a.add((long) v[1]); l.add(uid, a); });
                o.add("l", l);
                all.add(k, o);
            });
            JsonObject root = new JsonObject();
            root.addProperty("v", 2);
            root.addProperty("source", URL);
            root.add("stats", all);
            Files.createDirectories(CACHE.getParent());
            Files.writeString(CACHE, root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("AH-Preise: Zwischenspeicher nicht schreibbar", e);
        }
    }

    /** Angebote und Verkaufsdaten gleich neu holen ("APIs neu laden"), auf dem Thread der Abrufe. */
    public static void refresh() { scheduler.execute(() -> { fetch(); fetchSold(); }); }

    /** Gebündelte Verkaufsdaten von {@link #SOLD_URL} holen. */
    private static void fetchSold() {
        // Replaces the sales map and its index only after the whole document parsed; a non-200
        // status or any parse error keeps the previous data.
        try {
            HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(SOLD_URL))
                            .timeout(Duration.ofSeconds(20))
                            .header("User-Agent", "MULTIMOD").GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            if (r.statusCode() != 200) return;
            JsonObject doc = JsonParser.parseString(r.body()).getAsJsonObject();
            java.util.Map<String, Sold> out = new java.util.HashMap<>();
            for (var e : doc.getAsJsonObject("items").entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                // "c" is preferred and "n" is the fallback; if an entry has neither, the exception
                // aborts the whole update.
                int n = o.has("c") ? o.get("c").getAsInt() : o.get("n").getAsInt();
                if (n > 0) out.put(e.getKey(), new Sold(n, o.get("avg").getAsDouble()));
            }
            sold = out;
            soldIndex = Variants.build(out.keySet());
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("AH-Verkäufe: {}", e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Schlüssel-Basis ohne Verzauberungsteil: {@code Material|Name|}
     *  (unverändertes Item: {@code Material||}). */
    private static String baseKey(net.minecraft.class_1799 stack) {
        // Examples: a plain diamond gives "DIAMOND||"; a renamed sword whose lore has a five-star
        // row with three filled might give "DIAMOND_SWORD|Klinge 3/5★|".
        String material = materialOf(stack);
        if (isPlain(stack)) return material + "||";
        java.util.List<String> lore = new ArrayList<>();
        var loreComponent = stack.method_58694(net.minecraft.class_9334.field_49632);
        if (loreComponent != null) for (var c : loreComponent.comp_2400()) lore.add(c.getString());
        return material + "|" + withStars(clean(stack.method_7964().getString()), lore) + "|";
    }

    // Name endet bereits auf "n/m★".
    private static final java.util.regex.Pattern STARRED =
            java.util.regex.Pattern.compile(".*\\d+/\\d+★$");

    /** Fehlt dem Namen die Sternangabe, wird sie aus einer Sternreihe der Lore
     *  ergänzt (volle/gesamte Sterne), damit alle Quellen auf einen Schlüssel fallen. */
    public static String withStars(String name, Iterable<String> lore) {
        // A null name becomes ""; an empty name, a name that already ends in n/m★ or missing lore
        // is returned unchanged.
        if (name == null || name.isEmpty() || STARRED.matcher(name).matches()
                || lore == null) return name == null ? "" : name;
        for (String raw : lore) {
            String line = clean(raw);
            boolean labelled = line.contains("Zustand") || line.contains("Seltenheit");
            int full = 0, run = 0;
            // The loop runs one step past the end with a space as sentinel, so a star run at the
            // very end of a line is still closed and checked.
            for (int i = 0; i <= line.length(); i++) {
                char c = i < line.length() ? line.charAt(i) : ' ';
                boolean f = "★✯✪✭✮".indexOf(c) >= 0;
                boolean e = "☆✩✰".indexOf(c) >= 0;
                if (f || e) { run++; if (f) full++; }
                else {
                    // A run counts if it is at least 3 stars long, or any length on a line
                    // mentioning "Zustand" or "Seltenheit"; the first such run in lore order wins,
                    // e.g. "★★★☆☆" gives " 3/5★".
                    if (run >= 3 || (labelled && run >= 1))
                        return name + " " + full + "/" + run + "★";
                    full = 0; run = 0;
                }
            }
        }
        return name;
    }

    /**
     * Collects the string entries of the item's "lore" array; a missing or non-array field gives
     * an empty list and non-primitive entries are skipped.
     */
    public static java.util.List<String> loreOf(JsonObject item) {
        java.util.List<String> out = new ArrayList<>();
        if (item != null && item.has("lore") && item.get("lore").isJsonArray()) {
            for (JsonElement e : item.getAsJsonArray("lore"))
                if (e.isJsonPrimitive()) out.add(e.getAsString());
        }
        return out;
    }

    /**
     * value is a unit price, count is the number of sales or listings behind it, exact says
     * whether the full key matched and sold whether it came from sales data.
     */
    public record Quote(double value, int count, boolean exact, boolean sold) {}

    /** Pro Basis-Schlüssel alle bekannten Varianten mit ihren Verzauberungen
     *  (für die Ähnlichkeitssuche). */
    private static final class Variants {
        /**
         * Maps each base "Material|Name|" to every known full key with that base plus its parsed
         * enchantment map.
         */
        final java.util.Map<String, java.util.List<java.util.Map.Entry<String, java.util.Map<String, Integer>>>> byBase =
                new java.util.HashMap<>();

        static Variants build(java.util.Collection<String> keys) {
            Variants v = new Variants();
            for (String k : keys) {
                // Keys ending in "|*" are the all-enchantment aggregates written by update and are
                // not real variants.
                if (k.endsWith("|*")) continue;          // Gesamtheit, keine Variante
                // Example: "DIAMOND_SWORD|Klinge|{minecraft:sharpness=5}" splits at the last "|{"
                // into base "DIAMOND_SWORD|Klinge|" and enchantments {minecraft:sharpness=5}; keys
                // without that separator after the first '|' are skipped.
                int sep = k.indexOf('|'), end = sep < 0 ? -1 : k.lastIndexOf("|{");
                if (end <= sep) continue;
                var ench = parseEnch(k.substring(end + 1));
                if (ench == null) continue;
                v.byBase.computeIfAbsent(k.substring(0, end + 1), x -> new java.util.ArrayList<>())
                        .add(java.util.Map.entry(k, ench));
            }
            return v;
        }

        /** Nächste bekannte Variante: gleiche Verzauberungen, minimale
         *  Stufen-Summendifferenz — nie eine mit fehlendem/zusätzlichem Ench. */
        String nearest(String base, java.util.Map<String, Integer> ench) {
            // Only variants with exactly the same enchantment names qualify; example: wanting
            // sharpness 4 with candidates 5 and 2 gives differences 1 and 2, so 5 wins; on a tie
            // the first one in the list is kept.
            var list = byBase.get(base);
            if (list == null) return null;
            String best = null;
            int bestDiff = Integer.MAX_VALUE;
            for (var e : list) {
                if (!e.getValue().keySet().equals(ench.keySet())) continue;
                int diff = 0;
                for (var x : ench.entrySet())
                    diff += Math.abs(x.getValue() - e.getValue().get(x.getKey()));
                if (diff < bestDiff) { bestDiff = diff; best = e.getKey(); }
            }
            return best;
        }
    }
    /**
     * Both indexes are replaced as whole objects, never modified after being published, so readers
     * need no lock.
     */
    private static volatile Variants soldIndex = new Variants();
    private static volatile Variants statIndex = new Variants();

    /** Liest den Verzauberungsteil {@code {a=1, b=2}} eines Schlüssels; null bei ungültigem Format. */
    static java.util.Map<String, Integer> parseEnch(String s) {
        // Parses the form a sorted map prints, entries split on ", "; "{}" gives an empty map, and
        // a missing '=' or a non-integer level gives null.
        if (!s.startsWith("{") || !s.endsWith("}")) return null;
        java.util.Map<String, Integer> out = new java.util.TreeMap<>();
        String body = s.substring(1, s.length() - 1).trim();
        if (body.isEmpty()) return out;
        for (String part : body.split(", ")) {
            int eq = part.lastIndexOf('=');
            if (eq <= 0) return null;
            try { out.put(part.substring(0, eq), Integer.parseInt(part.substring(eq + 1))); }
            catch (NumberFormatException e) { return null; }
        }
        return out;
    }

    /** Preis: erst die exakte Variante (Verkäufe, dann Angebote), sonst die nächste
     *  Variante mit gleichen Verzauberungen (mindestens 2 Datenpunkte). */
    public static Quote quote(net.minecraft.class_1799 stack) {
        // Order of lookups: exact key in sales, exact key in listings, nearest variant in sales,
        // nearest variant in listings; the near steps need at least two data points.
        String base = baseKey(stack);
        // The TreeMap prints enchantments in sorted order, matching the sorted keys update builds,
        // so the same enchantments give the same string.
        String exact = base + new java.util.TreeMap<>(enchantsOf(stack));
        Sold s = sold.get(exact);
        if (s != null && s.avg() > 0) return new Quote(s.avg(), s.count(), true, true);
        Stat st = stats.get(exact);
        if (st != null && st.avg > 0 && st.samples > 0)
            return new Quote(st.avg, st.samples, true, false);
        var ench = new java.util.TreeMap<>(enchantsOf(stack));
        String near = soldIndex.nearest(base, ench);
        if (near != null && (s = sold.get(near)) != null && s.avg() > 0 && s.count() >= 2)
            return new Quote(s.avg(), s.count(), false, true);
        near = statIndex.nearest(base, ench);
        if (near != null && (st = stats.get(near)) != null && st.avg > 0 && st.samples >= 2)
            return new Quote(st.avg, st.samples, false, false);
        return null;
    }

    /** Anzahl der Verkäufe hinter dem Preis. 0 = keine. */
    public static int soldCount(net.minecraft.class_1799 stack) {
        // Returns 0 both when there is no price at all and when the price comes only from
        // listings.
        Quote q = quote(stack);
        return q != null && q.sold() ? q.count() : 0;
    }

    /**
     * Downloads the listings, unpacks them if gzip-encoded, merges them through update and saves
     * the cache; on any failure the previous data stays in place.
     */
    private static void fetch() {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(URL))
                    .timeout(Duration.ofSeconds(30))
                    .header("Accept-Encoding", "gzip")
                    .header("User-Agent", "MULTIMOD (Minecraft-Mod von ExampleDev)")
                    .GET().build();
            HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() != 200) {
                LOGGER.warn("AH-Preise: Abruf fehlgeschlagen (HTTP {})", response.statusCode());
                return;
            }
            byte[] body = response.body();
            // The gzip header is requested above, but the body is unpacked only when the response
            // actually declares that encoding.
            if (response.headers().firstValue("Content-Encoding").orElse("").contains("gzip")) {
                try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                    body = in.readAllBytes();
                }
            }
            int keys = update(JsonParser.parseString(
                    new String(body, StandardCharsets.UTF_8)).getAsJsonArray());
            saveCache();
            LOGGER.info("AH-Preise: {} Item-Preise aktualisiert ({} bekannt)", keys, stats.size());
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("AH-Preise: Abruf fehlgeschlagen: {}", e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Each listing goes into two keys, its exact variant and the "|*" aggregate, each as uid →
     * unit price, and those maps are then merged into the rolling windows.
     */
    private static int update(JsonArray auctions) {
        // uid → Stückpreis — je Schlüssel sammeln, dann in den Rolling Window mergen.
        java.util.Map<String, java.util.Map<String, Double>> prices = new java.util.HashMap<>();
        java.util.List<Offer> snapshot = new java.util.ArrayList<>();
        for (JsonElement el : auctions) {
            JsonObject a = el.getAsJsonObject();
            // Only instant-buy listings count; missing, null or non-positive prices and listings
            // without an item are skipped.
            if (!a.has("instantBuyPrice") || a.get("instantBuyPrice").isJsonNull()) continue;
            double price = a.get("instantBuyPrice").getAsDouble();
            JsonObject item = a.getAsJsonObject("item");
            if (price <= 0 || item == null) continue;
            // The amount is clamped to at least 1 so the unit price below never divides by zero.
            int amount = item.has("amount") ? Math.max(1, item.get("amount").getAsInt()) : 1;
            String material = item.get("material").getAsString();
            String name = item.has("displayName") && !item.get("displayName").isJsonNull()
                    ? clean(item.get("displayName").getAsString()) : "";
            name = withStars(name, loreOf(item));
            java.util.Map<String, Integer> ench = new java.util.TreeMap<>();
            if (item.has("enchantments") && item.get("enchantments").isJsonObject())
                for (var e : item.getAsJsonObject("enchantments").entrySet())
                    ench.put(e.getKey(), e.getValue().getAsInt());
            // Example: 64 items listed for 6400 give a unit price of 100.
            double unit = price / amount;
            // Without a uid, the composite of material, name, price and seller stands in, so the
            // same listing seen again overwrites its own entry instead of adding a duplicate.
            String uid = a.has("uid") && !a.get("uid").isJsonNull()
                    ? a.get("uid").getAsString()
                    // Fallback Dublettenschutz (falls uid mal fehlt)
                    : material + "|" + name + "|" + price + "|" + (a.has("seller") ? a.get("seller").getAsString() : "");

            snapshot.add(new Offer(material, name, ench, amount, price,
                    item.has("icon") && !item.get("icon").isJsonNull()
                            ? item.get("icon").getAsString() : null));
            // exakter Schlüssel (Material + Name + Verzauberungen)
            prices.computeIfAbsent(material + "|" + name + "|" + ench, k -> new java.util.HashMap<>()).put(uid, unit);
            // Übersichts-Schlüssel |* = alle Verzauberungs-Varianten zusammen
            prices.computeIfAbsent(material + "|" + name + "|*", k -> new java.util.HashMap<>()).put(uid, unit);
        }
        // Replacing the reference with an immutable list lets offers() readers see either the old
        // or the new snapshot, never a half-built one.
        offers = java.util.List.copyOf(snapshot); // atomar tauschen → Leser ohne Sperre
        long now = System.currentTimeMillis();
        var touched = prices.keySet();              // Schlüssel dieses Snapshots
        prices.forEach((key, byUid) -> {
            // The lock keeps the remove/put sequence and recalc from interleaving for one key.
            Stat st = stats.computeIfAbsent(key, k -> new Stat());
            synchronized (st) {
                // vorhandene uid ans Ende (= neueste) reihen — pflegt die Aufräum-Reihenfolge.
                byUid.forEach((id, unitPrice) -> { st.listings.remove(id); st.listings.put(id, new double[] { unitPrice, now }); });
                st.recalc(now);
                st.lastSeen = now;
            }
        });
        // Suchindex neu bauen, sobald der Snapshot Schlüssel geliefert hat.
        if (!touched.isEmpty()) statIndex = Variants.build(new ArrayList<>(stats.keySet()));
        // Exact and "|*" keys are both counted, so ten listings of one variant report 2.
        return prices.size();  // berührte Varianten-Schlüssel je Snapshot
    }

    /** Robuster Mittelwert: getrimmtes Mittel gegen Ausreißer. Ab 4 Werten wird je
     *  Seite ein Viertel entfernt — bei n=60 also 15 an JEDER Seite; ein einzelner
     *  Betrug-/Phantom-Preis fliegt so raus. Unter 4 Werten: einfaches Mittel. */
    private static double robustMean(List<Double> values) {
        // Sorts a copy, cuts a quarter from each end once there are at least 4 values and averages
        // the rest; example: 5 values cut 1 per side and average the middle 3.
        List<Double> v = new ArrayList<>(values);
        v.sort(Double::compare);
        int cut = v.size() >= 4 ? v.size() / 4 : 0;
        double sum = 0;
        int n = 0;
        for (int i = cut; i < v.size() - cut; i++) { sum += v.get(i); n++; }
        // For any non-empty list at least half the values remain, so n is 0 only for an empty
        // list, which recalc never passes in.
        return n == 0 ? v.get(v.size() / 2) : sum / n;
    }

    /** Ein Sofort-Kaufen-Angebot aus dem letzten Abruf. */
    public record Offer(String material, String name, java.util.Map<String, Integer> ench,
                        int amount, double price, String icon) {
        /**
         * Example: an offer of 16 items at 320 has a unit price of 20.
         */
        public double unit() { return price / amount; }
    }
    /**
     * Holds the listings from the last successful fetch and stays empty until then, because
     * loadCache does not restore them.
     */
    private static volatile java.util.List<Offer> offers = java.util.List.of();
    public static java.util.List<Offer> offers() { return offers; }

    /** Referenz-Preis für eine exakte Variante. {@code sold} = echter
     *  beendeter Verkauf; sonst Angebotspreis. null = keine Referenz. */
    public record Ref(double avg, int count, boolean sold) {}
    /**
     * Checks only the exact key, sales first, then listings; unlike quote it accepts listing data
     * with samples != 0 and does not require avg > 0.
     */
    public static Ref reference(String material, String name, java.util.Map<String, Integer> ench) {
        String exact = material + "|" + name + "|" + new java.util.TreeMap<>(ench);
        Sold s = sold.get(exact);
        if (s != null && s.avg() > 0) return new Ref(s.avg(), s.count(), true);
        Stat st = stats.get(exact);
        if (st != null && st.samples != 0) return new Ref(st.avg, st.samples, false);
        return null;
    }

    /** Name ohne Formatierungscodes, getrimmt. */
    public static String cleanName(String s) { return clean(s); }

    /**
     * If method_539 returns null the result is "", so key building never sees null names.
     */
    static String clean(String s) {
        String t = net.minecraft.class_124.method_539(s);
        return t == null ? "" : t.trim();
    }

    /** Preis laut {@link #quote}; null = keine Daten. */
    public static Double priceOf(net.minecraft.class_1799 stack) {
        // Returns null when quote finds nothing, which callers must distinguish from a price of 0.
        Quote q = quote(stack);
        return q == null ? null : q.value();
    }

    /** Verzauberungen als {@code namespace:name} → Stufe. */
    private static java.util.Map<String, Integer> enchantsOf(net.minecraft.class_1799 stack) {
        // A missing component falls back to the default value field_49385; an empty one gives
        // Map.of(), and entries whose key is not present are skipped.
        net.minecraft.class_9304 ench = stack.method_58695(
                net.minecraft.class_9334.field_49633, net.minecraft.class_9304.field_49385);
        if (ench.method_57543()) return java.util.Map.of();
        java.util.Map<String, Integer> out = new java.util.HashMap<>();
        for (var entry : ench.method_57539()) {
            entry.getKey().method_40230().ifPresent(k ->
                    out.put(k.method_29177().toString(), entry.getIntValue()));
        }
        return out;
    }

    /**
     * Kept as a short alias so the tooltip code uses the same money formatting as the market
     * lines.
     */
    static String format(double value) {
        return MarketPrices.money(value, true);
    }
}
