/*
 * Keeps two price tables keyed by upper-case material id: one from a market endpoint, and one
 * assembled from a list of downloadable category files. It also keeps the market's
 * category-to-materials layout. loadCache fills the tables from JSON copies in the config folder.
 * refresh replaces them from the network, rewrites those copies, and reloads the second table at
 * most every two hours. Tables are swapped whole through volatile fields, so a reader sees either
 * the old map or the new one; get does the HTTP calls and is also used by ShardRates.
 */
package de.fenrilio.drophider.ahprice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MarketPrices {
    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    /**
     * Both source URLs can be overridden with JVM system properties; otherwise the defaults apply.
     */
    private static final String MARKET_URL = System.getProperty("multimod.market", "https://api.opsucht.net/market/prices");
    private static final String ABC_LIST = System.getProperty("multimod.abc", "https://api.github.com/repos/example-user/sw_abc_prices/contents/categorys");
    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("multimod");
    /**
     * Only the connect timeout is set here; each request in get adds its own 20-second limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * A side that is absent in the source is stored as NaN, so hasBuy and hasSell reject NaN, zero
     * and negative prices alike.
     */
    public record Price(double buy, double sell) {
        public boolean hasBuy() { return !Double.isNaN(buy) && buy > 0; }
        public boolean hasSell() { return !Double.isNaN(sell) && sell > 0; }
    }

    /**
     * These maps are replaced as a whole by loadCache, refresh and loadAbc, never filled in place
     * by this class.
     */
    private static volatile Map<String, Price> market = Map.of();
    private static volatile Map<String, Price> abc = Map.of();
    /**
     * Zero at start, so the first refresh always reloads the ABC table.
     */
    private static long abcLoadedAt;

    private MarketPrices() {
    }

    /** Marktpreis für das Material (BUY- und SELL-Seite). */
    public static Price market(String material) { return market.get(material); }
    public static Map<String, Price> allMarket() { return market; }

    public static Map<String, Price> allAbc() { return abc; }

    /** ABC-Preis für das Material. */
    public static Price abc(String material) { return abc.get(material); }

    public static void loadCache() {
        try {
            Path f = DIR.resolve("market-prices.json");
            // Each cache file is optional; a parse error in the first file also skips the second,
            // because both share one catch.
            if (Files.exists(f)) market = parseMarket(Files.readString(f, StandardCharsets.UTF_8));
            Path a = DIR.resolve("abc-prices.json");
            if (Files.exists(a)) abc = parseAbcMap(Files.readString(a, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Preise: Zwischenspeicher nicht lesbar", e);
        }
    }

    public static void refresh() {
        try {
            String json = get(MARKET_URL);
            if (json != null) {
                Map<String, Price> parsed = parseMarket(json);
                // An empty result keeps the previous table and leaves the cache file untouched.
                // parseMarket has already replaced categories by then.
                if (!parsed.isEmpty()) {
                    market = parsed;
                    write("market-prices.json", json);
                }
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Marktpreise: {}", e.toString());
        }
        // 2 × 60 × 60 × 1000 = 7,200,000 ms, i.e. two hours. The timestamp is also set when
        // loadAbc returns early with nothing loaded, so the next attempt waits the full interval.
        if (System.currentTimeMillis() - abcLoadedAt > 2 * 60 * 60 * 1000) {
            try {
                loadAbc();
                abcLoadedAt = System.currentTimeMillis();
            } catch (RuntimeException e) {
                LOGGER.warn("ABC-Preise: {}", e.toString());
            }
        }
    }

    private static volatile Map<String, List<String>> categories = Map.of();

    /** Markt-Kategorien aus der API in deren Reihenfolge, Materialien je Kategorie sortiert. */
    public static Map<String, List<String>> categories() {
        return categories;
    }

    /**
     * Expects a root object of categories, each an object of items, each an array of orders with
     * orderSide and price. If an item holds several orders for the same side, the last one wins. A
     * non-array item throws and aborts the whole parse.
     */
    private static Map<String, Price> parseMarket(String json) {
        Map<String, Price> out = new HashMap<>();
        Map<String, List<String>> cats = new LinkedHashMap<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (var cat : root.entrySet()) {
            if (!cat.getValue().isJsonObject()) continue;
            // Category lists keep the item keys as given, sorted, while the price map below uses
            // upper-case keys.
            List<String> mats = new ArrayList<>(cat.getValue().getAsJsonObject().keySet());
            Collections.sort(mats);
            cats.put(cat.getKey(), mats);
            for (var item : cat.getValue().getAsJsonObject().entrySet()) {
                double buy = Double.NaN;
                double sell = Double.NaN;
                for (var p : item.getValue().getAsJsonArray()) {
                    JsonObject po = p.getAsJsonObject();
                    String side = po.get("orderSide").getAsString();
                    double price = po.get("price").getAsDouble();
                    if ("BUY".equals(side)) buy = price;
                    else if ("SELL".equals(side)) sell = price;
                }
                out.put(item.getKey().toUpperCase(Locale.ROOT), new Price(buy, sell));
            }
        }
        // Published as a side effect on every parse, including the cache read in loadCache.
        categories = cats;
        return out;
    }

    private static void loadAbc() {
        String list = get(ABC_LIST);
        if (list == null) return;
        Map<String, Price> out = new HashMap<>();
        // The listing is an array of file entries; each entry's download_url points to a JSON
        // array of objects with id, buy_price and sell_price.
        for (JsonElement file : JsonParser.parseString(list).getAsJsonArray()) {
            String url = file.getAsJsonObject().get("download_url").getAsString();
            String body = get(url);
            if (body == null) continue;
            try {
                for (JsonElement el : JsonParser.parseString(body).getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    String id = o.get("id").getAsString().toUpperCase(Locale.ROOT);
                    // Ids with anything besides letters and underscores are skipped; for example
                    // "minecraft:stone" fails because of the colon.
                    if (!id.matches("[A-Z_]+")) continue;
                    double buy = o.has("buy_price") ? o.get("buy_price").getAsDouble() : Double.NaN;
                    double sell = o.has("sell_price") ? o.get("sell_price").getAsDouble() : Double.NaN;
                    out.put(id, new Price(buy, sell));
                }
            } catch (RuntimeException e) {
                LOGGER.debug("ABC-Datei {} nicht lesbar", url);
            }
        }
        if (out.isEmpty()) return;
        abc = out;
        // The cache keeps only positive prices, so a side that was NaN or zero is simply missing
        // and reads back as NaN in parseAbcMap.
        JsonObject save = new JsonObject();
        out.forEach((k, p) -> {
            JsonObject e = new JsonObject();
            if (p.hasBuy()) e.addProperty("buy", p.buy());
            if (p.hasSell()) e.addProperty("sell", p.sell());
            save.add(k, e);
        });
        write("abc-prices.json", save.toString());
        LOGGER.info("ABC-Preise: {} Items geladen", out.size());
    }

    private static Map<String, Price> parseAbcMap(String json) {
        Map<String, Price> out = new HashMap<>();
        for (var e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            out.put(e.getKey(), new Price(
                    o.has("buy") ? o.get("buy").getAsDouble() : Double.NaN,
                    o.has("sell") ? o.get("sell").getAsDouble() : Double.NaN));
        }
        return out;
    }

    static String get(String url) {
        try {
            HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(20))
                    .header("User-Agent", "MULTIMOD (Minecraft-Mod von Beispielautor)")
                    .GET().build(), HttpResponse.BodyHandlers.ofString());
            // Any status other than 200 is treated like a network failure: logged, then null.
            if (response.statusCode() != 200) {
                LOGGER.warn("Preise: {} → HTTP {}", url, response.statusCode());
                return null;
            }
            return response.body();
        } catch (IOException e) {
            LOGGER.warn("Preise: {} nicht erreichbar ({})", url, e.toString());
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static void write(String name, String content) {
        try {
            // Write failures are only logged; the in-memory table has already been replaced by
            // then.
            Files.createDirectories(DIR);
            Files.writeString(DIR.resolve(name), content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Preise: {} nicht schreibbar", name);
        }
    }

    public static String money(double value, boolean formatted) {
        // Unscaled form with German grouping, e.g. 1234.5 → "1.234,50$".
        if (!formatted) return trim(String.format(Locale.GERMANY, "%,.2f", value)) + "$";
        // Scaled forms use the largest fitting unit, e.g. 1500 → 1.5 → "1,50" → "1,50K$", and
        // 2,000,000 → "2,00" → "2M$". Negative values fall through to the plain branch.
        if (value >= 1_000_000_000) return trim(String.format(Locale.GERMANY, "%.2f", value / 1_000_000_000)) + "B$";
        if (value >= 1_000_000) return trim(String.format(Locale.GERMANY, "%.2f", value / 1_000_000)) + "M$";
        if (value >= 1_000) return trim(String.format(Locale.GERMANY, "%.2f", value / 1_000)) + "K$";
        return trim(String.format(Locale.GERMANY, "%.2f", value)) + "$";
    }

    private static String trim(String s) {
        // Only an exact ",00" ending is dropped; "1,50" stays as it is.
        return s.endsWith(",00") ? s.substring(0, s.length() - 3) : s;
    }

    static List<String> sources() {
        return List.of(MARKET_URL, ABC_LIST);
    }
}
