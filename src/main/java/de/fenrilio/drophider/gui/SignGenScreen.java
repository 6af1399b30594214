/*
 * Provides a tab for composing four-line sign texts, keeping a draft, a list of saved texts and
 * one active text that a key press inserts into an empty sign being edited. The draft lives in a
 * static list, so it outlasts any single screen instance. The saved and active texts live in a
 * lazily loaded Store, which is written as pretty-printed JSON under the config directory after
 * each change. The static onSignKey and swallowChar hooks work as a pair: a consumed key press
 * sets a flag that the next character event reads and clears. Each render pass records clickable
 * rectangles in rows, and the mouse handler hit-tests clicks against that list.
 */
package de.fenrilio.drophider.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.mixin.SignEditAccess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_7743;
import org.lwjgl.glfw.GLFW;

public class SignGenScreen extends DropHiderTabScreen {
    private static final int LINES = 4;
    /**
     * Caps each sign line. four() cuts lines to this length, the text boxes refuse longer input,
     * and the character counter turns red once a line reaches it.
     */
    private static final int LINE_MAX = 29;
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("sign-texts.json");
    /**
     * Gson escapes characters such as & by default; disabling that keeps the &-colour codes
     * readable in the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Shape of the JSON file: active is the text the paste key inserts, and saved is kept
     * newest-first with at most 30 entries by save().
     */
    private static final class Store {
        List<String> active = new ArrayList<>();
        List<List<String>> saved = new ArrayList<>();
    }

    /**
     * Null until the first store() call; being static, it is shared by every instance of this
     * screen.
     */
    private static Store store;
    /**
     * Always holds exactly four entries, because later code only calls set() on it and never adds
     * or removes.
     */
    private static final List<String> draft = new ArrayList<>(List.of("", "", "", ""));
    public static class_304 pasteKey;
    private static boolean swallowChar;

    private final List<class_342> boxes = new ArrayList<>();
    /**
     * Each entry is {x, y, width, height, saved index, action}, with action 0 load, 1 copy, 2
     * delete, 3 clear all; the clear-all entry uses index -1.
     */
    private final List<int[]> rows = new ArrayList<>();
    private int formW;
    private int prevX;
    private String status = "";
    /**
     * The first click on the clear-all label only arms it, and a second click deletes. Any other
     * left click disarms it.
     */
    private boolean clearArmed;
    private int statusColor = Theme.GREEN;

    public SignGenScreen(class_437 parent) {
        super(parent, Category.SIGNGEN);
    }

    /**
     * Loads on first use. A missing file, unreadable JSON or a null parse result falls back to an
     * empty Store, and lists absent from the JSON are replaced with empty ones so callers never
     * see null.
     */
    private static Store store() {
        if (store == null) {
            try {
                if (Files.exists(FILE)) store = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), Store.class);
            } catch (Exception ignored) {}
            if (store == null) store = new Store();
            if (store.active == null) store.active = new ArrayList<>();
            if (store.saved == null) store.saved = new ArrayList<>();
        }
        return store;
    }

    /**
     * Creates the config subfolder if needed and returns false on any exception. Only save()
     * reports a failure; the other callers ignore the result.
     */
    private static boolean persist() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(store()), StandardCharsets.UTF_8);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Normalises any list to exactly four lines: a null list, missing entries or null entries
     * become "", and longer lines keep their first 29 characters. For example, ["abc"] becomes
     * ["abc", "", "", ""].
     */
    private static List<String> four(List<String> in) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < LINES; i++) {
            String l = in != null && i < in.size() && in.get(i) != null ? in.get(i) : "";
            out.add(l.length() > LINE_MAX ? l.substring(0, LINE_MAX) : l);
        }
        return out;
    }

    /**
     * Treats whitespace-only lines as empty; an empty list also counts as blank.
     */
    private static boolean blank(List<String> l) {
        return l.stream().allMatch(s -> s == null || s.isBlank());
    }

    // --- key hooks (wired from the mixins) ---

    public static void register(class_304.class_11900 category) {
        // The default key is C, which copy() and the render code also assume when the binding is
        // not registered yet.
        pasteKey = KeyBindingHelper.registerKeyBinding(new class_304("key.multimod.sign_paste",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, category));
    }

    /** Fires the paste on the pasteKey press while a sign-edit screen is open. */
    public static boolean onSignKey(class_7743 screen, class_11908 input) {
        // Returning false leaves the key to normal handling when the key does not match, the mod
        // is disabled, or no text has been copied yet.
        if (pasteKey == null || !pasteKey.method_1417(input) || !DropHiderConfig.modEnabled) return false;
        List<String> text = four(store().active);
        if (blank(text)) return false;
        // The lines are written straight into the array returned by the mixin accessor.
        String[] msg = ((SignEditAccess) screen).multimod$messages();
        // Only fill a fully empty sign.
        for (String m : msg) if (m != null && !m.isEmpty()) return false;
        // Bounded by both lengths, so a message array shorter than four lines cannot overflow.
        for (int i = 0; i < msg.length && i < LINES; i++) msg[i] = text.get(i);
        // The key press is consumed here, but its typed character arrives as a separate event that
        // swallowChar() must drop.
        swallowChar = true;
        return true;
    }

    /** Eats the character for a key consumed in onSignKey so it is not typed into the sign. */
    public static boolean swallowChar() {
        // One-shot read: clearing the flag makes sure only the single character that follows is
        // eaten.
        boolean s = swallowChar;
        swallowChar = false;
        return s;
    }

    @Override
    protected void method_25426() {
        addTabs();
        // The form takes half the content width, capped at 240, and the preview column starts 18
        // px to its right. With cw() = 400, formW = 200 and prevX = cl() + 218.
        formW = Math.min(240, cw() * 50 / 100);
        prevX = cl() + formW + 18;

        // Init can run more than once, and clearing keeps boxes in step with the widgets just
        // created for render and Enter handling.
        boxes.clear();
        int x = cl(), y = ct() + 14;
        for (int i = 0; i < LINES; i++) {
            // The box starts 14 px in to leave room for the line number and ends 34 px short to
            // leave room for the right-aligned counter.
            final class_342 box = method_37063(new class_342(this.field_22793, x + 14, y, formW - 14 - 34, 16, class_2561.method_43470(I18n.t("Zeile ") + (i + 1))));
            box.method_1880(LINE_MAX);
            box.method_1852(draft.get(i));
            final int idx = i;
            // Each keystroke is mirrored into the static draft, which is what the preview, the
            // buttons and a later reopen read.
            box.method_1863(s -> draft.set(idx, s));
            boxes.add(box);
            y += 20;
        }
        y += 4;
        // Three buttons with 4 px gaps; the last one takes the remaining width so rounding leaves
        // no hole. formW 201 gives bw 64 and a last width of 201 - 136 = 65.
        int bw = (formW - 8) / 3;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Speichern")), b -> save()).bounds(x, y, bw, 16).build());
        // Passes a copy, so later edits to draft cannot change the list handed to copy().
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Kopieren")), b -> copy(new ArrayList<>(draft))).bounds(x + bw + 4, y, bw, 16).build());
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Leeren")), () -> {
            // The text boxes read draft only when created in method_25426, which is why
            // method_41843 is called after the draft is cleared.
            for (int i = 0; i < LINES; i++) draft.set(i, "");
            method_41843();
        }).bounds(x + 2 * (bw + 4), y, formW - 2 * (bw + 4), 16).build());
    }

    /**
     * Rejects a blank draft and removes any entry equal to it after normalising, then inserts it
     * at the front and drops the oldest beyond 30. Saving text that sits at index 5 moves it to
     * index 0 instead of duplicating it.
     */
    private void save() {
        if (blank(draft)) { setStatus(I18n.t("Nichts zu speichern."), Theme.RED); return; }
        List<String> l = four(draft);
        store().saved.removeIf(s -> four(s).equals(l));
        store().saved.add(0, l);
        while (store().saved.size() > 30) store().saved.remove(store().saved.size() - 1);
        boolean ok = persist();
        setStatus(ok ? I18n.t("Gespeichert.") : I18n.t("Speichern fehlgeschlagen"), ok ? Theme.GREEN : Theme.RED);
    }

    /**
     * Replaces the active text and names the current key label in the status, falling back to "C"
     * when no binding exists.
     */
    private void copy(List<String> lines) {
        if (blank(lines)) { setStatus(I18n.t("Erst Text eingeben."), Theme.RED); return; }
        store().active = four(lines);
        persist();
        String key = pasteKey == null ? "C" : pasteKey.method_16007().getString();
        setStatus(I18n.t("Kopiert – beim Beschreiben eines leeren Schilds ") + key + I18n.t(" drücken."), Theme.GREEN);
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        int x = cl();
        g.method_51433(this.field_22793, I18n.t("SCHILDTEXT (4 Zeilen)"), x, ct() + 1, Theme.ACCENT_SOFT, false);
        for (int i = 0; i < boxes.size(); i++) {
            class_342 b = boxes.get(i);
            g.method_51433(this.field_22793, String.valueOf(i + 1), x, b.method_46427() + 4, Theme.FAINT, false);
            // Right-aligned to the form edge and shown in red at 29/29.
            String c = draft.get(i).length() + "/" + LINE_MAX;
            g.method_51433(this.field_22793, c, x + formW - this.field_22793.method_1727(c), b.method_46427() + 4,
                    draft.get(i).length() >= LINE_MAX ? Theme.RED : Theme.FAINT, false);
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The widgets and cards are drawn first; the preview and list below are painted on top of
        // them.
        super.method_25394(g, mouseX, mouseY, partialTick);

        // --- preview card (top right) ---
        int px = prevX, pw = cl() + cw() - px;
        g.method_51433(this.field_22793, I18n.t("VORSCHAU"), px, ct() + 1, Theme.ACCENT_SOFT, false);
        int sw = Math.min(pw, 120), sh = 54, sx = px, sy = ct() + 14;
        g.method_25294(sx, sy, sx + sw, sy + sh, 0xFF9C7A4A);
        g.method_73198(sx, sy, sw, sh, 0xFF5E4426);
        for (int i = 0; i < LINES; i++) {
            // Swapping & for the § formatting prefix makes typed colour codes show up in the
            // preview.
            class_2561 c = class_2561.method_43470(draft.get(i).replace('&', '§'));
            int w = this.field_22793.method_27525(c);
            g.method_51439(this.field_22793, c, sx + (sw - w) / 2, sy + 6 + i * 11, 0xFF000000, false);
        }

        // --- clipboard card: what the paste key will insert ---
        int y = sy + sh + 8;
        List<String> act = four(store().active);
        String key = pasteKey == null ? "C" : pasteKey.method_16007().getString();
        g.method_51433(this.field_22793, I18n.t("KOPIERT (Taste ") + key + ")", px, y, Theme.ACCENT_SOFT, false);
        y += 11;
        String actLabel = blank(act) ? I18n.t("Noch nichts kopiert.") : String.join(" | ", act);
        // The joined active lines are cut to the column width so the card cannot spill past the
        // right edge.
        g.method_51439(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(actLabel.replace('&', '§'), pw)), px, y, blank(act) ? Theme.FAINT : Theme.TEXT, false);
        y += 14;

        // --- saved card ---
        rows.clear();
        // rows is rebuilt on every frame, so a click is always tested against the layout drawn
        // last.
        g.method_51433(this.field_22793, I18n.t("GESPEICHERT"), px, y, Theme.ACCENT_SOFT, false);
        List<List<String>> saved = store().saved;
        if (!saved.isEmpty()) {
            String all = clearArmed ? I18n.t("Wirklich alle löschen?") : I18n.t("Alle löschen");
            int aw = this.field_22793.method_1727(all);
            int ax = px + pw - aw;
            boolean ah = mouseX >= ax && mouseX < px + pw && mouseY >= y - 1 && mouseY < y + 10;
            g.method_51433(this.field_22793, all, ax, y, (clearArmed || ah) ? Theme.RED : Theme.MUTED, false);
            // Action 3 marks the clear-all label; its hit box starts 1 px above the text, matching
            // the hover test.
            rows.add(new int[]{ax, y - 1, aw, 11, -1, 3});
        }
        y += 12;
        if (saved.isEmpty()) g.method_51433(this.field_22793, I18n.t("Noch nichts – „Speichern“."), px, y, Theme.FAINT, false);

        String[] acts = {I18n.t("Laden"), I18n.t("Kopieren"), I18n.t("Löschen")};
        int actsW = 0;
        // Each action label gets its text width plus 8 px, and that total is reserved at the right
        // of every row.
        for (String t : acts) actsW += this.field_22793.method_1727(t) + 8;
        // Rows stop once the next one would reach cb() - 14, which keeps the footer free; entries
        // that are not drawn get no hit area.
        for (int i = 0; i < saved.size() && y + 13 <= cb() - 14; i++, y += 15) {
            List<String> s = four(saved.get(i));
            boolean hover = mouseX >= px && mouseX < px + pw && mouseY >= y && mouseY < y + 13;
            Theme.box(g, px, y, pw, 13, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            int bx = px + pw - actsW;
            // The preview text is limited to the space left of the action labels, minus a 6 px
            // margin.
            String label = this.field_22793.method_27523(String.join(" | ", s).replace('&', '§'), bx - px - 6);
            g.method_51439(this.field_22793, class_2561.method_43470(label), px + 3, y + 3, Theme.TEXT, false);
            for (int k = 0; k < acts.length; k++) {
                int w = this.field_22793.method_1727(acts[k]);
                boolean on = hover && mouseX >= bx - 3 && mouseX < bx + w + 5;
                g.method_51433(this.field_22793, acts[k], bx, y + 3, on ? (k == 2 ? Theme.RED : Theme.ACCENT) : (k == 2 ? Theme.FAINT : Theme.MUTED), false);
                // The hit box reaches 3 px left and 5 px right of the label, the same span the
                // hover test uses.
                rows.add(new int[]{bx - 3, y, w + 8, 13, i, k});
                bx += w + 8;
            }
        }

        // A status message replaces the hint until the next status change; the status is never
        // cleared back to empty.
        String foot = status.isEmpty() ? I18n.t("Farbcodes mit & · „Kopieren“ legt den Text auf die Taste ") + key + I18n.t(" (nur bei leeren Schildern)") : status;
        g.method_51433(this.field_22793, this.field_22793.method_27523(foot, cw()), cl(), cb() - 8, status.isEmpty() ? Theme.FAINT : statusColor, false);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only button 0 is handled here; other buttons go straight to the base class.
        if (event.method_74245() == 0) {
            for (int[] r : rows) {
                if (event.comp_4798() < r[0] || event.comp_4798() >= r[0] + r[2] || event.comp_4799() < r[1] || event.comp_4799() >= r[1] + r[3]) continue;
                if (r[5] == 3) {
                    if (!clearArmed) { clearArmed = true; return true; }
                    clearArmed = false;
                    store().saved.clear();
                    persist();
                    setStatus(I18n.t("Alle gespeicherten Schildtexte gelöscht."), Theme.GREEN);
                    return true;
                }
                clearArmed = false;
                // The entry is read before any removal, because the index becomes invalid once the
                // delete branch runs.
                List<String> s = four(store().saved.get(r[4]));
                if (r[5] == 2) {
                    // The int cast selects remove(int index) rather than remove(Object).
                    store().saved.remove((int) r[4]);
                    persist();
                    setStatus(I18n.t("Gelöscht."), Theme.GREEN);
                } else if (r[5] == 1) {
                    copy(s);
                } else {
                    for (int i = 0; i < LINES; i++) draft.set(i, s.get(i));
                    // The draft is overwritten first because the rebuilt text boxes take their
                    // text from it.
                    method_41843();
                    setStatus(I18n.t("Geladen."), Theme.GREEN);
                }
                return true;
            }
            // A left click that hits no row also disarms clear-all.
            clearArmed = false;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Enter moves focus from a line box to the next one. On the last box, or with no box
        // focused, the key falls through to the base class.
        if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            for (int i = 0; i < boxes.size() - 1; i++) {
                if (boxes.get(i).method_25370()) {
                    method_25395(boxes.get(i + 1));
                    return true;
                }
            }
        }
        return super.method_25404(event);
    }
}
