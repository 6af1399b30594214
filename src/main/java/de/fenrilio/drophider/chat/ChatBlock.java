/*
 * Hides incoming chat and game messages whose detected sender, stored nickname or body matches the
 * comma-separated user and word lists in the config, and adds a client command to list and toggle
 * those entries. Each incoming text goes through senderSpan to find a sender. allow then checks
 * the sender, the stored nicknames and, after stripNames blanks player names, the blocked words. A
 * tick handler sends /realname for one blocked user at a time, and catchRealname reads and hides
 * the reply and stores the nickname with a timestamp. pendingUser, pendingUntil and nextLookup are
 * the static state shared by the tick handler and the game-message listener.
 */
package de.fenrilio.drophider.chat;

import com.mojang.brigadier.arguments.StringArgumentType;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ChatBlockTab;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.storage.WorldKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_642;

/**
 * Chat-Blocker ({@code /multimod chatblock}): blockiert Nachrichten von
 * gesperrten Spielern und Nachrichten mit gesperrten Wörtern. Beide Listen
 * liegen kommagetrennt in der Konfiguration.
 */
public final class ChatBlock {

    private ChatBlock() {}

    public static void register() {
        // tickNicks is registered for the end of every client tick, wrapped by Perf.tick under the
        // label ChatBlock; its own nextLookup check keeps lookup attempts at least 10 seconds
        // apart.
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("ChatBlock", ChatBlock::tickNicks));
        // Systemausgaben: zuerst eine ausstehende /realname-Antwort abfangen
        // (wird ausgeblendet), danach normal filtern.
        ClientReceiveMessageEvents.ALLOW_GAME.register((msg, overlay) ->
                overlay || catchRealname(msg) && allow(msg));
        // Player chat is filtered the same way, but the sender argument is ignored, so the sender
        // is taken only from the rendered text.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((msg, s, sender, p, d) -> allow(msg));
        ClientCommandRegistrationCallback.EVENT.register((d, ctx) -> d.register(ClientCommandManager.literal("multimod")
                .then(ClientCommandManager.literal("chatblock")
                        .executes(c -> {
                            // With no subcommand, the ChatBlockTab screen is scheduled through
                            // DropHider.openScreenNextTick rather than opened within command
                            // execution.
                            DropHider.openScreenNextTick(() -> new ChatBlockTab(null));
                            return 1;
                        })
                        .then(ClientCommandManager.literal("list").executes(c -> {
                            say(I18n.t("Spieler: ") + (users().isEmpty() ? "–" : String.join(", ", users())),
                                    class_124.field_1080);
                            // Only nick entries with a non-empty nickname are listed; empty ones
                            // mean looked up without a nickname, or not yet looked up.
                            List<String> nn = new ArrayList<>();
                            for (var e : nicks().entrySet())
                                if (!e.getValue()[0].isEmpty()) nn.add(e.getKey() + " = " + e.getValue()[0]);
                            say(I18n.t("Nicknames: ") + (nn.isEmpty() ? "–" : String.join(", ", nn)),
                                    class_124.field_1080);
                            say(I18n.t("Wörter: ") + (words().isEmpty() ? "–" : String.join(", ", words())),
                                    class_124.field_1080);
                            return 1;
                        }))
                        .then(ClientCommandManager.literal("user")
                                .then(ClientCommandManager.argument("name", StringArgumentType.word())
                                        .executes(c -> {
                                            String n = StringArgumentType.getString(c, "name");
                                            // word() accepts a single token, so a blocked name
                                            // cannot contain spaces; toggleUser decides whether
                                            // this call blocks or unblocks.
                                            say(toggleUser(n) ? I18n.t("Spieler blockiert: ") + n
                                                            : I18n.t("Spieler wieder sichtbar: ") + n,
                                                    class_124.field_1060);
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("word")
                                .then(ClientCommandManager.argument("wort", StringArgumentType.greedyString())
                                        .executes(c -> {
                                            // greedyString takes the rest of the line, so a
                                            // blocked word may be a phrase with spaces.
                                            String w = StringArgumentType.getString(c, "wort");
                                            say(toggleWord(w) ? I18n.t("Wort blockiert: ") + w
                                                            : I18n.t("Wort wieder erlaubt: ") + w,
                                                    class_124.field_1060);
                                            return 1;
                                        }))))));
    }

    private static void say(String text, class_124 color) {
        class_310 mc = class_310.method_1551();
        // Runs on the client thread via execute, and drops the message when there is no player.
        mc.execute(() -> {
            if (mc.field_1724 == null) return;
            mc.field_1724.method_7353(
                    class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                            .method_10852(class_2561.method_43470(text).method_27692(color)), false);
        });
    }

    // ---- Listen ---------------------------------------------------------

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        // Blank pieces are dropped and the rest trimmed, so " a,,b " yields [a, b] and an empty
        // config string yields an empty list.
        for (String s : csv.split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    public static List<String> users() { return split(DropHiderConfig.chatBlockUsers); }

    public static List<String> words() { return split(DropHiderConfig.chatBlockWords); }

    /**
     * Drops one leading dot and lower-cases, so ".Steve" and "steve" compare equal; this is the
     * key for both user comparisons and the nick map.
     */
    private static String norm(String name) { return name.replaceFirst("^\\.", "").toLowerCase(Locale.ROOT); }

    /** Wechselt die Sperre für einen Spieler; true = jetzt gesperrt. */
    public static boolean toggleUser(String raw) {
        // Commas are removed because they separate entries in the stored list.
        String name = raw.replace(",", "").trim();
        LinkedHashSet<String> set = new LinkedHashSet<>(users());
        // Removal compares normalized names, so toggling "steve" unblocks ".Steve"; when nothing
        // matched, the trimmed name is appended as typed, and an empty name is never added.
        boolean removed = set.removeIf(u -> norm(u).equals(norm(name)));
        if (!removed && !name.isEmpty()) set.add(name);
        DropHiderConfig.chatBlockUsers = String.join(",", set);
        // Nick-Eintrag verwerfen; ein neu gesperrter Spieler bekommt einen
        // leeren Eintrag mit Abrufzeit 0, wird also sofort neu abgefragt.
        Map<String, String[]> n = nicks();
        n.remove(norm(name));
        if (!removed) n.put(norm(name), new String[]{"", "0"});
        // saveNicks only sets the config field; the following DropHiderConfig.save persists the
        // user list and the nick map together.
        saveNicks(n);
        DropHiderConfig.save();
        return !removed;
    }

    /** Wechselt die Sperre für ein Wort; true = jetzt gesperrt. */
    public static boolean toggleWord(String word) {
        word = word.replace(",", "").trim();
        String w = word;
        LinkedHashSet<String> set = new LinkedHashSet<>(words());
        // The match is case-insensitive but covers the whole entry, so "Spam" unblocks "spam"; new
        // words keep their typed case, and allow lower-cases them when matching.
        boolean removed = set.removeIf(x -> x.equalsIgnoreCase(w));
        if (!removed && !w.isEmpty()) set.add(w);
        DropHiderConfig.chatBlockWords = String.join(",", set);
        DropHiderConfig.save();
        return !removed;
    }

    // ---- Filter ---------------------------------------------------------

    /** Letztes namensartiges Wort vor dem Trenner. */
    private static final Pattern NAME = Pattern.compile("(\\.?[A-Za-z0-9_]{2,16})\\s*$");

    /** Nickname-Abfrage eines gesperrten Spielers nach 48h wiederholen. */
    private static final long RECHECK_MS = 48L * 3600_000L;

    /**
     * Absender-Erkennung: Trenner ist "»" oder ein früh stehendes ": ";
     * davor werden Rang-/Klammerreste abgestreift und das letzte
     * namensartige Wort als Absender genommen.
     *
     * @return {@code [start, end, trennerIndex]} des Namens im Zeilentext,
     *         {@code null} wenn kein Name erkannt.
     */
    public static int[] senderSpan(String text) {
        int sep = text.indexOf('»');
        if (sep < 0) {
            int c = text.indexOf(": ");
            // A "»" anywhere wins. Otherwise ": " counts only at index 1 to 47, so a colon late in
            // a plain system message is not taken as a separator.
            if (c > 0 && c < 48) sep = c;
        }
        // A separator at index 0 leaves nothing before it to hold a name.
        if (sep <= 0) return null;
        // Rangabzeichen/Klammer-Reste direkt vor dem Trenner abstreifen.
        String head = text.substring(0, sep).replaceAll("[\\]|>)]+\\s*$", "");
        var m = NAME.matcher(head);
        if (!m.find()) return null;
        // These offsets are valid in the original text because head is a prefix and the strip only
        // shortens its end.
        return new int[]{m.start(1), m.end(1), sep};
    }

    private static boolean allow(class_2561 msg) {
        // When the feature or the whole mod is off, everything passes.
        if (!DropHiderConfig.chatBlock || !DropHiderConfig.modEnabled) return true;
        String text = class_124.method_539(msg.getString());
        if (text == null || text.isBlank()) return true;
        String sender = null;
        String body = text;
        int[] span = senderSpan(text);
        if (span != null) {
            sender = text.substring(span[0], span[1]);
            // The body starts one character after the separator; for ": " it keeps the leading
            // space, which the word-boundary checks treat as a boundary.
            body = text.substring(span[2] + 1);
        }
        if (sender != null) {
            String s = norm(sender);
            // Exact match after normalization, so a blocked "Steve" does not hide "Steve2".
            for (String u : users()) if (norm(u).equals(s)) return false;
        }
        // Absender per bekanntem Nickname gesperrt (Nick steht direkt vor dem Trenner).
        int sep = text.indexOf('»');
        // This repeats senderSpan's separator search but accepts ": " up to index 63, so the
        // nickname check reaches further into the line than the name check.
        if (sep < 0) {
            int c = text.indexOf(": ");
            if (c > 0 && c < 64) sep = c;
        }
        if (sep > 0) {
            // Same trailing-bracket strip as senderSpan, then trimmed and lower-cased so endsWith
            // compares against lower-cased nicks.
            String head = text.substring(0, sep).replaceAll("[\\]|>)]+\\s*$", "").trim().toLowerCase(Locale.ROOT);
            for (String[] v : nicks().values()) {
                String nick = v[0].toLowerCase(Locale.ROOT);
                if (nick.isEmpty() || !head.endsWith(nick)) continue;
                int before = head.length() - nick.length() - 1;
                // The nick must end the head and be preceded by a non-alphanumeric character, or
                // fill the whole head: head "vip ~ghost" matches nick "ghost", but nick "host" is
                // skipped because "g" precedes it.
                if (before >= 0 && Character.isLetterOrDigit(head.charAt(before))) continue;
                return false;
            }
        }
        // Spielernamen vor der Wortsuche ausblenden, damit ein gesperrtes Wort
        // nicht schon durch einen genannten Namen greift.
        String lowBody = stripNames(body.toLowerCase(Locale.ROOT));
        for (String w : words()) {
            // Whole-word match: "spam" blocks "so spam!" but not "spammer".
            if (containsWord(lowBody, w.toLowerCase(Locale.ROOT))) return false;
        }
        return true;
    }

    /**
     * Nachricht ohne bekannte Spielernamen/Nicknames, für die Wort-Suche. Der
     * Absendername wurde zuvor schon geprüft; hier geht es um Namen, die
     * MITTEN im Text stehen.
     */
    private static String stripNames(String low) {
        // Names are collected from the connection's player entries (only names of at least 2
        // characters) plus every stored nickname without a leading "~", all lower-cased to match
        // the lower-cased input.
        Set<String> names = new HashSet<>();
        class_634 conn = class_310.method_1551().method_1562();
        if (conn != null) {
            for (class_640 info : conn.method_2880()) {
                String n = info.method_2966().name();
                if (n != null && n.length() >= 2) names.add(n.toLowerCase(Locale.ROOT));
            }
        }
        for (String[] v : nicks().values()) {
            if (!v[0].isEmpty()) names.add(v[0].replaceFirst("^~", "").toLowerCase(Locale.ROOT));
        }
        if (names.isEmpty()) return low;
        StringBuilder out = new StringBuilder(low);
        for (String n : names) {
            int i = out.indexOf(n);
            // Each occurrence bounded on both sides by non-name characters is overwritten with the
            // same number of spaces. The buffer length never changes, so indexes stay valid, and
            // searching from i + 1 also finds overlapping hits. For example, "hi steve_x steve"
            // blanks only the last "steve".
            while (i >= 0) {
                int e = i + n.length();
                boolean left = i == 0 || !isNameChar(out.charAt(i - 1));
                boolean right = e >= out.length() || !isNameChar(out.charAt(e));
                if (left && right) {
                    for (int k = i; k < e; k++) out.setCharAt(k, ' ');
                }
                i = out.indexOf(n, i + 1);
            }
        }
        return out.toString();
    }

    private static boolean isNameChar(char c) {
        // Unlike containsWord, "_" counts as part of a name here, so "steve_x" is not treated as
        // "steve".
        return Character.isLetterOrDigit(c) || c == '_';
    }

    // ---- Nickname-Ermittlung per /realname -------------------------------
    // Für gesperrte Spieler wird per /realname der aktuelle Nickname erfragt,
    // die Antwort mitgelesen und "echter Name → Nickname + Abrufzeit"
    // gespeichert; nach RECHECK_MS wird erneut gefragt.

    private static final Pattern NICKED =
            Pattern.compile("(?i)ist als\\s+(.+?)\\s+genickt");


    /** Echter Name (klein, ohne führenden Punkt) → [Nickname, Abrufzeit-ms].
     *  Leerer Nickname = abgerufen, kein Nickname. Format pro Zeile:
     *  {@code name\tnick\tms}; fehlendes {@code ms} → sofort neu prüfbar. */
    public static Map<String, String[]> nicks() {
        Map<String, String[]> out = new LinkedHashMap<>();
        for (String part : DropHiderConfig.chatBlockNicks.split("\\n")) {
            // A limit of -1 keeps empty nick and time fields. Lines without exactly three fields
            // are skipped, so an empty config yields an empty map. Each call builds a fresh map,
            // so changes only persist through saveNicks.
            String[] f = part.split("\t", -1);
            if (f.length == 3) out.put(f[0], new String[]{f[1], f[2]});
        }
        return out;
    }

    private static void saveNicks(Map<String, String[]> m) {
        StringBuilder b = new StringBuilder();
        for (var e : m.entrySet()) {
            // Entries are joined by newlines; tabs and newlines inside a nick become spaces so the
            // line format stays parseable.
            if (b.length() > 0) b.append('\n');
            b.append(e.getKey()).append('\t')
                    .append(e.getValue()[0].replace("\t", " ").replace("\n", " "))
                    .append('\t').append(e.getValue()[1]);
        }
        DropHiderConfig.chatBlockNicks = b.toString();
    }

    /**
     * /realname nur auf "opsucht"-Servern und dort nur in CB1–CB6,
     * Redstone- und Farmwelten (außer Nether).
     */
    private static boolean realnameAllowed(class_310 mc) {
        class_642 data = mc.method_1558();
        // Requires an active connection and server data whose field_3761 contains a fixed server
        // tag. The sub-server from WorldKey must then be CB1–CB6, contain REDSTONE, or contain
        // FARM without NETHER.
        if (mc.method_1562() == null || data == null
                || !data.field_3761.toLowerCase(Locale.ROOT).contains("opsucht")) return false;
        String sub = WorldKey.subServer(mc).toUpperCase(Locale.ROOT);
        return sub.matches("CB[1-6]")
                || sub.contains("REDSTONE")
                || (sub.contains("FARM") && !sub.contains("NETHER"));
    }

    /**
     * The user awaiting a /realname reply; null while no lookup is in flight, and read by
     * catchRealname on each game message.
     */
    private static String pendingUser;   // namensbereinigt, ohne führenden Punkt
    /**
     * Reply deadline, set to 5 seconds after the command is sent.
     */
    private static long pendingUntil;
    /**
     * Earliest time of the next lookup scan.
     */
    private static long nextLookup;

    private static void tickNicks(class_310 mc) {
        long now = System.currentTimeMillis();
        if (pendingUser != null && now > pendingUntil) {
            // Keine Antwort vor Ablauf: Abfrage aufgeben.
            pendingUser = null;
        }
        if (!DropHiderConfig.chatBlock || pendingUser != null || now < nextLookup
                || mc.field_1724 == null || !realnameAllowed(mc)) return;
        // The throttle is set before scanning, so even when no user is due, the next scan waits 10
        // seconds.
        nextLookup = now + 10_000;
        Map<String, String[]> m = nicks();
        // Höchstens eine Abfrage pro Durchlauf.
        for (String u : users()) {
            String key = norm(u);
            String[] v = m.get(key);
            long last = 0;
            // A missing entry or an unparsable time counts as 0, which makes the user due at once.
            try { last = v == null ? 0 : Long.parseLong(v[1]); } catch (NumberFormatException ignored) {}
            // A user looked up 47 hours ago is skipped; one looked up 49 hours ago is queried.
            if (now - last < RECHECK_MS) continue;
            // The command is sent without the leading dot, and catchRealname matches the reply
            // against this dot-free name.
            pendingUser = u.replaceFirst("^\\.", "");
            pendingUntil = now + 5000;
            mc.method_1562().method_45730("realname " + pendingUser);
            return;
        }
    }

    /** Wertet eine /realname-Antwort aus; false = Antwort abgefangen und
     * wird nicht angezeigt. */
    private static boolean catchRealname(class_2561 msg) {
        String user = pendingUser;
        // Messages pass unchanged when no lookup is pending or the 5-second window has passed.
        if (user == null || System.currentTimeMillis() > pendingUntil) return true;
        String text = class_124.method_539(msg.getString());
        // Only a message containing the pending name (case-insensitive) counts as the reply; the
        // first such message ends the lookup.
        if (text == null || !text.toLowerCase(java.util.Locale.ROOT)
                .contains(user.toLowerCase(java.util.Locale.ROOT))) return true;
        pendingUser = null;
        // Ab dem letzten "»" zählt nur der Antworttext – davor steht das Präfix.
        String body = text.contains("»") ? text.substring(text.lastIndexOf('»') + 1) : text;
        String low = body.toLowerCase(java.util.Locale.ROOT);
        String nick = "";
        // Ohne Fund bleibt nick leer = "kein Nickname".
        var exact = NICKED.matcher(body);
        // Negation words mark a "no nickname" reply, which leaves nick empty unless the exact
        // phrase matched.
        boolean looksNeg = low.contains("kein") || low.contains("nicht")
                || low.contains(" no ") || low.contains("not ");
        if (exact.find()) {
            // "<name> ist als <nick> genickt"
            nick = exact.group(1).replaceFirst("^~", "");
        } else if (!looksNeg) {
            // Sonst erstes Token, das weder der gesuchte Name noch ein Füllwort ist.
            for (String tok : body.split("[\\s,:;!?„“\"'()\\[\\]]+")) {
                String t = tok.replaceAll("^[.\\-]+|[.\\-]+$", "");
                if (t.length() >= 2 && t.length() <= 32
                        && !t.equalsIgnoreCase(user) && !t.equalsIgnoreCase("." + user)
                        && !STOP.contains(t.toLowerCase(java.util.Locale.ROOT))) {
                    nick = t;
                    break;
                }
            }
        }
        var m = nicks();
        // Stored under the normalized name with the current time, so a reply without a nickname
        // also restarts the 48-hour wait.
        m.put(norm(user), new String[]{nick, Long.toString(System.currentTimeMillis())});
        saveNicks(m);
        DropHiderConfig.save();
        return false;
    }

    /**
     * Filler words in lower case; tokens are lower-cased before lookup.
     */
    private static final java.util.Set<String> STOP = java.util.Set.of(
            "ist", "is", "der", "die", "das", "den", "dem", "des", "ein", "eine", "einen",
            "spieler", "player", "nickname", "nicknamen", "nick", "name", "namen", "realname",
            "echter", "echte", "richtiger", "heißt", "heisst", "gehört", "gehoert",
            "zu", "von", "hat", "has", "of", "the", "a", "an", "and", "und",
            "mit", "lautet", "named", "called", "wurde", "aktuell", "currently",
            "opsucht", "info", "system",
            "als", "genickt", "as");

    private static boolean containsWord(String text, String w) {
        int i = text.indexOf(w);
        while (i >= 0) {
            // Only letters and digits block a match here, so "bad" is found in "so bad!" and in
            // "x_bad" but not in "badly".
            boolean left = i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1));
            int e = i + w.length();
            boolean right = e >= text.length() || !Character.isLetterOrDigit(text.charAt(e));
            if (left && right) return true;
            i = text.indexOf(w, i + 1);
        }
        return false;
    }
}
