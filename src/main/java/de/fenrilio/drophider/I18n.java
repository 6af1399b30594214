/*
 * Translates German display strings to English and resolves fixed-language key overrides, choosing
 * the language from DropHiderConfig.language: "de", "en", or anything else, which means follow the
 * game. t() returns German text unchanged while German is active; otherwise it looks the text up
 * in a German-to-English table loaded once, and falls back to the German text. override() answers
 * only while a language is forced, reading both language JSON resources once. cycle() and label()
 * back a settings button that rotates the setting and shows its current state.
 */
package de.fenrilio.drophider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;

public final class I18n {

    /**
     * German source text mapped to English; filled once by load() on the first t() call that is
     * not in German mode.
     */
    private static final Map<String, String> EN = new HashMap<>();
    private static boolean loaded;

    private I18n() {
    }

    /** Ob gerade die deutsche Anzeige aktiv ist. */
    public static boolean german() {
        // Any value other than "de" or "en" counts as automatic, including null, because equals is
        // called on the literal.
        String forced = DropHiderConfig.language;
        if ("de".equals(forced)) return true;
        if ("en".equals(forced)) return false;
        // auto: Sprache des Spiels folgen
        class_310 mc = class_310.method_1551();
        // Without a client instance or language object the display falls back to German.
        if (mc == null || mc.method_1526() == null) {
            return true;
        }
        String code = mc.method_1526().method_4669();
        // A null code also counts as German; otherwise only the prefix decides, e.g. "de_de" or
        // "de_at" gives true and "en_us" gives false.
        return code == null || code.startsWith("de");
    }

    /** Liefert den Anzeigetext in der aktiven Sprache. */
    public static String t(String de) {
        // Null passes through as null, and German mode returns the argument itself because the
        // lookup keys are the German texts.
        if (de == null || german()) {
            return de;
        }
        load();
        String en = EN.get(de);
        // A missing translation falls back to the German text, so an incomplete en.json never
        // produces null.
        return en != null ? en : de;
    }

    // --- Key-Lookups aus den Sprachdateien (de_de, en_us), nur bei fest gewählter Sprache ---

    private static final Map<String, String> LANG_DE = new HashMap<>();
    private static final Map<String, String> LANG_EN = new HashMap<>();
    private static boolean langLoaded;

    /**
     * Returns the forced language's value for key, or null in automatic mode or when the key is
     * absent, so callers can keep their usual translation then.
     */
    public static String override(String key) {
        String forced = DropHiderConfig.language;
        if (!"de".equals(forced) && !"en".equals(forced)) return null;
        loadLang();
        Map<String, String> m = "de".equals(forced) ? LANG_DE : LANG_EN;
        return m.get(key);
    }

    /** Schaltet auto → de → en → auto weiter und speichert. */
    public static void cycle() {
        String l = DropHiderConfig.language;
        // auto goes to de, de goes to en, and everything else, including null or an unknown value,
        // goes back to auto.
        DropHiderConfig.language = "auto".equals(l) ? "de" : "de".equals(l) ? "en" : "auto";
        DropHiderConfig.save();
    }

    public static String label() {
        return switch (DropHiderConfig.language) {
            case "de" -> "Sprache: Deutsch";
            case "en" -> "Language: English";
            // Any other value reads as automatic and is worded in whichever language german()
            // picks from the game.
            default -> I18n.german() ? "Sprache: Automatisch (Spiel)" : "Language: Automatic (game)";
        };
    }

    private static synchronized void loadLang() {
        if (langLoaded) return;
        // The flag is set before reading, so a missing or broken resource is not retried; the
        // class lock keeps two threads from filling the maps at once.
        langLoaded = true;
        readInto("/assets/drophider/lang/de_de.json", LANG_DE);
        readInto("/assets/drophider/lang/en_us.json", LANG_EN);
    }

    private static void readInto(String res, Map<String, String> into) {
        try (InputStream in = I18n.class.getResourceAsStream(res)) {
            // A missing resource leaves the map empty; a parse error or a non-string value stops
            // reading but keeps the entries already put.
            if (in == null) return;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (var e : o.entrySet()) {
                into.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception ignored) {
        }
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        // Same one-shot rule as loadLang(): any failure leaves EN partly or fully empty, and t()
        // then shows German text.
        loaded = true;
        try (InputStream in = I18n.class.getResourceAsStream("/assets/drophider/i18n/en.json")) {
            if (in == null) {
                return;
            }
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (var e : o.entrySet()) {
                EN.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception ignored) {
        }
    }
}
