package de.fenrilio.drophider.settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhDeals;
import de.fenrilio.drophider.anim.ItemAnimations;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.buttons.InvButtons;
import de.fenrilio.drophider.chat.ChatHelpers;
import de.fenrilio.drophider.guard.SlotLock;
import de.fenrilio.drophider.hand.HandTransform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einstellungen teilen & sichern.
 * <p>
 * Die komplette MULTIMOD-Konfiguration (drophider.properties + die JSON-Dateien im multimod-Ordner)
 * wird als komprimierter, kopierbarer Code exportiert und importiert.
 * <p>
 * Beim Import wird zuerst ein Backup der aktuellen Konfiguration angelegt.
 */
public final class SettingsShare {
    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    /**
     * The "1" here goes with "v": 1 in the JSON. Import rejects any text that does not start with
     * this exact prefix, before decoding anything.
     */
    private static final String PREFIX = "MULTIMOD1:";

    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    private static final Path PROPS = CONFIG.resolve("drophider.properties");
    private static final Path DIR = CONFIG.resolve("multimod");

    /**
     * Only these names are exported, backed up and written on import, and other keys in a code are
     * ignored. A new settings file has to be listed here and also reloaded in reloadAll.
     */
    private static final String[] FILES = {"inventory-buttons.json", "watchlist.json", "break-items.json",
            "sign-designs.json", "text-replace.json", "hand.json", "animations.json"};

    private SettingsShare() {
    }

    /** Exportiert alle Einstellungen und legt den Code in die Zwischenablage (Laenge des Codes). */
    public static int exportToClipboard() throws IOException {
        // Saving first makes the properties file match the in-memory settings before it is read
        // below.
        DropHiderConfig.save();

        JsonObject root = new JsonObject();
        root.addProperty("v", 1);

        JsonObject props = new JsonObject();
        if (Files.exists(PROPS)) {
            Properties p = new Properties();
            p.load(new java.io.StringReader(Files.readString(PROPS, StandardCharsets.ISO_8859_1)));
            for (String k : p.stringPropertyNames()) {
                props.addProperty(k, p.getProperty(k));
            }
        }
        root.add("props", props);

        for (String f : FILES) {
            Path path = DIR.resolve(f);
            if (Files.exists(path)) {
                // The file is embedded as parsed JSON, not as text. A file that does not parse
                // throws here and aborts the whole export.
                root.add(f, JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)));
            }
        }

        var bytes = new java.io.ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(root.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The URL-safe alphabet without padding yields only letters, digits, '-' and '_'. The
        // returned length includes the prefix.
        String code = PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
        class_310.method_1551().field_1774.method_1455(code);
        return code.length();
    }

    /**
     * Importiert einen Code aus der Zwischenablage und uebernimmt die Einstellungen.
     * Wirft {@link IllegalArgumentException} mit verstaendlicher Meldung bei ungueltigen Codes.
     */
    public static void importFromClipboard() throws IOException {
        // trim drops whitespace around a pasted code, which would otherwise break the prefix check
        // or the Base64 decode.
        String code = class_310.method_1551().field_1774.method_1460().trim();
        if (!code.startsWith(PREFIX)) {
            throw new IllegalArgumentException(I18n.t("In der Zwischenablage ist kein MULTIMOD-Code."));
        }
        JsonObject root;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(
                Base64.getUrlDecoder().decode(code.substring(PREFIX.length()))))) {
            root = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException | IOException e) {
            // Bad Base64 throws IllegalArgumentException; bad or cut-off gzip data throws a ZipException or
            // EOFException (IOExceptions), so both count as a damaged code.
            throw new IllegalArgumentException(I18n.t("Der Code ist beschädigt oder unvollständig."));
        }
        if (!root.has("props") || root.get("v").getAsInt() != 1) {
            throw new IllegalArgumentException(I18n.t("Unbekanntes Code-Format."));
        }

        // Erst sichern, dann ersetzen.
        backup();

        Properties p = new Properties();
        for (var e : root.getAsJsonObject("props").entrySet()) {
            // Every value must be a JSON primitive to convert with getAsString.
            p.setProperty(e.getKey(), e.getValue().getAsString());
        }
        // The properties file is rewritten completely, so keys missing from the code are gone
        // afterwards. Stored through a stream, as DropHiderConfig.save does: characters outside
        // ISO 8859-1 are written as backslash-u escapes, which DropHiderConfig.load reads back.
        try (java.io.OutputStream out = Files.newOutputStream(PROPS)) {
            p.store(out, "MULTIMOD (importiert)");
        }

        Files.createDirectories(DIR);
        // Files absent from the code are not deleted and keep their current content.
        for (String f : FILES) {
            if (root.has(f)) {
                Files.writeString(DIR.resolve(f), root.get(f).toString(), StandardCharsets.UTF_8);
            }
        }
        reloadAll();
    }

    /** Kopiert die aktuellen Einstellungsdateien in einen datierten Unterordner unter multimod/backups/. */
    private static void backup() throws IOException {
        Path target = DIR.resolve("backups")
                .resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")));
        Files.createDirectories(target);
        if (Files.exists(PROPS)) {
            Files.copy(PROPS, target.resolve(PROPS.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        for (String f : FILES) {
            Path src = DIR.resolve(f);
            if (Files.exists(src)) {
                Files.copy(src, target.resolve(f), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        LOGGER.info("Einstellungen gesichert nach {}", target);
    }

    /** Laedt alle Einstellungs-Stores neu und aktiviert die eingeschalteten Module. */
    private static void reloadAll() {
        // The config is loaded first because the module loop below reads isModuleEnabled from it.
        DropHiderConfig.load();
        InvButtons.load();
        AhDeals.loadWatchlist();
        SlotLock.load();
        BreakGuard.load();
        ChatHelpers.reload();
        HandTransform.load();
        ItemAnimations.load();
        // Module aktivieren, die im importierten Stand eingeschaltet sind.
        for (DropHiderConfig.Module m : DropHiderConfig.Module.values()) {
            if (DropHiderConfig.isModuleEnabled(m)) {
                DropHider.activateModule(m);
            }
        }
    }
}
