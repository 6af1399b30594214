/*
 * Rewrites outgoing chat and commands using shortcut rules and an amount expander. from→to rules
 * replace standalone shortcuts, and amounts such as 50k in pay and bank deposit/withdraw commands
 * become plain numbers. The rules are a static list loaded from and saved to a JSON file, and add
 * and remove save at once. A chat message that turns into a slash command after replacement is
 * cancelled and sent as a command; the resending flag tells the command hook to skip a second
 * replacement pass.
 */
package de.fenrilio.drophider.chat;

import de.fenrilio.drophider.DropHiderConfig;

import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Schreib-Helfer: ersetzt Wortkürzel in gesendeten Nachrichten sowie Beträge
 * in Geldbefehlen (50m → 50000000). Regeln liegen in
 * {@code <config>/multimod/text-replace.json}.
 */
public final class ChatHelpers {
    private static final java.nio.file.Path FILE = net.fabricmc.loader.api.FabricLoader.getInstance()
            .getConfigDir().resolve("multimod").resolve("text-replace.json");
    /**
     * Pretty printing and disabled HTML escaping keep characters such as "<" and "=" readable in
     * the rule file.
     */
    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    /** Eine Ersetzungsregel. */
    public static final class Replacement {
        /**
         * Fields missing from the JSON keep their empty defaults, and replace skips rules with a
         * blank from.
         */
        public String from = "", to = "";

        public Replacement() {}

        public Replacement(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    private static java.util.List<Replacement> replacements = new java.util.ArrayList<>();
    /**
     * True only while a rewritten chat message is being sent as a command, inside the try/finally.
     */
    private static boolean resending;

    private ChatHelpers() {}

    // ---- Start / Ersetzungsregeln ------------------------------------------

    public static void register() {
        load();
        net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents.ALLOW_CHAT.register(msg -> {
            String r = replace(msg);
            // Only changed text that starts with "/" takes this path. Other messages pass, and
            // MODIFY_CHAT then applies replace to them.
            if (!r.equals(msg) && r.startsWith("/")) { // Ersetzung ergibt einen Befehl → als Befehl senden
                class_634 conn = class_310.method_1551().method_1562();
                if (conn != null) {
                    resending = true;
                    // The slash is dropped before sending, and finally clears the flag even if
                    // sending throws.
                    try { conn.method_45730(r.substring(1)); } finally { resending = false; }
                }
                // The original chat message is cancelled even when there is no connection to
                // resend on.
                return false;
            }
            return true;
        });
        net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents.MODIFY_CHAT.register(ChatHelpers::replace);
        net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents.MODIFY_COMMAND
                .register(cmd -> resending ? amounts(cmd) : amounts(replace(cmd)));
    }

    public static java.util.List<Replacement> replacements() { return replacements; }

    public static void add(String from, String to) {
        // An existing rule with the same from (ignoring case) is dropped, and the new rule goes to
        // the end of the order.
        replacements.removeIf(r -> r.from.equalsIgnoreCase(from));
        replacements.add(new Replacement(from, to));
        save();
    }

    public static void remove(int i) {
        // Out-of-range indexes are ignored without saving.
        if (i >= 0 && i < replacements.size()) {
            replacements.remove(i);
            save();
        }
    }

    private static String replace(String text) {
        if (!DropHiderConfig.modEnabled || !DropHiderConfig.textReplace || replacements.isEmpty()) return text;
        String out = text;
        for (Replacement r : replacements) {
            if (r.from.isBlank()) continue;
            // (?<!\S) requires the start of the text or whitespace before the shortcut, and the
            // lookahead forbids a following letter, digit or "_". For example, rule "lg"→"x" turns
            // "ok lg!" into "ok x!" but leaves "xlg" and "lgx". Rules run in list order, so later
            // rules see earlier output.
            out = out.replaceAll("(?<!\\S)" + java.util.regex.Pattern.quote(r.from)
                    + "(?![\\p{L}\\p{N}_])", java.util.regex.Matcher.quoteReplacement(r.to));
        }
        // Output is cut to 256 characters.
        return out.length() > 256 ? out.substring(0, 256) : out; // Chat-Limit
    }

    // ---- Betragshelfer ------------------------------------------------------

    private static final java.util.regex.Pattern AMOUNT =
            java.util.regex.Pattern.compile("(?i)^(\\d+(?:[.,]\\d+)?)\\s*(k|tsd|m|mio|b|mrd)$");
    /**
     * The pattern needs "pay", one target token and one amount token; group 1 keeps the prefix
     * with its original spacing.
     */
    private static final java.util.regex.Pattern PAY = java.util.regex.Pattern
            .compile("(?i)^(pay\\s+\\S+\\s+)(\\S+)$");
    private static final java.util.regex.Pattern BANK =
            java.util.regex.Pattern.compile("(?i)^(bank\\s+(?:einzahlen|auszahlen)\\s+)(\\S+)$");

    /** 50k → 50000, 1.5m → 1500000 – sonst {@code null}. */
    public static String expand(String value) {
        java.util.regex.Matcher m = AMOUNT.matcher(value.trim());
        if (!m.matches()) return null;
        // A comma is accepted as the decimal separator, so "1,5m" is 1.5 × 1,000,000.
        java.math.BigDecimal n = new java.math.BigDecimal(m.group(1).replace(',', '.'));
        java.math.BigDecimal f = switch (m.group(2).toLowerCase(java.util.Locale.ROOT)) {
            case "k", "tsd" -> java.math.BigDecimal.valueOf(1_000L);
            case "m", "mio" -> java.math.BigDecimal.valueOf(1_000_000L);
            // b and mrd fall to the default of 10^9.
            default -> java.math.BigDecimal.valueOf(1_000_000_000L);
        };
        // For 1.5m, the value 1500000.00 strips to 1500000; for 0.0015k, the value 1.5 is rounded
        // to 1.50, then stripped to 1.5.
        return n.multiply(f).setScale(2, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private static String amounts(String cmd) {
        if (!DropHiderConfig.modEnabled || !DropHiderConfig.amountHelper) return cmd;
        // The first pattern whose amount expands wins, and the rebuilt command is the trimmed one.
        // Commands without a match or without a valid suffix come back untouched.
        for (java.util.regex.Pattern p : new java.util.regex.Pattern[]{PAY, BANK}) {
            java.util.regex.Matcher m = p.matcher(cmd.trim());
            if (m.matches()) {
                String ex = expand(m.group(2));
                if (ex != null) return m.group(1) + ex;
            }
        }
        return cmd;
    }

    // ---- Persistenz ---------------------------------------------------------

    private static void load() {
        try {
            // Without a file, the current list stays as it is.
            if (!java.nio.file.Files.exists(FILE)) return;
            java.util.List<Replacement> list = GSON.fromJson(
                    java.nio.file.Files.readString(FILE, java.nio.charset.StandardCharsets.UTF_8),
                    new com.google.gson.reflect.TypeToken<java.util.List<Replacement>>() {}.getType());
            // A null parse result keeps the current list, and read or parse errors are swallowed.
            if (list != null) replacements = new java.util.ArrayList<>(list);
        } catch (Exception ignore) {
        }
    }

    /** Neu aus der Datei laden. */
    public static void reload() {
        // Clearing first means that a missing or unreadable file leaves no rules.
        replacements = new java.util.ArrayList<>();
        load();
    }

    private static void save() {
        try {
            // The parent directory is created first so the first save works on a fresh setup.
            java.nio.file.Files.createDirectories(FILE.getParent());
            java.nio.file.Files.writeString(FILE, GSON.toJson(replacements),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception ignore) {
        }
    }
}
