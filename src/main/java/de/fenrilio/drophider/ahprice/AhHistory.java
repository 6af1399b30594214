package de.fenrilio.drophider.ahprice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tägliche Marktwerte je AH-Produkt, als JSON abgerufen.
 * Ein Produkt wird über Material und Name adressiert.
 */
public final class AhHistory {

    /** Ein Tag: Tag, Tagesmedian und Anzahl der Verkäufe. */
    public record Day(long day, double median, int count) {
    }

    /** Historie zu einem Produkt: aktueller Marktwert, Verkäufe und die einzelnen Tage. */
    public record Info(double marketValue, int sales, int sales7d, List<Day> days) {
    }

    private static final String URL = System.getProperty("multimod.ahhistory",
            "https://stats.example/dl/multimod/stats/ah-history.json");
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    private static volatile Map<String, Info> data = Map.of();
    private static volatile long fetchedAt;
    private static volatile boolean busy;

    private AhHistory() {
    }

    /**
     * Historie zum Produkt oder null. Stößt im Hintergrund einen Abruf an, wenn
     * noch keiner läuft und die Daten älter als 10 Minuten sind.
     * @param material Minecraft-Materialschlüssel
     * @param name Itemname
     */
    public static Info get(String material, String name) {
        // Refetches only when the data is older than 10 minutes (600,000 ms) and no fetch is
        // running. The current call still returns the old data, or null before the first fetch.
        if (System.currentTimeMillis() - fetchedAt > 600_000 && !busy) {
            busy = true;
            Thread t = new Thread(AhHistory::fetch, "multimod-ahhistory");
            t.setDaemon(true);
            t.start();
        }
        // Lookups use the key "material|name|*", so the name must match the stored form exactly.
        return data.get(material + "|" + name + "|*");
    }

    /** Ob der erste Abruf noch läuft. */
    public static boolean loading() {
        // True only while the first fetch runs. Later refreshes keep serving the old data.
        return busy && data.isEmpty();
    }

    private static void fetch() {
        try {
            HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create(URL))
                            .timeout(Duration.ofSeconds(20)).header("User-Agent", "MULTIMOD (Minecraft-Mod von ExampleDev)").GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                // Backdating by 9 minutes makes the 10-minute check in get() fire again one minute
                // later.
                fetchedAt = System.currentTimeMillis() - 540_000; // in einer Minute erneut versuchen
                return;
            }
            Map<String, Info> out = new ConcurrentHashMap<>();
            JsonObject items = JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonObject("items");
            for (var e : items.entrySet()) {
                JsonObject item = e.getValue().getAsJsonObject();
                List<Day> days = new ArrayList<>();
                for (JsonElement d : item.getAsJsonArray("d")) {
                    JsonArray a = d.getAsJsonArray();
                    days.add(new Day(a.get(0).getAsLong(), a.get(1).getAsDouble(), a.get(2).getAsInt()));
                }
                out.put(e.getKey(), new Info(item.get("mv").getAsDouble(), item.get("n").getAsInt(),
                        item.has("w7") ? item.get("w7").getAsInt() : 0, days));
            }
            // The whole map is replaced in one volatile write, so readers see either the old or
            // the new data and never a half-built map.
            data = out;
            fetchedAt = System.currentTimeMillis();
        } catch (Exception ignored) {
            // Any parse error discards the whole response and keeps the old data.
            fetchedAt = System.currentTimeMillis() - 540_000; // in einer Minute erneut versuchen
        } finally {
            // Runs on every path, so a failed fetch never blocks later ones.
            busy = false;
        }
    }
}
