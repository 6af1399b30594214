package de.fenrilio.drophider.ahprice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Market-history analytics from the OPSucht server-market API: avg24 from the HOURLY buckets,
 * avg7 and the trend from the DAILY buckets, each averaged weighted by sold items, so a busy day
 * counts for more than a quiet one.
 *
 *   https://api.opsucht.net/market/history/{MATERIAL}
 */
public final class MarketHistory {
    private static final String URL = System.getProperty("multimod.markethistory", "https://api.opsucht.net/market/history/");
    private static final long TTL = 60 * 60_000L; // refetch after an hour

    /** Windowed analytics per unit; NaN where data is missing. */
    public record Stats(double avg7, double prev7, double avg24, double min7, double max7,
                        long items7, long fetchedAt) {
        /** 7-day trend in % (positive = rising); NaN without two comparable weeks. */
        public double trend() {
            // For example, avg7 110 against prev7 100 gives a trend of +10%.
            return prev7 > 0 && !Double.isNaN(avg7) ? (avg7 - prev7) / prev7 * 100.0 : Double.NaN;
        }
    }

    /** One bucket of raw history, kept whole instead of aggregated; {@code time} is the API's
     *  timestamp verbatim. */
    public record Point(String time, double avg, double min, double max, long items, long transactions) {}

    /** The four resolutions as the API delivers them; any window can be cut from these without
     *  another fetch. Empty list = resolution not returned. */
    public record Series(List<Point> hourly, List<Point> daily, List<Point> weekly, List<Point> monthly,
                         long fetchedAt) {}

    /**
     * Keys are upper-cased materials, so lookups ignore case.
     */
    private static final Map<String, Series> seriesCache = new ConcurrentHashMap<>();
    private static final Map<String, Stats> cache = new ConcurrentHashMap<>();
    private static final Set<String> loading = ConcurrentHashMap.newKeySet();
    /**
     * Daemon threads do not keep the JVM alive at exit; at most three materials are fetched in
     * parallel.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "multimod-market-history");
        t.setDaemon(true);
        return t;
    });

    private MarketHistory() {}

    /** Stats for a material, kicking off the async fetch when missing or stale; null until loaded. */
    public static Stats get(String material) {
        String mat = material.toUpperCase(java.util.Locale.ROOT);
        Stats s = cache.get(mat);
        // loading.add only succeeds once per material, so repeated calls during a fetch start no
        // second request.
        if ((s == null || System.currentTimeMillis() - s.fetchedAt() > TTL) && loading.add(mat)) {
            POOL.execute(() -> {
                try {
                    String json = MarketPrices.get(URL + mat);
                    if (json != null) {
                        // parse runs first. If it throws, neither stats nor series are stored for
                        // this material.
                        cache.put(mat, parse(json));
                        seriesCache.put(mat, parseSeries(json));
                    }
                } catch (RuntimeException ignored) {
                } finally {
                    // This is always released, even on failure or a null response, so a later call
                    // retries.
                    loading.remove(mat);
                }
            });
        }
        // Stale stats are still returned while the refetch runs.
        return s;
    }

    /** The raw resolutions; null until loaded.
     *  Reuses {@link #get}'s fetch — the series arrives in the same response. */
    public static Series series(String material) {
        String mat = material.toUpperCase(java.util.Locale.ROOT);
        Series s = seriesCache.get(mat);
        if (s == null || System.currentTimeMillis() - s.fetchedAt() > TTL) {
            // Without this, get() would see fresh stats and never start the fetch that also renews
            // the series.
            cache.remove(mat); // drop the stats so get() refetches and reparses both
            get(mat);
        }
        return s;
    }

    private static Series parseSeries(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return new Series(points(root, "HOURLY"), points(root, "DAILY"),
                points(root, "WEEKLY"), points(root, "MONTHLY"), System.currentTimeMillis());
    }

    private static List<Point> points(JsonObject root, String key) {
        List<Point> out = new java.util.ArrayList<>();
        // A missing resolution gives an empty list.
        if (!root.has(key)) return out;
        for (JsonElement el : root.getAsJsonArray(key)) {
            try {
                JsonObject o = el.getAsJsonObject();
                double avg = o.get("avgPrice").getAsDouble();
                // Malformed buckets are skipped one by one. Missing min or max fall back to avg,
                // and missing counts fall back to 0.
                out.add(new Point(o.has("timestamp") ? o.get("timestamp").getAsString() : "",
                        avg,
                        o.has("minPrice") ? o.get("minPrice").getAsDouble() : avg,
                        o.has("maxPrice") ? o.get("maxPrice").getAsDouble() : avg,
                        o.has("items") ? o.get("items").getAsLong() : 0,
                        o.has("transactions") ? o.get("transactions").getAsLong() : 0));
            } catch (RuntimeException ignored) {}
        }
        // The returned list is immutable.
        return List.copyOf(out);
    }

    /** True while a fetch for this material is in flight (distinguishes "wait" from "no data"). */
    public static boolean isLoading(String material) {
        return loading.contains(material.toUpperCase(java.util.Locale.ROOT));
    }

    private static Stats parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonArray daily = root.has("DAILY") ? root.getAsJsonArray("DAILY") : new JsonArray();
        JsonArray hourly = root.has("HOURLY") ? root.getAsJsonArray("HOURLY") : new JsonArray();

        int n = daily.size();
        // The last 7 daily buckets form avg7 and the 7 before them prev7. With 10 days, prev7
        // covers only days 0..2; with 7 or fewer, its range is empty and trend() yields NaN.
        double[] w7 = weighted(daily, Math.max(0, n - 7), n);
        double[] wPrev = weighted(daily, Math.max(0, n - 14), Math.max(0, n - 7));
        double[] w24 = weighted(hourly, Math.max(0, hourly.size() - 24), hourly.size());

        return new Stats(w7[0], wPrev[0], w24[0], w7[1], w7[2], (long) w7[3],
                System.currentTimeMillis());
    }

    /** [avg weighted by items, min, max, total weight] over buckets from..to-1. */
    private static double[] weighted(JsonArray arr, int from, int to) {
        double sum = 0, weight = 0, min = Double.NaN, max = Double.NaN;
        for (int i = from; i < to; i++) {
            JsonObject o = arr.get(i).getAsJsonObject();
            double avg = o.get("avgPrice").getAsDouble();
            // Every bucket weighs at least 1, so a day without sales still counts. For example,
            // avg 10 with 3 items and avg 20 with 0 items give (30 + 20) / 4 = 12.5.
            double items = o.has("items") ? Math.max(1, o.get("items").getAsDouble()) : 1;
            sum += avg * items;
            weight += items;
            if (o.has("minPrice"))
                min = Double.isNaN(min) ? o.get("minPrice").getAsDouble()
                        : Math.min(min, o.get("minPrice").getAsDouble());
            if (o.has("maxPrice"))
                max = Double.isNaN(max) ? o.get("maxPrice").getAsDouble()
                        : Math.max(max, o.get("maxPrice").getAsDouble());
        }
        // An empty range returns NaN average, NaN min and max, and weight 0.
        return new double[]{weight > 0 ? sum / weight : Double.NaN, min, max, weight};
    }
}
