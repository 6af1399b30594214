/*
 * Builds a client screen that composes the text for the server's /rename and /sign commands from
 * one name field and eight lore fields, shows an approximate tooltip preview, and sends the
 * command for the held item. Drafts live in static fields so they outlast the screen object:
 * method_25426 builds the widgets from them, and change listeners write edits back. The render
 * methods draw counters, the preview and the lists, and record clickable rectangles in colorBoxes
 * and savedBoxes, which method_25402 tests on the next click. compose pads each field so that
 * serverLines, which follows the server's 30-character wrap, starts every field on its own line.
 * Templates and the recent-command history are stored as JSON in the config directory.
 */
package de.fenrilio.drophider.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.guard.SendGuard;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5251;

/**
 * Studio für /rename und /sign: Item-Namen und Signaturzeilen schreiben,
 * mit Vorschau, gespeicherten Vorlagen und zuletzt benutzten Befehlen.
 */
public class SignStudioScreen extends DropHiderTabScreen {

    /**
     * Number of lore fields and of draftLines entries; the renderer reads lineBoxes.get(7), so it
     * relies on there being eight.
     */
    private static final int LINES = 8;
    /**
     * Line width used by serverLines when wrapping and by the padding in compose; the per-line
     * counters turn red above it.
     */
    private static final int LINE_MAX = 30;
    /**
     * Upper bound for the whole composed /sign text: send refuses anything longer, and the total
     * counter turns red.
     */
    private static final int LORE_MAX = 250;
    /**
     * Only feeds the name counter in renderCardsBelowWidgets; send does not check the name length
     * against it.
     */
    private static final int NAME_MAX = 35;

    /**
     * Fifteen "&f" pairs make 30 characters, exactly one server line, so a blank middle field
     * still becomes an empty row.
     */
    private static final String EMPTY_LINE = "&f".repeat(15);
    /**
     * The sixteen colour code characters; a swatch index equal to this length (16) stands for "no
     * base colour".
     */
    private static final String COLORS = "0123456789abcdef";

    /**
     * Template file, read again on every screen setup and fully rewritten on every change.
     */
    private static final Path FILE =
            FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("sign-designs.json");

    /**
     * Shared by templates and history; with HTML escaping off, & is written literally in the JSON.
     */
    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * One template: name text, the raw field texts, and the base colour code active when it was
     * saved; loading restores all three.
     */
    private static final class Design {
        String name = "";
        List<String> lines = new ArrayList<>();
        String color = "";
    }

    private static final Path RECENT_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("sign-recent.json");

    /** Zuletzt benutzte Befehle, erkannt am eigenen Senden (/rename, /sign). */
    private static final class Recent {
        /**
         * Texts of sent /rename commands (names) and /sign commands (lores), newest first, at most
         * eight each.
         */
        List<String> names = new ArrayList<>();
        List<String> lores = new ArrayList<>();
    }

    /**
     * Lazily filled cache shared by every screen instance and by the command listener.
     */
    private static Recent recent;

    /**
     * Loads the history once on first use; a missing, unreadable or malformed file yields an empty
     * Recent, and lists that come back null are replaced so callers can add to them without
     * checks.
     */
    private static Recent recent() {
        if (recent == null) {
            try {
                if (Files.exists(RECENT_FILE)) {
                    recent = GSON.fromJson(Files.readString(RECENT_FILE, StandardCharsets.UTF_8), Recent.class);
                }
            } catch (Exception ignored) {
            }
            if (recent == null) recent = new Recent();
            if (recent.names == null) recent.names = new ArrayList<>();
            if (recent.lores == null) recent.lores = new ArrayList<>();
        }
        return recent;
    }

    /**
     * Merkt sich die Texte gesendeter /rename- und /sign-Befehle,
     * höchstens 8 je Liste, der neueste zuerst.
     */
    public static void registerRecent() {
        // The command arrives without its slash, so the prefixes are "rename " and "sign ".
        // Matching ignores case, but the stored text keeps it: "Rename   &6Sword " becomes
        // "&6Sword".
        ClientSendMessageEvents.COMMAND.register(cmd -> {
            String t = cmd.trim();
            String lower = t.toLowerCase(Locale.ROOT);
            List<String> list;
            String text;
            if (lower.startsWith("rename ")) { list = recent().names; text = t.substring(7).trim(); }
            else if (lower.startsWith("sign ")) { list = recent().lores; text = t.substring(5).trim(); }
            else return;
            if (text.isEmpty()) return;
            // Removing an equal entry first keeps the list free of duplicates, so a reused text
            // moves to the front; the tail beyond eight is then dropped and the history rewritten.
            list.remove(text);
            list.add(0, text);
            while (list.size() > 8) list.remove(list.size() - 1);
            storeRecent();
        });
    }

    /**
     * Write failures are swallowed; the in-memory lists stay as they are and are written again on
     * the next change.
     */
    private static void storeRecent() {
        try {
            Files.createDirectories(RECENT_FILE.getParent());
            Files.writeString(RECENT_FILE, GSON.toJson(recent()), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    /** Zerlegt einen gesendeten /sign-Text wieder in Studio-Zeilen, ohne &f-Auffüllung und Grundfarbe. */
    static List<String> userLines(String lore) {
        // Undoes compose for one sent lore: serverLines splits it, rows without visible characters
        // become empty fields, and &f padding plus the current base colour are stripped. With base
        // "&6", "&6Hi&f&f&f" gives "Hi". A blank input gives no lines.
        List<String> out = new ArrayList<>();
        if (lore == null || lore.isBlank()) return out;
        for (String line : serverLines(lore.trim())) {
            if (plain(line).isBlank()) { out.add(""); continue; }
            // Leading &f runs and any following spaces are removed, as well as trailing &f runs,
            // so both the padding and a blank row's filler disappear.
            String l = line.replaceFirst("^(?:&[fF])+\\s*", "").replaceFirst("(?:&[fF])+$", "").trim();
            String base = DropHiderConfig.signColor;
            // The base prefix is only removed when the next character is not another &; "&6&lHi"
            // keeps its "&6".
            if (!base.isEmpty() && l.toLowerCase(Locale.ROOT).startsWith(base.toLowerCase(Locale.ROOT))
                    && (l.length() <= 2 || l.charAt(2) != '&')) {
                l = l.substring(base.length());
            }
            out.add(l);
        }
        return out;
    }

    /** Färbt jeden Buchstaben reihum mit den gegebenen Farbcodes. */
    private static String effect(String text, String colors) {
        // Strips existing codes, then gives each non-space letter the next code from colors,
        // cycling. Spaces take no code and do not advance the cycle: "Hi yo" with "4c6e" gives
        // "&4H&ci &6y&eo".
        String letters = plain(text);
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (char c : letters.toCharArray()) {
            if (c == ' ') { out.append(c); continue; }
            out.append('&').append(colors.charAt(n++ % colors.length())).append(c);
        }
        return out.toString();
    }

    /**
     * Static, so the drafts survive closing and reopening; each setup fills the boxes from them,
     * and the change listeners keep them current.
     */
    private static String draftName = "";
    /**
     * Fixed at eight entries; the code only uses set() on it, so indices 0–7 stay valid.
     */
    private static final List<String> draftLines = new ArrayList<>(
            List.of("", "", "", "", "", "", "", ""));

    /**
     * formW is the width of the left form column; prevX is the left edge of the preview column 14
     * px to its right.
     */
    private int formW, prevX;
    private class_342 nameBox;
    private final List<class_342> lineBoxes = new ArrayList<>();
    private class_4185 signButton;
    /**
     * Set by the first click on the sign button; only a second click while set actually sends.
     */
    private boolean signArmed;
    private String status = "";
    private int statusColor = Theme.GREEN;
    /**
     * Templates, newest first, capped at 20 by saveDraft.
     */
    private List<Design> saved = new ArrayList<>();
    /**
     * Swatch rectangles {x, y, w, h, index} from the last frame; index 16 is "no colour".
     */
    private final List<int[]> colorBoxes = new ArrayList<>();
    /**
     * Rectangles {x, y, w, h, row, action} from the last frame, so a click acts on what was last
     * drawn; row is -1 for the clear-all labels.
     */
    private final List<int[]> savedBoxes = new ArrayList<>();

    public SignStudioScreen(class_437 parent) {
        super(parent, Category.SIGN);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Example: cw() 400 gives formW min(300, 224) = 224, and prevX = cl() + 238.
        formW = Math.min(300, cw() * 56 / 100);
        prevX = cl() + formW + 14;
        // Reloaded on each setup, so edits to the file show up when the screen is built again.
        saved = loadSaved();
        // Setup can run again on the same instance, and stale boxes would break the counter and
        // Enter logic.
        lineBoxes.clear();

        int x = cl();
        int y = ct() + 12;

        // Button width is its label width plus 12 px padding; the name box takes the rest of the
        // row minus a 4 px gap.
        int handW = field_22793.method_1727(I18n.t("Aus der Hand")) + 12;
        nameBox = method_37063(new class_342(field_22793, x, y, formW - handW - 4, 16,
                class_2561.method_43470("Name")));
        nameBox.method_1880(120);
        nameBox.method_1852(draftName);
        // Every keystroke writes through to draftName, so the preview and counters see it the same
        // frame.
        nameBox.method_1863(s -> draftName = s);
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Aus der Hand")), b -> takeName())
                .bounds(x + formW - handW, y, handW, 16).build());

        y += 20;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Umbenennen (/rename)")),
                b -> send(false)).bounds(x, y, formW, 16).build());
        y += 18;
        String[][] effects = {
                {I18n.t("Regenbogen"), "c6eab9d"}, {I18n.t("Feuer"), "4c6e"},
                {I18n.t("Ozean"), "9b3f"}, {I18n.t("Ohne Farben"), ""}};
        // Four buttons with three 3 px gaps: 4·ew + 9 ≤ formW, e.g. formW 224 gives ew 53.
        int ew = (formW - 9) / 4;
        for (int i = 0; i < effects.length; i++) {
            String[] e = effects[i];
            method_37063(FlatButton.of(class_2561.method_43470(e[0]), b -> {
                // An empty code list strips all codes; otherwise the name is recoloured letter by
                // letter. The box is then set to match, because the draft changed outside the
                // listener.
                draftName = e[1].isEmpty() ? plain(draftName) : effect(draftName, e[1]);
                nameBox.method_1852(draftName);
            }).bounds(x + i * (ew + 3), y, ew, 14).build());
        }

        y += 30;
        for (int i = 0; i < LINES; i++) {
            class_342 box = method_37063(new class_342(field_22793, x + 14, y, formW - 14 - 40, 14,
                    class_2561.method_43470(I18n.t("Zeile ") + (i + 1))));
            box.method_1880(90);
            box.method_1852(draftLines.get(i));
            // The loop variable is copied so that each listener writes its own draftLines slot.
            int idx = i;
            box.method_1863(s -> draftLines.set(idx, s));
            lineBoxes.add(box);
            y += 16;
        }

        y += 18;
        // Three buttons with 4 px gaps; the third takes whatever width is left so the row ends
        // flush with formW.
        int bw = (formW - 8) / 3;
        // The button is made anew with its normal label, so it starts unarmed.
        signArmed = false;
        // First click arms the button and shows a red confirmation label; the second restores the
        // label and sends. method_25402 disarms it when a click lands elsewhere.
        signButton = (class_4185) method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Signieren (/sign)")), b -> {
            if (!signArmed) {
                signArmed = true;
                b.method_25355(class_2561.method_43470(I18n.t("Wirklich? Klick nochmal"))
                        .method_27692(class_124.field_1061));
                return;
            }
            signArmed = false;
            b.method_25355(class_2561.method_43470(I18n.t("Signieren (/sign)")));
            send(true);
        }).bounds(x, y, bw, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Als Vorlage speichern")), b -> saveDraft())
                .bounds(x + bw + 4, y, bw, 16).build());
        // Clears both drafts, then method_41843 runs, so the fields are filled again from the
        // now-empty drafts.
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Leeren")), () -> {
            draftName = "";
            for (int i = 0; i < LINES; i++) draftLines.set(i, "");
            method_41843();
        }).bounds(x + 2 * (bw + 4), y, formW - 2 * (bw + 4), 16).build());
    }

    /**
     * Returns the empty stack when there is no player, so callers only need to test for emptiness.
     */
    private class_1799 held() {
        return field_22787.field_1724 == null ? class_1799.field_8037 : field_22787.field_1724.method_6047();
    }

    private void takeName() {
        class_1799 h = held();
        if (h.method_7960()) {
            setStatus(I18n.t("Nimm erst ein Item in die Hand."), Theme.RED);
            return;
        }
        // The item's styled name is turned into & codes, so its colours survive editing.
        draftName = legacy(h.method_7964());
        nameBox.method_1852(draftName);
        setStatus(I18n.t("Name übernommen."), Theme.GREEN);
    }

    /** Setzt die Grundfarbe vor eine Zeile, außer sie beginnt schon mit einem Code. */
    private static String withColor(String line) {
        // Returns the trimmed line, prefixed with DropHiderConfig.signColor unless it already
        // starts with & plus a colour code or one of k–o or r. With base "&6": "Hi" becomes
        // "&6Hi", "&lHi" stays unchanged, and a blank line becomes "".
        String t = line.trim();
        if (t.isEmpty()) return t;
        if (t.length() >= 2 && t.charAt(0) == '&'
                && (COLORS.indexOf(Character.toLowerCase(t.charAt(1))) >= 0 || "klmnor".indexOf(Character.toLowerCase(t.charAt(1))) >= 0)) return t;
        return DropHiderConfig.signColor + t;
    }

    /** Sichtbare Zeichen ohne die & plus Farbcode. */
    private static String plain(String text) {
        // Case-insensitive; an & followed by any other character stays, so it counts as visible
        // text.
        return text.replaceAll("(?i)&[0-9a-fk-or]", "");
    }

    /**
     * Teilt Text wie der Server in Zeilen zu höchstens 30 Zeichen auf;
     * zu lange Wörter werden getrennt, aber nie direkt hinter einem &.
     */
    private static List<String> serverLines(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // The -1 limit keeps empty words from doubled spaces, and each one still costs a
        // separator; an empty input yields a single empty line.
        for (String word : text.split(" ", -1)) {
            // A word that does not fit behind the current text starts a new line; otherwise one
            // space separates it.
            if (line.length() > 0 && line.length() + 1 + word.length() > LINE_MAX) {
                lines.add(line.toString());
                line = new StringBuilder();
            } else if (line.length() > 0) {
                line.append(' ');
            }
            String rest = word;
            // Cuts a word longer than the space left. Example: on an empty line, a 35-character
            // word whose 30th character is & is cut at 29, so the code and its letter move
            // together to the next line.
            while (rest.length() > LINE_MAX - line.length()) {
                // Nie direkt hinter & trennen – der Code wuerde stehen bleiben.
                int cut = LINE_MAX - line.length();
                if (cut > 0 && rest.charAt(cut - 1) == '&') cut--;
                line.append(rest, 0, cut);
                lines.add(line.toString());
                line = new StringBuilder();
                rest = rest.substring(cut);
            }
            line.append(rest);
        }
        // The last, possibly empty, line is always added, so the result is never empty.
        lines.add(line.toString());
        return lines;
    }

    /** Baut den /sign-Text: Farben einsetzen, leere Enden weg, Zeilen mit &f auffüllen. */
    static String compose(List<String> raw) {
        // Applies the base colour to every field first, so the padding below measures the text as
        // it will be sent.
        List<String> lines = new ArrayList<>();
        for (String l : raw) lines.add(withColor(l));
        int last = lines.size() - 1;
        while (last >= 0 && plain(lines.get(last)).isBlank()) last--;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i <= last; i++) {
            String text = lines.get(i);
            if (out.length() > 0) out.append(' ');
            if (plain(text).isBlank()) {
                out.append(EMPTY_LINE);
                continue;
            }
            // Rest der letzten Serverzeile mit &f auffuellen, damit das
            // naechste Feld in einer neuen Zeile beginnt.
            out.append(text);
            // Pads every field except the last. With base "&6", "Hello" becomes "&6Hello" (7
            // chars) plus (30−7)/2 = 11 "&f" pairs, 29 chars in all, so the space plus the next
            // field no longer fits and wraps to a new line.
            if (i < last) {
                List<String> parts = serverLines(text);
                int used = parts.get(parts.size() - 1).length();
                out.append("&f".repeat(Math.max(0, (LINE_MAX - used) / 2)));
            }
        }
        return out.toString();
    }

    /**
     * Checks run in order: an item must be held, the text must not be empty, a lore must be at
     * most LORE_MAX, and a connection must exist. Each failure except the last sets a red status.
     */
    private void send(boolean sign) {
        class_1799 h = held();
        if (h.method_7960()) {
            setStatus(I18n.t("Nimm erst das Item in die Hand."), Theme.RED);
            return;
        }
        String text = sign ? compose(draftLines) : draftName.trim();
        if (text.isEmpty()) {
            setStatus(sign ? I18n.t("Erst eine Signatur schreiben.") : I18n.t("Erst einen Namen schreiben."), Theme.RED);
            return;
        }
        if (sign && text.length() > LORE_MAX) {
            setStatus(I18n.t("Zu lang für einen Befehl – ") + (text.length() - LORE_MAX) + I18n.t(" Zeichen kürzen."), Theme.RED);
            return;
        }
        // Without a connection it returns silently, with no status change.
        if (field_22787.method_1562() == null) return;
        String command = (sign ? "sign " : "rename ") + text;
        // SendGuard is handed the exact command string just before it is sent.
        SendGuard.allowNext(command);
        field_22787.method_1562().method_45730(command);
        setStatus(I18n.t("✔ Gesendet: /") + (sign ? "sign" : "rename"), Theme.GREEN);
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
    }

    // --- Farbcode-Übernahme -------------------------------------------------

    private static String legacy(class_2561 c) {
        // Walks the styled segments in order and writes, before each segment's text, an & colour
        // code and one code for each active format.
        StringBuilder out = new StringBuilder();
        c.method_27658((style, text) -> {
            // Empty segments are skipped so no stray codes appear; returning Optional.empty keeps
            // the visit going through all segments.
            if (text.isEmpty()) return Optional.empty();
            class_5251 color = style.method_10973();
            // Arbitrary RGB colours are mapped to the closest legacy code by nearest.
            if (color != null) out.append('&').append(nearest(color.method_27716()));
            if (style.method_10984()) out.append("&l");
            if (style.method_10966()) out.append("&o");
            if (style.method_10965()) out.append("&n");
            if (style.method_10986()) out.append("&m");
            if (style.method_10987()) out.append("&k");
            out.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    private static char nearest(int rgb) {
        // Picks the formatting entry with the smallest squared RGB distance; ties keep the earlier
        // entry, and 'f' is returned if no entry qualifies.
        char best = 'f';
        long bestD = Long.MAX_VALUE;
        for (class_124 f : class_124.values()) {
            if (!f.method_543() || f.method_532() == null) continue;
            int c = f.method_532();
            long dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            long dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            long db = (c & 0xFF) - (rgb & 0xFF);
            long d = dr * dr + dg * dg + db * db;
            if (d < bestD) {
                bestD = d;
                best = f.method_36145();
            }
        }
        return best;
    }

    // --- Vorlagen -----------------------------------------------------------

    private static List<Design> loadSaved() {
        // Any read or parse failure, or a null result, gives an empty list; the copy makes sure
        // add and remove work on it.
        try {
            if (Files.exists(FILE)) {
                List<Design> list = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8),
                        new TypeToken<List<Design>>() {}.getType());
                if (list != null) return new ArrayList<>(list);
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * Unlike storeRecent, a write failure here is reported in the status line.
     */
    private void storeSaved() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(saved), StandardCharsets.UTF_8);
        } catch (Exception e) {
            setStatus(I18n.t("Speichern fehlgeschlagen"), Theme.RED);
        }
    }

    /**
     * The lines are copied so that later typing does not change the stored template.
     */
    private void saveDraft() {
        Design d = new Design();
        d.name = draftName;
        d.lines = new ArrayList<>(draftLines);
        d.color = DropHiderConfig.signColor;
        // Refuses only when both the name and every field are blank; a template with just a name
        // or just one line is accepted.
        if (d.name.isBlank() && d.lines.stream().allMatch(String::isBlank)) {
            setStatus(I18n.t("Nichts zu speichern."), Theme.RED);
            return;
        }
        // The newest template goes first, and the oldest beyond 20 are dropped before writing.
        saved.add(0, d);
        while (saved.size() > 20) saved.remove(saved.size() - 1);
        storeSaved();
        setStatus(I18n.t("Vorlage gespeichert – Name und Signatur kommen mit einem Klick wieder."), Theme.GREEN);
    }

    // --- Zeichnen -----------------------------------------------------------

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        // Draws the static labels of the form column: held item, counters, line numbers and the
        // colour bar.
        class_1799 h = held();
        int x = cl();

        // Item in der Hand
        String handText = h.method_7960() ? I18n.t("Kein Item in der Hand") : I18n.t("für: ") + h.method_7964().getString();
        g.method_51433(field_22793, handText, cl() + cw() - field_22793.method_1727(handText),
                ct() + 1, h.method_7960() ? Theme.RED : Theme.MUTED, false);

        // Überschrift und Zeichenzähler des Namenfelds
        g.method_51433(field_22793, "NAME", x, ct() + 1, Theme.ACCENT_SOFT, false);
        // The name counter counts visible characters only, so "&6&lSword" shows 5/35.
        String nc = plain(draftName).length() + "/" + NAME_MAX;
        g.method_51433(field_22793, nc, x + formW - field_22793.method_1727(nc),
                ct() + 1, plain(draftName).length() > NAME_MAX ? Theme.RED : Theme.FAINT, false);

        // Signaturzeilen beschriften
        int ly = lineBoxes.isEmpty() ? ct() + 70 : lineBoxes.get(0).method_46427();
        g.method_51433(field_22793, I18n.t("SIGNATUR (eine Zeile pro Feld)"), x, ly - 11, Theme.ACCENT_SOFT, false);
        // The total counts codes and padding, because the server limit applies to the full command
        // text.
        String composed = compose(draftLines);
        String total = composed.length() + "/" + LORE_MAX;
        g.method_51433(field_22793, total, x + formW - field_22793.method_1727(total),
                ly - 11, composed.length() > LORE_MAX ? Theme.RED : Theme.FAINT, false);
        for (int i = 0; i < lineBoxes.size(); i++) {
            class_342 b = lineBoxes.get(i);
            g.method_51433(field_22793, String.valueOf(i + 1), x, b.method_46427() + 3, Theme.FAINT, false);
            // Counts the line with its base colour prefix, so a 29-character line under base "&6"
            // shows 31/30 in red.
            int len = withColor(draftLines.get(i)).length();
            String c = len == 0 ? "" : len + "/" + LINE_MAX;
            g.method_51433(field_22793, c, x + formW - field_22793.method_1727(c), b.method_46427() + 3,
                    len > LINE_MAX ? Theme.RED : Theme.FAINT, false);
        }

        // Farbleiste
        colorBoxes.clear();
        // The colour bar sits 19 px below the eighth line box.
        int cy = lineBoxes.isEmpty() ? ly : lineBoxes.get(7).method_46427() + 19;
        g.method_51433(field_22793, I18n.t("Grundfarbe:"), x, cy + 1, Theme.MUTED, false);
        int cx = x + field_22793.method_1727(I18n.t("Grundfarbe: ")) + 2;
        // Runs from 0 to 16 inclusive: sixteen colour swatches plus a final "no colour" swatch, 11
        // px apart.
        for (int i = 0; i <= COLORS.length(); i++) {
            int bx = cx + i * 11;
            boolean none = i == COLORS.length();
            String code = none ? "" : "&" + COLORS.charAt(i);
            // The "no colour" swatch is selected when signColor is the empty string.
            boolean sel = DropHiderConfig.signColor.equalsIgnoreCase(code);
            // The alpha channel is forced to opaque over the code's RGB value.
            int rgb = none ? 0xFF202126 : 0xFF000000 | class_124.method_544(COLORS.charAt(i)).method_532();
            g.method_25294(bx, cy, bx + 9, cy + 9, rgb);
            if (none) g.method_51433(field_22793, "–", bx + 2, cy + 1, Theme.MUTED, false);
            g.method_73198(bx - 1, cy - 1, 11, 11, sel ? Theme.ACCENT : 0xFF34353C);
            // Rebuilt every frame so that the click test matches the layout just drawn.
            colorBoxes.add(new int[]{bx, cy, 9, 9, i});
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        class_1799 h = held();
        // Composed once per frame; the preview and its signature line both use it.
        String composed = compose(draftLines);
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Platzhalter in den Signaturzeilen
        for (class_342 b : lineBoxes) {
            // Placeholders are only drawn in empty boxes that do not have focus.
            if (b.method_1882().isEmpty() && !b.method_25370()) {
                g.method_51433(field_22793, "…", b.method_46426() + 4, b.method_46427() + 3, Theme.FAINT, false);
            }
        }
        if (nameBox.method_1882().isEmpty() && !nameBox.method_25370()) {
            g.method_51433(field_22793, I18n.t("z. B. &6&lDrachenklinge"), nameBox.method_46426() + 4,
                    nameBox.method_46427() + 4, Theme.FAINT, false);
        }

        // Vorschau – so, wie das Item im Inventar ungefähr aussieht
        int px = prevX, pw = cl() + cw() - px;
        g.method_51433(field_22793, I18n.t("VORSCHAU"), px, ct() + 14, Theme.ACCENT_SOFT, false);
        List<class_2561> preview = new ArrayList<>();
        // A blank name falls back to the held item's name converted to codes, or to a generic
        // label when nothing is held.
        String nm = draftName.isBlank() ? (h.method_7960() ? I18n.t("Itemname") : legacy(h.method_7964())) : draftName;
        // Replacing & with § lets the text renderer show the codes as colours.
        preview.add(class_2561.method_43470(nm.replace('&', '§')));
        // serverLines teilt wie der Server auf, so zeigt die Vorschau
        // dieselben Zeilen wie das Item.
        for (String l : serverLines(composed)) {
            // Zeilen ohne sichtbares Zeichen bleiben Leerraum
            String vis = plain(l);
            // Rows made only of padding show as empty lines, as they do on the item.
            if (vis.replace("§f", "").isBlank()) {
                preview.add(class_2561.method_43473());
                continue;
            }
            preview.add(class_2561.method_43470(l.replace('&', '§')));
        }
        // Wie im echten Item: Signaturzeile mit Spielername und Datum.
        if (!plain(composed).isBlank() && field_22787.field_1724 != null) {
            preview.add(class_2561.method_43470("§7Signiert von "
                    + field_22787.field_1724.method_5477().getString()
                    + " am " + LocalDate.now().format(
                    DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
        }
        // Box height grows by 10 px per preview row plus 8 px padding.
        int ph = 8 + preview.size() * 10;
        int py = ct() + 26;
        g.method_25294(px, py, px + pw, py + ph, 0xF0100010);
        g.method_73198(px, py, pw, ph, 0xFF5000FF);
        int ty = py + 4;
        for (class_2561 c : preview) {
            // A row wider than the box is cut to pw−8 px; only rows that fit keep their original
            // component.
            g.method_51439(field_22793, field_22793.method_27523(c.getString(), pw - 8).equals(c.getString())
                    ? c : class_2561.method_43470(field_22793.method_27523(c.getString(), pw - 8)), px + 4, ty, 0xFFFFFFFF, true);
            ty += 10;
        }

        // Gespeicherte Vorlagen und die zuletzt benutzten Befehle
        savedBoxes.clear();
        int sy = py + ph + 10;
        // Rows are 15 px apart. Example: 150 px free gives room 10; with 4 recent entries,
        // templates get max(5, 6) = 6 rows, never fewer than 1.
        int room = (cb() - 12 - sy - 24) / 15;
        // Vorlagen und Verlauf teilen sich den Raum – sonst verdrängen
        // die Vorlagen "Zuletzt benutzt" vom Bildschirmrand.
        int maxSaved = Math.max(1, Math.min(saved.size(),
                Math.max(room / 2, room - recentCount())));
        g.method_51433(field_22793, I18n.t("DEINE VORLAGEN"), px, sy, Theme.ACCENT_SOFT, false);
        // The clear-all label for templates carries action 6.
        if (!saved.isEmpty()) clearAllLabel(g, px, pw, sy, mouseX, mouseY, 6);
        sy += 11;
        if (saved.isEmpty()) g.method_51433(field_22793, I18n.t("Noch keine – „Als Vorlage speichern“."), px, sy, Theme.FAINT, false);
        sy += saved.isEmpty() ? 12 : 0;
        for (int i = 0; i < saved.size() && i < maxSaved; i++) {
            Design d = saved.get(i);
            String label = !plain(d.name).isBlank() ? d.name
                    : d.lines.stream().filter(t -> !t.isBlank()).findFirst().orElse(I18n.t("(leer)"));
            // Type 0 rows map to action 0 (load) and action 1 (delete).
            sy = listRow(g, px, sy, pw, label, mouseX, mouseY, 0, i, true);
        }
        sy += 3;
        g.method_51433(field_22793, I18n.t("ZULETZT BENUTZT"), px, sy, Theme.ACCENT_SOFT, false);
        // The clear-all label for the history carries action 7.
        if (recentCount() > 0) clearAllLabel(g, px, pw, sy, mouseX, mouseY, 7);
        sy += 11;
        if (recentCount() == 0) g.method_51433(field_22793, I18n.t("Wird beim Senden gemerkt."), px, sy, Theme.FAINT, false);
        int idx = 0;
        // Each list stops once the next row would pass cb()−12; the indices restart at 0 per list,
        // so b[4] always indexes the right list.
        for (String n : recent().names) { if (sy + 14 > cb() - 12) break; sy = listRow(g, px, sy, pw, "N  " + n, mouseX, mouseY, 1, idx++, true); }
        idx = 0;
        for (String l : recent().lores) { if (sy + 14 > cb() - 12) break; sy = listRow(g, px, sy, pw, "S  " + l, mouseX, mouseY, 2, idx++, true); }

        // Hinweis- und Erfolgszeile
        String foot = status.isEmpty() ? I18n.t("Enter = nächste Zeile · Farbcodes mit & · Grundfarbe gilt für Zeilen ohne eigenen Code") : status;
        // Shows the hint while no status is set; the text is cut to the content width.
        g.method_51433(field_22793, field_22793.method_27523(foot, cw()), cl(), cb() - 8,
                status.isEmpty() ? Theme.FAINT : statusColor, false);
    }

    /**
     * Sum of both history lists, used for the empty hint, the clear-all label and the space split.
     */
    private int recentCount() {
        return recent().names.size() + recent().lores.size();
    }

    /** "Alle löschen" je Liste – zweimal klicken, damit nichts aus Versehen geht. */
    private int clearArmed = -1;

    /**
     * The label switches to a confirmation text and turns red when armed or hovered; its rectangle
     * uses row −1 with the given action.
     */
    private void clearAllLabel(class_332 g, int px, int pw, int sy, int mouseX, int mouseY, int action) {
        String t = clearArmed == action ? I18n.t("Wirklich alle löschen?") : I18n.t("Alle löschen");
        int w = field_22793.method_1727(t);
        int x = px + pw - w;
        boolean hover = mouseX >= x && mouseX < px + pw && mouseY >= sy - 1 && mouseY < sy + 10;
        g.method_51433(field_22793, t, x, sy, clearArmed == action || hover ? Theme.RED : Theme.MUTED, false);
        savedBoxes.add(new int[]{x, sy - 1, w, 11, -1, action});
    }

    /** type: 0 = eigene Vorlage, 1 = zuletzt benutzter Name, 2 = zuletzt benutzte Lore */
    private int listRow(class_332 g, int px, int sy, int pw, String label, int mouseX, int mouseY, int type, int i, boolean deletable) {
        // Draws one 13 px row and returns the y for the next row, 15 px further down.
        boolean hover = mouseX >= px && mouseX < px + pw && mouseY >= sy && mouseY < sy + 13;
        Theme.box(g, px, sy, pw, 13, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
        // Farbcodes sollen in der Liste farbig erscheinen, nicht als Text
        String shown = field_22793.method_27523(label.replace('&', '§'), pw - (deletable ? 20 : 8));
        // When deletable, 20 px are reserved so the text does not run under the ✕.
        g.method_51439(field_22793, class_2561.method_43470(shown), px + 3, sy + 3, Theme.TEXT, false);
        if (deletable) {
            // Aktionen: 0 Vorlage laden, 1 Vorlage löschen,
            // 2/3 Name/Signatur übernehmen, 4/5 Name/Signatur löschen.
            int xx = px + pw - 11;
            g.method_51433(field_22793, "✕", xx, sy + 3, hover && mouseX >= xx ? Theme.RED : Theme.FAINT, false);
            // Main area action: type 0 gives 0 (load), type 1 gives 2 (take name), type 2 gives 3
            // (take lore).
            savedBoxes.add(new int[]{px, sy, pw - 13, 13, i, type == 0 ? 0 : 1 + type});
            // ✕ area action: type 0 gives 1, type 1 gives 4, type 2 gives 5; it starts just right
            // of the main area, so the two never overlap.
            savedBoxes.add(new int[]{xx - 1, sy, 12, 13, i, type == 0 ? 1 : 3 + type});
        } else {
            savedBoxes.add(new int[]{px, sy, pw, 13, i, 1 + type});
        }
        return sy + 15;
    }

    // --- Klicks -------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only left clicks reach the swatches and lists; other buttons go straight on to the
        // disarm check and super.
        if (event.method_74245() == 0) {
            for (int[] b : colorBoxes) {
                if (hit(b, event)) {
                    // Swatch 16 clears the base colour; the config is saved at once.
                    DropHiderConfig.signColor = b[4] == COLORS.length() ? "" : "&" + COLORS.charAt(b[4]);
                    DropHiderConfig.save();
                    return true;
                }
            }
            for (int[] b : savedBoxes) {
                if (!hit(b, event)) continue;
                // The first click on a clear-all label only arms it; a second click on the same
                // label clears and writes the file.
                if (b[5] == 6 || b[5] == 7) {
                    if (clearArmed != b[5]) { clearArmed = b[5]; return true; }
                    clearArmed = -1;
                    if (b[5] == 6) { saved.clear(); storeSaved(); }
                    else { recent().names.clear(); recent().lores.clear(); storeRecent(); }
                    setStatus(I18n.t("Alles gelöscht."), Theme.GREEN);
                    return true;
                }
                // Any other list click disarms a pending clear-all.
                clearArmed = -1;
                if (b[5] == 4 || b[5] == 5) {
                    (b[5] == 4 ? recent().names : recent().lores).remove(b[4]);
                    storeRecent();
                    setStatus(I18n.t("Gelöscht."), Theme.GREEN);
                    return true;
                }
                if (b[5] == 2) {
                    // method_41843 follows so the name box is filled again from the changed draft.
                    draftName = recent().names.get(b[4]);
                    method_41843();
                    setStatus(I18n.t("Name übernommen."), Theme.GREEN);
                    return true;
                }
                if (b[5] == 3) {
                    // &-Text zurück in die Zeilen, ohne Auffüllung und Grundfarbe
                    List<String> lines = userLines(recent().lores.get(b[4]));
                    // Fields beyond the returned lines are emptied; lines after the eighth are
                    // dropped.
                    for (int i = 0; i < LINES; i++) draftLines.set(i, i < lines.size() ? lines.get(i) : "");
                    method_41843();
                    setStatus(I18n.t("Signatur in die Zeilen übernommen."), Theme.GREEN);
                    return true;
                }
                // Deleting a template needs no confirmation and sets no status.
                if (b[5] == 1) {
                    saved.remove(b[4]);
                    storeSaved();
                    return true;
                }
                // The only action left is 0: load the name, the fields and the base colour from
                // the template.
                Design d = saved.get(b[4]);
                draftName = d.name;
                for (int i = 0; i < LINES; i++) draftLines.set(i, i < d.lines.size() ? d.lines.get(i) : "");
                // A template without a colour clears the base colour; unlike the swatches, this
                // does not save the config.
                DropHiderConfig.signColor = d.color == null ? "" : d.color;
                method_41843();
                setStatus(I18n.t("Vorlage geladen."), Theme.GREEN);
                return true;
            }
        }
        // Reached only when no swatch or list rectangle took the click; a click anywhere else
        // disarms the sign button and resets its label.
        if (signArmed && !signButton.method_25405(event.comp_4798(), event.comp_4799())) {
            signArmed = false;
            signButton.method_25355(class_2561.method_43470(I18n.t("Signieren (/sign)")));
        }
        return super.method_25402(event, doubleClick);
    }

    /**
     * Half-open test: the right and bottom edges are outside.
     */
    private static boolean hit(int[] b, class_11909 e) {
        return e.comp_4798() >= b[0] && e.comp_4798() < b[0] + b[2]
                && e.comp_4799() >= b[1] && e.comp_4799() < b[1] + b[3];
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Moves focus from a focused line box to the next one; the last box, the name box and
        // other keys fall through to super.
        if (event.comp_4795() == 257 || event.comp_4795() == 335) {
            // Enter springt in die nächste Zeile
            for (int i = 0; i < lineBoxes.size() - 1; i++) {
                if (lineBoxes.get(i).method_25370()) {
                    method_25395(lineBoxes.get(i + 1));
                    return true;
                }
            }
        }
        return super.method_25404(event);
    }
}
