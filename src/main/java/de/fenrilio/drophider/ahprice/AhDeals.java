/*
 * Watches a server-sent-event auction stream on a daemon thread and reports new instant-buy offers
 * to the player as chat messages with a search link, plus a sound. loop() waits until wanted()
 * holds, and listen() reads event and data lines and passes "auction.created" payloads to
 * onCreated(). onCreated() checks the watchlist first and then, only if the deal alarm is on,
 * compares against the material sell value and the average-price reference. announce() drops
 * repeats of the same key within a minute, keeps the newest 40 deals for recent(), and builds the
 * message on the client thread. The watchlist is persisted as a JSON array in the config
 * directory.
 */
package de.fenrilio.drophider.ahprice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5250;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schnäppchen-Radar für das Auktionshaus: liest den Auktions-Strom des Servers
 * (Server-Sent-Events) und vergleicht neu eingestellte Sofortkauf-Angebote mit
 * Referenzpreisen. Alarme gibt es bei günstigen Angeboten und bei Treffern der
 * Beobachtungsliste.
 *
 * Verbunden wird nur, wenn die Server-Adresse "opsucht" enthält; der Strom wird
 * beendet, sobald kein Alarm mehr nötig ist.
 */
public final class AhDeals {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    /**
     * The stream address can be replaced through the system property multimod.ahstream.
     */
    private static final String STREAM = System.getProperty("multimod.ahstream", "https://api.opsucht.net/auctions/stream");
    private static final Path WATCH_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("watchlist.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * With fewer reference samples than this, onCreated skips the average-price comparison.
     */
    private static final int MIN_SAMPLES = 3;

    /** Ein Eintrag auf der Beobachtungsliste: Suchbegriff und Preisobergrenze pro Stück. */
    public record Watch(String query, double maxPrice) {
    }

    /**
     * price is the total for all amount items, while reference is a per-unit comparison price;
     * e.g. reference 100, amount 4 and price 300 give a saving of 100.
     */
    public record Deal(long time, String material, String name, int amount, double price,
                       double reference, String reason, String icon) {
        /** Gewinn, wenn das Anbieten zum Referenzpreis klappt. */
        public double saving() {
            return reference * amount - price;
        }
    }

    /**
     * Copy-on-write, because the stream thread iterates the list in wanted() and onCreated() while
     * other calls may add or remove entries.
     */
    private static final List<Watch> watchlist = new CopyOnWriteArrayList<>();
    /**
     * Newest deal first, capped at 40 by announce(); every access synchronizes on the deque
     * itself.
     */
    private static final Deque<Deal> recent = new ArrayDeque<>();
    // Anti-Spam: dasselbe identische Angebot nicht sekundenschnell mehrfach melden
    private static final Map<String, Long> cooldown = new HashMap<>();
    /**
     * Lets repeated init() calls reload the watchlist while starting the stream thread only once.
     */
    private static volatile boolean started;

    private AhDeals() {
    }

    public static void init() {
        loadWatchlist();
        if (started) return;
        started = true;
        Thread t = new Thread(AhDeals::loop, "multimod-ah-stream");
        t.setDaemon(true);
        t.start();
    }

    public static List<Watch> watchlist() {
        // Returns a snapshot, and removeWatch() indices refer to this same order.
        return List.copyOf(watchlist);
    }

    public static void addWatch(String query, double maxPrice) {
        watchlist.add(new Watch(query.trim(), maxPrice));
        saveWatchlist();
    }

    public static boolean removeWatch(int index) {
        // An index outside the list returns false and writes nothing.
        if (index < 0 || index >= watchlist.size()) return false;
        watchlist.remove(index);
        saveWatchlist();
        return true;
    }

    public static void loadWatchlist() {
        // Clearing first means a missing or unreadable file leaves an empty list, and a bad entry
        // stops reading but keeps the entries before it.
        watchlist.clear();
        try {
            if (!Files.exists(WATCH_FILE)) return;
            JsonArray arr = JsonParser.parseString(Files.readString(WATCH_FILE, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                // Each entry needs "query" and "max"; a missing field throws, and the exception is
                // logged below.
                watchlist.add(new Watch(obj.get("query").getAsString(), obj.get("max").getAsDouble()));
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Watchlist nicht lesbar: {}", e.toString());
        }
    }

    private static void saveWatchlist() {
        JsonArray arr = new JsonArray();
        for (Watch w : watchlist) {
            JsonObject obj = new JsonObject();
            obj.addProperty("query", w.query());
            obj.addProperty("max", w.maxPrice());
            arr.add(obj);
        }
        try {
            // Creates the config subfolder on the first save; a write failure is only logged, so
            // the in-memory list keeps the change.
            Files.createDirectories(WATCH_FILE.getParent());
            Files.writeString(WATCH_FILE, GSON.toJson(arr), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Watchlist nicht speicherbar: {}", e.toString());
        }
    }

    /**
     * Eingabe wie auf dem Server: "5m", "2.5k", "1kk", "30000", "1.000.000" → Zahl.
     * NaN, wenn nichts Sinnvolles drinsteckt.
     */
    public static double parseMoney(String text) {
        // Lowercases and removes "$" and spaces first, so " 2.5K$ " becomes "2.5k"; a null text
        // throws.
        String t = text.trim().toLowerCase(Locale.ROOT).replace("$", "").replace(" ", "");
        if (t.isEmpty()) return Double.NaN;
        double factor = 1;
        // "kk" has to be tested before "k"; e.g. "2.5k" sets factor 1000 and leaves "2.5", which
        // gives 2500.
        if (t.endsWith("kk")) { factor = 1_000_000; t = t.substring(0, t.length() - 2); }
        else if (t.endsWith("k")) { factor = 1_000; t = t.substring(0, t.length() - 1); }
        else if (t.endsWith("m") || t.endsWith("mio")) {
            factor = 1_000_000;
            t = t.substring(0, t.length() - (t.endsWith("mio") ? 3 : 1));
        } else if (t.endsWith("b") || t.endsWith("mrd")) {
            factor = 1_000_000_000;
            t = t.substring(0, t.length() - (t.endsWith("mrd") ? 3 : 1));
        }
        // Punkte als Tausendertrenner („1.000“), Komma als Dezimaltrenner
        if (t.matches("\\d{1,3}(\\.\\d{3})+")) t = t.replace(".", "");
        t = t.replace(",", ".");
        try {
            double v = Double.parseDouble(t) * factor;
            // Zero, negative and non-numeric input all give NaN, so callers need only one isNaN
            // check.
            return v > 0 ? v : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static List<Deal> recent() {
        // Copies under the lock so callers can iterate while the stream thread adds deals.
        synchronized (recent) {
            return new ArrayList<>(recent);
        }
    }

    // --- Verbindung (eigener Thread, baut nur auf wenn tatsächlich gebraucht) ---

    private static boolean wanted() {
        // Connects only when the module is on, there is something to alert about (deal alarm or a
        // non-empty watchlist), and onOpsucht() accepts the current server.
        return DropHiderConfig.isModuleActive(DropHiderConfig.Module.AH_PRICES)
                && (DropHiderConfig.dealAlarm || !watchlist.isEmpty())
                && onOpsucht();
    }

    private static boolean onOpsucht() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null) return false;
        class_642 data = mc.method_1558();
        // Matches the address field case-insensitively; the system property
        // multimod.deals.anyserver lets any server pass, but only while server data exists.
        return data != null && (data.field_3761.toLowerCase(Locale.ROOT).contains("opsucht")
                || Boolean.getBoolean("multimod.deals.anyserver"));
    }

    private static void loop() {
        // A listen() that returns normally resets the wait to 5 s, and each failure doubles it,
        // giving 10 s, 20 s, 40 s, 80 s and then 120 s at most.
        long backoff = 5_000;
        while (true) {
            try {
                // Polls every 5 s, so no connection is held while alerts are not needed.
                while (!wanted()) {
                    Thread.sleep(5_000);
                }
                listen();
                backoff = 5_000;
            } catch (InterruptedException e) {
                // Interruption ends the thread for good.
                return;
            } catch (Exception e) {
                LOGGER.debug("AH-Strom: {}", e.toString());
                backoff = Math.min(120_000, backoff * 2);
            }
            try {
                Thread.sleep(backoff);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void listen() throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(STREAM))
                .header("Accept", "text/event-stream")
                .header("User-Agent", "MULTIMOD (Minecraft-Mod von ExampleDev)")
                .GET().build();
        // The body arrives as a live stream that is read line by line below.
        HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
        if (response.statusCode() != 200) {
            // Closes the body on a status other than 200 and throws, so loop() applies its
            // backoff.
            response.body().close();
            throw new IOException("HTTP " + response.statusCode());
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(response.body(), StandardCharsets.UTF_8))) {
            String event = "";
            String line;
            while ((line = in.readLine()) != null) {
                // Checked on every line, so turning alerts off or leaving the server drops the
                // stream at the next received line; returning counts as success and resets the
                // backoff.
                if (!wanted()) return;
                if (line.startsWith("event:")) {
                    // An event line names the type for the data lines after it, until a blank line
                    // clears it; data seen before any event line is ignored.
                    event = line.substring(6).trim();
                } else if (line.startsWith("data:") && event.equals("auction.created")) {
                    try {
                        // Each data line is parsed as one JSON object, and a bad entry is only
                        // logged, so the stream stays open.
                        onCreated(JsonParser.parseString(line.substring(5).trim()).getAsJsonObject());
                    } catch (RuntimeException e) {
                        LOGGER.debug("AH-Strom: Eintrag nicht lesbar: {}", e.toString());
                    }
                } else if (line.isEmpty()) {
                    event = "";
                }
            }
        }
    }

    private static void onCreated(JsonObject auction) {
        // Auctions without an instantBuyPrice, or with a null one, are ignored.
        if (!auction.has("instantBuyPrice") || auction.get("instantBuyPrice").isJsonNull()) return;
        double price = auction.get("instantBuyPrice").getAsDouble();
        JsonObject item = auction.getAsJsonObject("item");
        if (price <= 0 || item == null) return;
        // The amount is clamped to at least 1, so the per-unit price below never divides by zero.
        int amount = item.has("amount") ? Math.max(1, item.get("amount").getAsInt()) : 1;
        String material = item.get("material").getAsString();
        String name = item.has("displayName") && !item.get("displayName").isJsonNull()
                ? AhPrices.cleanName(item.get("displayName").getAsString()) : "";
        // Keeps the name from before withStars, so a watch query can match either form.
        String rawName = name;
        List<String> lore = AhPrices.loreOf(item);
        name = AhPrices.withStars(name, lore);
        // Sammelkarten am Gewinntyp „Sammelkarte“ in der Lore erkennen
        boolean card = false;
        for (String l : lore) {
            // Lore is compared lowercased and without spaces, so "Gewinntyp » Sammelkarte" matches
            // regardless of spacing.
            if (AhPrices.clean(l).toLowerCase(Locale.ROOT).replace(" ", "").contains("gewinntyp»sammelkarte")) card = true;
        }
        Map<String, Integer> ench = new TreeMap<>();
        if (item.has("enchantments") && item.get("enchantments").isJsonObject()) {
            for (var e : item.getAsJsonObject("enchantments").entrySet()) {
                ench.put(e.getKey(), e.getValue().getAsInt());
            }
        }
        String icon = item.has("icon") && !item.get("icon").isJsonNull() ? item.get("icon").getAsString() : null;
        // Per-unit price, e.g. 640 for 64 items gives 10; every threshold below compares this unit
        // value.
        double unit = price / amount;
        String display = name.isEmpty() ? AhPrices.itemName(material) : name;
        if (card) display = I18n.t("Sammelkarte ") + display;

        // Beobachtungsliste: wird vor allem Weiteren geprüft, auch ohne Schnäppchen-Alarm
        for (Watch w : watchlist) {
            // The first watch whose limit the unit price meets and whose normalized query equals
            // any of the five name forms wins, and the deal's reference becomes that watch's max
            // price.
            String q = exact(w.query());
            if (unit <= w.maxPrice() && (q.equals(exact(rawName)) || q.equals(exact(name))
                    || q.equals(exact(display)) || q.equals(exact(material))
                    || q.equals(exact(AhPrices.itemName(material))))) {
                announce(new Deal(System.currentTimeMillis(), material, display, amount, price,
                        w.maxPrice(), "Watchlist", icon), true);
                // A watchlist hit ends processing, so one offer never also triggers a deal alarm.
                return;
            }
        }
        // With the deal alarm off, only watchlist hits are reported.
        if (!DropHiderConfig.dealAlarm) return;

        // Unbenannte Items ohne Verzauberung: gegen den Verkaufswert des Materials vergleichen
        if (name.isEmpty() && ench.isEmpty()) {
            double sell = Values.materialSellNet(material);
            // Requires more than 3 % below the sell value plus a total saving of at least
            // dealMinSaving; e.g. sell 100, unit 90 and amount 10 give 90 < 97 and a saving of
            // 100.
            if (!Double.isNaN(sell) && unit < sell * 0.97
                    && (sell - unit) * amount >= DropHiderConfig.dealMinSaving) {
                announce(new Deal(System.currentTimeMillis(), material, display, amount, price,
                        sell, "unter Marktpreis", icon), false);
                // If this check fails, the offer still falls through to the average-price
                // comparison.
                return;
            }
        }
        // Durchschnittspreis-Vergleich: günstig und mit ordentlichem Gewinn im Rücken
        // (Referenz ist der Brutto-Durchschnitt, darum den Erlös netto dagegenstellen)
        AhPrices.Ref ref = AhPrices.reference(material, name, ench);
        // Needs at least MIN_SAMPLES samples and a positive average, otherwise no alarm.
        if (ref == null || ref.count() < MIN_SAMPLES || ref.avg() <= 0) return;
        double resale = Fees.ah(ref.avg());
        // E.g. avg 1000 and dealPercent 70 require a unit price of at most 700; if Fees.ah(1000)
        // were 950 and amount 2, the saving (950 − 700) × 2 = 500 must reach dealMinSaving.
        if (unit <= ref.avg() * DropHiderConfig.dealPercent / 100.0
                && (resale - unit) * amount >= DropHiderConfig.dealMinSaving) {
            announce(new Deal(System.currentTimeMillis(), material, display, amount, price,
                    resale, "unter AH-Durchschnitt", icon), false);
        }
    }

    /** Format-Krimskram (Farben, Kleinschreibung, Leerzeichen, Unterstrich) weg, für exakte Vergleiche. */
    private static String exact(String s) {
        // Null becomes an empty string, underscores become spaces and whitespace runs collapse to
        // one, so case and spacing differences are ignored.
        return s == null ? "" : AhPrices.clean(s).toLowerCase(Locale.ROOT)
                .replace('_', ' ').replaceAll("\\s+", " ").trim();
    }

    private static void announce(Deal deal, boolean watch) {
        // The cooldown key is material, display name and price rounded to whole units, and the
        // same key within 60 s is dropped.
        String key = deal.material() + "|" + deal.name() + "|" + Math.round(deal.price());
        synchronized (cooldown) {
            Long last = cooldown.get(key);
            if (last != null && deal.time() - last < 60_000) return;
            cooldown.put(key, deal.time());
            // alte Einträge nicht unbegrenzt mitschleppen
            if (cooldown.size() > 500) cooldown.clear();
        }
        synchronized (recent) {
            recent.addFirst(deal);
            while (recent.size() > 40) recent.removeLast();
        }

        class_310 mc = class_310.method_1551();
        // announce runs on the stream thread, so the message is built and shown inside execute; it
        // is skipped when field_1724 is null.
        mc.execute(() -> {
            if (mc.field_1724 == null) return;
            // Per-unit discount against the reference: price 300, amount 4 and reference 100 give
            // 75 per unit, which is 25 %.
            int pct = (int) Math.round(100.0 - deal.price() / deal.amount() / deal.reference() * 100.0);
            class_5250 msg = class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                    .method_10852(class_2561.method_43470(watch ? I18n.t("Watchlist: ") : I18n.t("Schnäppchen: "))
                            .method_27695(class_124.field_1060, class_124.field_1067))
                    .method_10852(class_2561.method_43470((deal.amount() > 1 ? deal.amount() + "× " : "") + deal.name())
                            .method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(I18n.t(" für ")).method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(MarketPrices.money(deal.price(), true))
                            .method_27692(class_124.field_1065));
            // Watchlist messages leave out the percentage and reason, since their reference is the
            // watch's own limit.
            if (!watch) {
                msg.method_10852(class_2561.method_43470(" (−" + pct + " %, " + I18n.t(deal.reason()) + ")")
                        .method_27692(class_124.field_1080));
            }
            // Name ohne Farbcodes und Zeilenumbrüche für den Suchbefehl
            String search = deal.name().replaceAll("§.", "").replaceAll("[\\r\\n]", " ").trim();
            msg.method_10852(class_2561.method_43470(I18n.t(" [Im AH suchen]")).method_27694(style -> style
                    .method_10977(class_124.field_1075)
                    .method_10958(new class_2558.class_10609("/multimod ahsuche " + search))
                    .method_10949(new class_2568.class_10613(
                            class_2561.method_43470(I18n.t("Vergleich: ") + MarketPrices.money(deal.reference(), true)
                                            + I18n.t(" pro Stück\n") + I18n.t("Ersparnis: ")
                                            + MarketPrices.money(Math.max(0, deal.saving()), true) + "\n"
                                            + I18n.t("Klicken sucht das Item direkt im Auktionshaus"))
                                    .method_27692(class_124.field_1080)))));
            mc.field_1724.method_7353(msg, false);
            mc.field_1724.method_5783(class_3417.field_14627, 0.6f, 1.6f);
        });
    }
}
