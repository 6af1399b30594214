/*
 * Keeps an item database that is downloaded as a zip archive of a Git repository's main branch and
 * stored in the config directory together with the commit SHA it came from. Its JSON files under
 * items/ are parsed into an unmodifiable, name-sorted list of Entry records. ensure() starts a
 * one-minute poller and a one-off background load. Both compare the SHA advertised by the refs
 * endpoint with the stored one and download only on a difference, coordinating through the
 * volatile loading/loaded flags. RTP targets come separately from a bundled resource, and stack()
 * builds and caches one class_1799 per entry from its SNBT or material.
 */
package de.fenrilio.drophider.itemdb;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.partner.Partners;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10712;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9326;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Die MULTIMOD-Item-Datenbank. Sie wird als GitHub-Archiv geladen (codeload),
 * zwischengespeichert (ZIP + Commit-SHA) und jede Minute gegen den main-Branch geprüft
 * (info/refs, Regex auf den Text). Nur bei neuem Commit wird das Zip neu geladen.
 * Dazu die RTP-Ziele aus der mitgelieferten biomes.json.
 */
public final class OpmodRepo {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    /**
     * Branch archive, used only when no remote SHA is known; the system property overrides it.
     */
    private static final String ZIP_URL =
            System.getProperty("multimod.itemdbzip", "https://codeload.github.com/example-org/example-repo/zip/refs/heads/main");
    /**
     * Cached archive; its siblings are itemdb.sha, which holds the commit, and the temporary
     * download file.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("multimod").resolve("itemdb.zip");

    /**
     * Returns the Git ref advertisement as plain text, which MAIN_REF scans; no JSON is involved.
     */
    private static final String REFS_URL =
            System.getProperty("multimod.itemdbrefs", "https://github.com/example-org/example-repo.git/info/refs?service=git-upload-pack");
    /**
     * The SHA is appended, so the archive fetched is exactly the commit that was compared.
     */
    private static final String ZIP_BY_SHA =
            System.getProperty("multimod.itemdbbysha", "https://codeload.github.com/example-org/example-repo/zip/");
    /**
     * find() is not anchored, so any prefix before the 40 lowercase hex characters is tolerated as
     * long as " refs/heads/main" follows directly.
     */
    private static final Pattern MAIN_REF = Pattern.compile("([0-9a-f]{40}) refs/heads/main");
    /**
     * Serves as both the initial delay and the gap between the end of one check and the start of
     * the next.
     */
    private static final long POLL_SECONDS = 60;

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Created at most once, inside the synchronized startPoller.
     */
    private static volatile ScheduledExecutorService poller;

    /** Ein Item aus der Datenbank (Anzeige, Material, Kategorie, Lore, SNBT, Shard-Preis, Verzauberungen). */
    public record Entry(String internal, String name, String material, String category,
            List<String> lore, String snbt, double shardPrice, Map<String, Integer> enchants) {
    }

    /** Ein RTP-Ziel aus biomes.json. */
    public record Biome(boolean nether, String label, String material, int color,
            String command, long price) {
    }

    /**
     * Replaced as a whole by parse(), so readers see either the old list or the new one; it stays
     * empty until the first successful parse.
     */
    private static volatile List<Entry> items = List.of();
    /**
     * An empty list means "not loaded yet", so a missing or unreadable resource is retried on
     * every call.
     */
    private static volatile List<Biome> biomes = List.of();
    /**
     * loaded becomes true only after a background load without exception; refresh() clears it
     * again.
     */
    private static volatile boolean loading, loaded;
    /**
     * User-facing text, overwritten by download(), by parse() and by load errors.
     */
    private static volatile String status = "";

    private OpmodRepo() {
    }

    public static List<Entry> items() {
        // Returns at once; while the background load runs, the caller still gets the previous or
        // empty list.
        ensure();
        return items;
    }

    /** RTP-Ziele (aus den Mod-Ressourcen, nicht aus der Item-Datenbank). */
    public static List<Biome> biomes() {
        loadBiomes();
        return biomes;
    }

    public static String status() {
        return status;
    }

    public static boolean loading() {
        return loading;
    }

    /** Lädt bei Bedarf im Hintergrund (idempotent) und hält den Prüfungs-Timer am Laufen. */
    public static void ensure() {
        // Started before the early return, so the timer also exists when the data was already
        // loaded.
        startPoller();
        if (loaded || loading) return;
        loading = true;
        Thread t = new Thread(() -> {
            try {
                // Neu laden, wenn die Datei fehlt oder der main-Commit vom gespeicherten abweicht.
                String remote = remoteSha();
                // With the file present and remote null (offline), nothing is downloaded and the
                // cached archive is parsed. With the file missing and remote null, download(null)
                // fetches the branch URL and stores an empty SHA, which the poller later treats as
                // a mismatch.
                if (!Files.exists(FILE) || (remote != null && !remote.equals(localSha())))
                    download(remote);
                if (Files.exists(FILE)) parse();
                loaded = true;
            } catch (Exception e) {
                // loaded stays false, so the next ensure() call retries the whole load.
                status = I18n.t("Item-Datenbank nicht ladbar: ") + e.getMessage();
                LOGGER.warn("OPMOD-Repo: {}", e.toString());
            } finally {
                loading = false;
            }
        }, "multimod-opmod-repo");
        // Daemon, so the loader thread never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Minütlicher Changecheck: neuer main-Commit → Zip neu + neu parsen. */
    private static synchronized void startPoller() {
        // Repeated calls reuse the existing executor.
        if (poller != null) return;
        poller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "multimod-itemdb-poll");
            t.setDaemon(true);
            return t;
        });
        poller.scheduleWithFixedDelay(() -> {
            // Waits for the first load and skips runs while any other load is in progress.
            if (!loaded || loading) return;
            try {
                String remote = remoteSha();
                // A network failure (null) is treated like "unchanged", so the current data stays
                // in use.
                if (remote == null || remote.equals(localSha())) return;
                loading = true;
                download(remote);
                parse();
                // Cached stacks were built from the old SNBT and would otherwise outlive the new
                // data.
                STACKS.clear();
                // The regex guarantees 40 characters, so substring(0, 7) cannot fail here.
                LOGGER.info("Item-Datenbank aktualisiert auf {}", remote.substring(0, 7));
            } catch (Exception e) {
                // Catching everything matters: a task of a scheduled executor that throws would
                // not be run again.
                LOGGER.debug("Item-Datenbank: Prüfung fehlgeschlagen: {}", e.toString());
            } finally {
                loading = false;
            }
        }, POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
    }

    private static Path shaFile() {
        return FILE.resolveSibling("itemdb.sha");
    }

    /**
     * "" for a missing or unreadable file never equals a 40-hex remote SHA, so it forces a
     * download.
     */
    private static String localSha() {
        try {
            return Files.exists(shaFile())
                    ? Files.readString(shaFile(), StandardCharsets.UTF_8).trim() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Aktueller main-Commit (40-hex) oder null bei Fehler — aus info/refs, kein JSON. */
    private static String remoteSha() {
        try {
            HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(REFS_URL))
                    .timeout(Duration.ofSeconds(15))
                    .header("User-Agent", "git/2.40 (MULTIMOD)").GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            // Any non-200 reply counts as "unknown" rather than as an error.
            if (r.statusCode() != 200) return null;
            Matcher m = MAIN_REF.matcher(r.body());
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Erzwingt ein komplettes Neu-Laden (Zip frisch + neu parsen). */
    public static void refresh() {
        // Ignored while a load runs, so two downloads never write the same files at once.
        if (loading) return;
        loaded = false;
        try {
            // Without the file, ensure() downloads again even when the stored SHA still matches.
            Files.deleteIfExists(FILE);
        } catch (Exception ignored) {
        }
        // Previews built from the old archive must not survive the reload.
        STACKS.clear();
        ensure();
    }

    /** Lädt das main-Archiv (bzw. das per SHA benannte) und merkt sich den Commit-Stand. */
    private static void download(String sha) throws Exception {
        status = I18n.t("Lade Item-Datenbank …");
        // Example: sha "abc…" (40 hex) gives ZIP_BY_SHA + that SHA; null falls back to the branch
        // URL.
        String zip = sha != null ? ZIP_BY_SHA + sha : ZIP_URL;
        HttpResponse<InputStream> r = HTTP.send(HttpRequest.newBuilder(URI.create(zip))
                        .timeout(Duration.ofSeconds(60))
                        .header("User-Agent", "MULTIMOD (Minecraft-Mod von ExampleDev)").GET().build(),
                HttpResponse.BodyHandlers.ofInputStream());
        // Thrown before any file is touched; ensure() turns it into the status text.
        if (r.statusCode() != 200) throw new IllegalStateException("HTTP " + r.statusCode());
        Files.createDirectories(FILE.getParent());
        // The download goes to a temp file first, so a failed or partial transfer never replaces
        // the existing archive.
        Path tmp = FILE.resolveSibling("opmod-repo.zip.tmp");
        try (InputStream in = r.body()) {
            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
        }
        // Erst das Archiv ersetzen, dann den Commit-Stand schreiben.
        Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
        // If this write fails after the move, the stale SHA only causes an extra download later;
        // it never pairs a new SHA with an old archive.
        Files.writeString(shaFile(), sha == null ? "" : sha, StandardCharsets.UTF_8);
    }

    /** Parst *.json unter items/ zu Entries; partners.json auf oberster Ebene geht an Partners. */
    private static void parse() throws Exception {
        List<Entry> out = new ArrayList<>();
        // Entries are read sequentially; readAllBytes below reads only the current entry.
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(FILE))) {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                String name = ze.getName();
                if (!name.endsWith(".json")) continue;
                String text = new String(zin.readAllBytes(), StandardCharsets.UTF_8);
                try {
                    // partners.json direkt im Wurzelordner des Archivs.
                    if (name.endsWith("/partners.json") && name.indexOf('/') == name.lastIndexOf('/')) {
                        // Matches "root/partners.json", which has one slash;
                        // "root/data/partners.json" has two slashes and goes on to the items
                        // check.
                        Partners.load(text);
                        continue;
                    }
                    if (!name.contains("/items/")) continue;
                    // internalname, displayname and material are required; if one is missing,
                    // get() yields null, the call throws, and only this file is skipped.
                    JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                    List<String> lore = new ArrayList<>();
                    if (o.has("lore")) for (JsonElement l : o.getAsJsonArray("lore"))
                        lore.add(l.getAsString());
                    // Defaults: category "SONSTIGES", SNBT null (build() then uses the material),
                    // shard price 0, and no enchantments.
                    out.add(new Entry(
                            o.get("internalname").getAsString(),
                            o.get("displayname").getAsString(),
                            o.get("material").getAsString(),
                            o.has("category") ? o.get("category").getAsString() : "SONSTIGES",
                            lore,
                            o.has("nbttag") ? o.get("nbttag").getAsString() : null,
                            o.has("shard_price") ? o.get("shard_price").getAsDouble() : 0,
                            enchants(o)));
                } catch (Exception e) {
                    // Eine kaputte Datei darf die übrigen Items nicht verhindern.
                    LOGGER.debug("OPMOD-Repo: {} nicht lesbar: {}", name, e.toString());
                }
            }
        }
        // Case-insensitive by display name, so "apfel" and "Apfel" sort together.
        out.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        // Published only after the whole archive has been read, so a half-parsed list is never
        // visible.
        items = Collections.unmodifiableList(out);
        // An archive without readable items still ends in a status of "0 Items geladen".
        status = out.size() + I18n.t(" Items geladen");
    }

    /** RTP-Ziele aus der mitgelieferten biomes.json, einmal gecacht. */
    private static synchronized void loadBiomes() {
        // The list is cached only once it is non-empty.
        if (!biomes.isEmpty()) return;
        List<Biome> bio = new ArrayList<>();
        try (InputStream in = OpmodRepo.class.getResourceAsStream("/assets/drophider/rtp/biomes.json")) {
            // Returns without assigning anything, so biomes stays empty and is retried later.
            if (in == null) return;
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Farm targets come first, then nether targets; the nether flag records which array an
            // entry came from.
            for (String part : new String[]{"farm", "nether"}) {
                if (!o.has(part)) continue;
                for (JsonElement el : o.getAsJsonArray(part)) {
                    JsonObject b = el.getAsJsonObject();
                    // Example: "#FF8800" becomes "FF8800" and parses to 16746496; without
                    // labelColor the value is 0xFFFFFF.
                    String c = b.has("labelColor") ? b.get("labelColor").getAsString().replace("#", "") : "FFFFFF";
                    // label, material and command are required; a bad entry ends the loop, and the
                    // entries read before it are still published below.
                    bio.add(new Biome(part.equals("nether"), b.get("label").getAsString(),
                            b.get("material").getAsString(), Integer.parseInt(c, 16),
                            b.get("command").getAsString(),
                            b.has("price") ? b.get("price").getAsLong() : 0));
                }
            }
        } catch (Exception e) {
            LOGGER.warn("RTP-Ziele nicht lesbar: {}", e.toString());
        }
        biomes = Collections.unmodifiableList(bio);
    }

    /**
     * Keyed by internal name, so entries that share an internal name also share the first stack
     * built.
     */
    private static final Map<String, class_1799> STACKS = new ConcurrentHashMap<>();
    /**
     * Holds the method_30349 value the cached stacks were built against; it is compared by
     * identity.
     */
    private static volatile Object stacksRegs;
    /**
     * Counts the unreadable components logged by lenient(); it is never reset.
     */
    private static int lenientLogs;

    /** Vorschau-Stack aus SNBT bzw. Material — gecacht, der Cache folgt den Registries. */
    public static class_1799 stack(Entry e) {
        // Without a current field_1687, the cache is neither read nor written.
        class_638 level = class_310.method_1551().field_1687;
        // Ohne Welt keine Registries: nur das Material, ohne Cache.
        if (level == null) return fallback(e);
        // Neue Registry-Instanz (z. B. neue Welt) → alle alten Stacks raus.
        if (level.method_30349() != stacksRegs) {
            // Identity check: an equal but new instance still empties the cache.
            STACKS.clear();
            stacksRegs = level.method_30349();
        }
        class_1799 cached = STACKS.get(e.internal());
        if (cached != null) return cached;
        // Builds each key once; later calls hit the fast path above.
        return STACKS.computeIfAbsent(e.internal(), k -> withEnchants(build(e), e));
    }

    /** enchantments-Objekt (id → Stufe) aus dem Item-JSON, sonst leer. */
    private static Map<String, Integer> enchants(JsonObject o) {
        // Missing or non-object enchantments give the shared empty Map.of().
        if (!o.has("enchantments") || !o.get("enchantments").isJsonObject()) return Map.of();
        // Keeps the JSON order, so enchantments are applied in file order.
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> en : o.getAsJsonObject("enchantments").entrySet()) {
            try {
                // Values that are not integers, for example "V", throw and are skipped
                // individually.
                m.put(en.getKey(), en.getValue().getAsInt());
            } catch (RuntimeException ignored) {
            }
        }
        return m;
    }

    /**
     * Setzt die Verzauberungen aus dem Item-JSON (beim verzauberten Buch als gespeicherte)
     * und blendet im Tooltip versteckte Verzauberungs-Zeilen wieder ein.
     */
    private static class_1799 withEnchants(class_1799 s, Entry e) {
        class_310 mc = class_310.method_1551();
        // An empty stack, or one built without a world, is returned unchanged.
        if (s.method_7960() || mc.field_1687 == null) return s;
        // The same enchantment map goes into field_49643 for class_1802.field_8598 and into
        // field_49633 for every other item.
        class_9331<class_9304> key = s.method_31574(class_1802.field_8598) ? class_9334.field_49643
                : class_9334.field_49633;
        if (!e.enchants().isEmpty()) {
            class_2378<class_1887> lookup = mc.field_1687.method_30349().method_30530(class_7924.field_41265);
            // Starts from the value the stack already has, so enchantments from the SNBT are kept
            // alongside the JSON ones.
            class_9304.class_9305 mut = new class_9304.class_9305(s.method_58695(key, class_9304.field_49385));
            for (Map.Entry<String, Integer> en : e.enchants().entrySet()) {
                // Ids for which method_12829 returns null are skipped, and ids unknown to the
                // registry are skipped by ifPresent.
                class_2960 id = class_2960.method_12829(en.getKey());
                if (id == null) continue;
                lookup.method_46746(class_5321.method_29179(class_7924.field_41265, id))
                        .ifPresent(h -> mut.method_57547(h, en.getValue()));
            }
            s.method_57379(key, mut.method_57549());
        }
        // Only a field_56400 value listing either enchantment key is rebuilt; its other entries
        // and its first field carry over in order.
        class_10712 cur = s.method_58694(class_9334.field_56400);
        if (cur != null && (cur.comp_3601().contains(class_9334.field_49633)
                || cur.comp_3601().contains(class_9334.field_49643))) {
            LinkedHashSet<class_9331<?>> hidden = new LinkedHashSet<>(cur.comp_3601());
            hidden.remove(class_9334.field_49633);
            hidden.remove(class_9334.field_49643);
            s.method_57379(class_9334.field_56400, new class_10712(cur.comp_3600(), hidden));
        }
        return s;
    }

    private static class_1799 build(Entry e) {
        class_310 mc = class_310.method_1551();
        // SNBT decoding needs the world's registries, so without a world only the material is
        // used.
        if (e.snbt() != null && mc.field_1687 != null) {
            try {
                class_2487 tag = class_2522.method_67315(e.snbt());
                class_6903<class_2520> ops = mc.field_1687.method_30349().method_57093(class_2509.field_11560);
                // Strict decode: any invalid part makes result() empty.
                Optional<class_1799> parsed = class_1799.field_24671.parse(ops, tag).result();
                if (parsed.isPresent()) return parsed.get();
                // Streng gescheitert (z. B. ein Bauteil unlesbar): Bauteile einzeln übernehmen.
                class_1799 lenient = lenient(tag, ops);
                // An empty lenient result also falls through to the material.
                if (!lenient.method_7960()) return lenient;
            } catch (Exception ignored) {
                // SNBT defekt → Material als Notlösung.
            }
        }
        return fallback(e);
    }

    /** Item + jede lesbare Komponente einzeln setzen; unlesbare werden übersprungen (die ersten 20 geloggt). */
    private static class_1799 lenient(class_2487 tag, class_6903<class_2520> ops) {
        class_2960 id = class_2960.method_12829(tag.method_68564("id", ""));
        // Without a usable id, field_8037 is returned, and build() then falls back to the
        // material.
        if (id == null) return class_1799.field_8037;
        Optional<class_6880.class_6883<class_1792>> item = class_7923.field_41178.method_10223(id);
        if (item.isEmpty()) return class_1799.field_8037;
        // A count of 0 or a negative count becomes 1.
        class_1799 out = new class_1799(item.get().comp_349(), Math.max(1, tag.method_68083("count", 1)));
        class_2487 comps = tag.method_68568("components");
        for (String key : comps.method_10541()) {
            class_2487 one = new class_2487();
            // Each component is wrapped in its own one-key compound, so with components {a: valid,
            // b: broken} a is applied and only b is dropped.
            one.method_10566(key, comps.method_10580(key));
            DataResult<class_9326> patch = class_9326.field_49589.parse(ops, one);
            if (patch.result().isPresent()) {
                out.method_57366(patch.result().get());
            } else if (lenientLogs++ < 20) {
                LOGGER.info("OPMOD-Repo: Bauteil {} von {} nicht lesbar: {}", key, id,
                        patch.error().map(Object::toString).orElse("?"));
            }
        }
        return out;
    }

    private static class_1799 fallback(Entry e) {
        // Example: "DIAMOND_SWORD" becomes "minecraft:diamond_sword"; Locale.ROOT keeps the
        // lowercasing independent of the user's locale, and an unknown id gives field_8037.
        class_2960 id = class_2960.method_12829("minecraft:" + e.material().toLowerCase(Locale.ROOT));
        return id == null ? class_1799.field_8037
                : class_7923.field_41178.method_10223(id).map(h -> new class_1799(h.comp_349())).orElse(class_1799.field_8037);
    }
}
