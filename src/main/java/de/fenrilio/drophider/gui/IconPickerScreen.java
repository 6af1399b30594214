/*
 * Shows a searchable grid of every item in the item registry except class_1802.field_8162, and
 * lets the user pick one item (single mode) or several (multi mode). The chosen id or ids go to a
 * callback, and the screen then returns to the parent. all() builds the item list once into a
 * static cache, and each entry carries a search string made from its registry path, its display
 * name and German names read from a bundled JSON. filter() narrows that list into shown each time
 * the search text changes. method_25426 computes the grid origin, cols and rows, and at(),
 * maxScroll(), rendering and click handling all depend on those values.
 */
package de.fenrilio.drophider.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

import org.joml.Matrix3x2fStack;

/** Item-Picker: durchsuchbares Gitter ALLER Items; klicken wählt (Doppelklick speichert gleich). */
public class IconPickerScreen extends class_437 {

    /**
     * Screen that method_25419 reopens on every close path, including after a save.
     */
    private final class_437 parent;
    /**
     * Receives the chosen id, or an empty string from the Automatisch button. In multi mode it is
     * a no-op and onSaveMulti is used instead.
     */
    private final Consumer<String> onSave;
    /** Mehrfachauswahl-Modus: Klicks toggeln, mehrere möglich. */
    private Consumer<List<String>> onSaveMulti;
    /**
     * Insertion order is kept, so the saved list follows click order.
     */
    private final LinkedHashSet<Entry> picked = new LinkedHashSet<>();
    /**
     * Decides whether the Automatisch button is added. It also moves the save button's left edge
     * to x0 + 96 instead of x0 + 10.
     */
    private final boolean allowAuto;

    /**
     * id is the bare path for minecraft: items and the full namespaced id for other namespaces.
     * search is the precomputed lowercase index that filter matches against.
     */
    private record Entry(class_1792 item, class_1799 stack, String id, String search) {}
    /**
     * Static cache filled lazily by all() on first use and reused by every later picker instance.
     */
    private static List<Entry> ALL;

    private class_342 search;
    /**
     * The single-mode choice, which also drives the enlarged highlight and the initial scroll.
     * Clicks in multi mode never set it.
     */
    private Entry selected;

    /**
     * Card bounds, recomputed from the screen size on each method_25426.
     */
    private int x0, y0, w, h;
    /**
     * Cell pitch in pixels. A 16 px icon drawn at +3 leaves a 3 px margin on each side.
     */
    private static final int CELL = 22;
    private int gridX, gridY;
    private int cols, rows;
    /**
     * Index of the first visible row, not a pixel offset.
     */
    private int scroll;
    /**
     * Filtered subset of all() in registry order. A grid cell maps to index (scroll + row) * cols
     * + col here.
     */
    private final List<Entry> shown = new ArrayList<>();
    private class_4185 save;
    /** Grüne Farben des Speichern-Knopfs. */
    private static final int SAVE_GREEN = 0xff2fa84f;
    private static final int SAVE_GREEN_HOVER = 0xff3bc25e;
    private static final int SAVE_EDGE = 0xff7cf0a0;
    /**
     * Time of the last selection change, which starts the 120 ms grow-in of the highlight.
     */
    private long selectedAt;

    /** Mehrfachauswahl: eine Beschreibung rein, gewählte Item-IDs raus. */
    public static IconPickerScreen multi(class_437 parent, String title, Consumer<List<String>> onSave) {
        // An empty current id means nothing is preselected, and allowAuto false hides the
        // Automatisch button. onSaveMulti is set before method_25426 runs, and updateSave and the
        // save handler both check it.
        IconPickerScreen s = new IconPickerScreen(parent, "", id -> {} , title, false);
        s.onSaveMulti = onSave;
        return s;
    }

    public IconPickerScreen(class_437 parent, String current, Consumer<String> onSave) {
        // Single mode with the Automatisch option enabled.
        this(parent, current, onSave, I18n.t("Icon wählen"), true);
    }

    public IconPickerScreen(class_437 parent, String current, Consumer<String> onSave,
                            String title, boolean allowAuto) {
        super(class_2561.method_43470(title));
        this.allowAuto = allowAuto;
        this.parent = parent;
        this.onSave = onSave;
        // A blank id leaves nothing selected. An id without a namespace gets minecraft: prefixed,
        // which matches the short form Entry.id stores for vanilla items: "diamond" becomes
        // minecraft:diamond.
        if (current != null && !current.isBlank()) {
            class_2960 id = class_2960.method_12829(current.contains(":") ? current : "minecraft:" + current);
            // The null check covers a string that fails to parse. The registry check runs before
            // the item is fetched.
            if (id != null && class_7923.field_41178.method_10250(id)) {
                class_1792 it = class_7923.field_41178.method_63535(id);
                // Scans the whole cached list, which also builds the cache the first time a picker
                // with a current id opens.
                for (Entry e : all()) if (e.item() == it) selected = e;
            }
        }
    }

    /** Umlaute ersetzen (ä→ae usw.) und alles außer a-z0-9 entfernen. */
    private static String norm(String s) {
        // Example: "Grüne Wolle" becomes "gruenewolle", so queries with or without umlauts, spaces
        // or punctuation hit the same index text.
        return s.toLowerCase(Locale.ROOT).replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss").replaceAll("[^a-z0-9]", "");
    }

    /**
     * Returns the shared cached list, so callers must not modify it.
     */
    private static List<Entry> all() {
        if (ALL != null) return ALL;
        // alle deutschen Namen als Suchbegriff mitgeben
        Map<class_1792, StringBuilder> de = new HashMap<>();
        // If the resource is missing, in is null and no German names are added. Any exception is
        // swallowed, which can leave de partly filled, and the item list is still built.
        try (InputStream in = IconPickerScreen.class.getResourceAsStream("/assets/drophider/de_names.json")) {
            if (in != null) {
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    // substring(2) drops the kind letter and the colon that follows it.
                    String v = e.getValue().getAsString();           // i:id | b:block | e:type
                    class_2960 id = class_2960.method_60656(v.substring(2));
                    // A block entry resolves to that block's item. Any kind other than b or i is
                    // looked up as its path plus _spawn_egg, so e:zombie resolves to
                    // zombie_spawn_egg.
                    class_1792 it = switch (v.charAt(0)) {
                        case 'b' -> class_7923.field_41175.method_63535(id).method_8389();
                        case 'i' -> class_7923.field_41178.method_63535(id);
                        default -> class_7923.field_41178.method_63535(class_2960.method_60656(id.method_12832() + "_spawn_egg"));
                    };
                    // Unresolved ids and class_1802.field_8162 contribute no search names.
                    if (it == null || it == class_1802.field_8162) continue;
                    // Several German names for the same item are appended space-separated, each
                    // one normalized.
                    de.computeIfAbsent(it, k -> new StringBuilder()).append(' ').append(norm(e.getKey()));
                }
            }
        } catch (Exception ignored) {}

        List<Entry> out = new ArrayList<>();
        // Iteration order of the registry becomes the grid order.
        for (class_1792 it : class_7923.field_41178) {
            if (it == class_1802.field_8162) continue;
            class_1799 st = new class_1799(it);
            String id = class_7923.field_41178.method_10221(it).toString();
            String path = class_7923.field_41178.method_10221(it).method_12832();
            // toleranter Such-Index: Englisch, deutsch (mehrere Schreibweisen), fremde Mods
            String s = norm(path) + " " + path.replace('_', ' ') + " "
                    + norm(st.method_7964().getString()) + " " + st.method_7964().getString().toLowerCase(Locale.ROOT)
                    + (de.containsKey(it) ? de.get(it).toString() : "");
            // Vanilla items store only the path, which the constructor turns back into a full id
            // by prefixing minecraft:.
            out.add(new Entry(it, st, id.startsWith("minecraft:") ? path : id, s));
        }
        ALL = out;
        return out;
    }

    private void filter(String q) {
        shown.clear();
        // Two forms are matched. The raw lowercased text hits the spaced path and name parts of
        // the index, and the normalized form hits the squeezed parts. An all-punctuation query
        // leaves n empty, and the n form is then skipped because contains("") would match every
        // entry.
        String raw = q.trim().toLowerCase(Locale.ROOT);
        String n = norm(q);
        for (Entry e : all()) {
            if (raw.isEmpty() || e.search().contains(raw) || (!n.isEmpty() && e.search().contains(n))) shown.add(e);
        }
        // Any new query jumps back to the top row.
        scroll = 0;
    }

    @Override
    protected void method_25426() {
        // The card is at most 380×300 and keeps at least 15 px free left and right and 10 px above
        // and below.
        w = Math.min(field_22789 - 30, 380);
        h = Math.min(field_22790 - 20, 300);
        x0 = (field_22789 - w) / 2;
        y0 = (field_22790 - h) / 2;

        // Carries the typed text into the new search field when the screen is initialized again.
        String old = search == null ? "" : search.method_1882();
        search = new class_342(field_22793, x0 + 10, y0 + 26, w - 20, 18, class_2561.method_43470(I18n.t("Suchen …")));
        search.method_1880(50);
        search.method_47404(class_2561.method_43470(I18n.t("Suchen … (z. B. Diamant, diamond, sword)")).method_54663(Theme.FAINT));
        search.method_1852(old);
        search.method_1863(this::filter);
        method_37063(search);
        method_48265(search);
        // Called explicitly because the text was set before filter was registered as the field's
        // listener.
        filter(old);

        gridX = x0 + 10;
        gridY = y0 + 52;
        // Example: w = 380 gives (380 - 20) / 22 = 16 columns, and h = 300 gives (300 - 96) / 22 =
        // 9 rows. The 96 px covers the header and search field (52) plus the footer (44).
        cols = Math.max(1, (w - 20) / CELL);
        rows = Math.max(1, (h - 52 - 44) / CELL);
        // Centers the grid over the leftover width, replacing the x0 + 10 set above.
        gridX = x0 + (w - cols * CELL) / 2;
        if (selected != null) {
            int i = shown.indexOf(selected);
            // Puts the preselected item near the middle row. Example: index 100 with 16 columns
            // and 9 rows gives row 6, and 6 - 4 gives scroll 2.
            if (i >= 0) scroll = Math.max(0, i / cols - rows / 2);
        }

        // Fußzeile: links "Automatisch", rechts daneben "Speichern"
        int by = y0 + h - 34;
        if (allowAuto) {
            method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Automatisch")), b -> {
                // An empty id means no fixed icon.
                onSave.accept("");
                method_25419();
            }).bounds(x0 + 10, by + 4, 80, 20)
              .tooltip(class_7919.method_47407(class_2561.method_43470(I18n.t("Kein festes Icon – wird aus dem Befehl erraten"))))
              .build());
        }
        // The save button stretches from sx to 10 px before the card's right edge.
        int sx = allowAuto ? x0 + 96 : x0 + 10;
        save = method_37063(new SaveButton(sx, by, x0 + w - 10 - sx, 26,
                class_2561.method_43470(I18n.t("Speichern")), b -> {
            if (onSaveMulti != null) {
                // Nothing is saved while the selection is empty, and the ids are sent in click
                // order.
                if (picked.isEmpty()) return;
                onSaveMulti.accept(picked.stream().map(Entry::id).toList());
                method_25419();
                return;
            }
            if (selected == null) return;
            onSave.accept(selected.id());
            method_25419();
        }));
        // Must run after save is created. It sets the initial enabled state and, in multi mode,
        // the count label.
        updateSave();
    }

    private void updateSave() {
        if (onSaveMulti != null) {                                   // Anzeige mit Anzahl
            // Example: with three items picked, the label is the translated save text followed by
            // " (3)".
            save.field_22763 = !picked.isEmpty();
            save.method_25355(class_2561.method_43470(I18n.t("Speichern") + (picked.isEmpty() ? "" : " (" + picked.size() + ")")));
        } else save.field_22763 = selected != null;
    }

    private int maxScroll() {
        // Total rows, which is the ceiling of shown.size() / cols, minus the visible rows.
        // Example: 150 entries, 16 columns and 9 rows give 10 - 9 = 1.
        return Math.max(0, (shown.size() + cols - 1) / cols - rows);
    }

    /**
     * Maps a mouse position to an entry. It returns null left of or above the grid, beyond cols or
     * rows, or past the end of shown.
     */
    private Entry at(double mx, double my) {
        if (mx < gridX || my < gridY) return null;
        int c = (int) ((mx - gridX) / CELL);
        int r = (int) ((my - gridY) / CELL);
        if (c >= cols || r >= rows) return null;
        int i = (scroll + r) * cols + c;
        return i < shown.size() ? shown.get(i) : null;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        g.method_25294(0, 0, field_22789, field_22790, 0xa0000000);
        Theme.box(g, x0, y0, w, h, Theme.CARD, Theme.CARD_EDGE);
        g.method_51439(field_22793, field_22785, x0 + 10, y0 + 9, Theme.ACCENT, false);
        String count = shown.size() + " " + I18n.t("Items");
        g.method_51433(field_22793, count, x0 + w - 10 - field_22793.method_1727(count), y0 + 9, Theme.FAINT, false);

        Theme.box(g, gridX - 2, gridY - 2, cols * CELL + 4, rows * CELL + 4, Theme.INNER, Theme.CARD_EDGE);
        Entry hover = at(mouseX, mouseY);
        Entry sel = null;
        int sx = 0, sy = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int i = (scroll + r) * cols + c;
                // Leaves only the inner loop. Later rows compute even larger indices and break at
                // once.
                if (i >= shown.size()) break;
                Entry e = shown.get(i);
                int cx = gridX + c * CELL;
                int cy = gridY + r * CELL;
                // The selected cell is skipped here and drawn last, enlarged, so neighboring cells
                // cannot paint over it.
                if (e == selected) { sel = e; sx = cx; sy = cy; continue; }
                if (picked.contains(e))    // ausgewählt (Mehrfach-Modus) → grüne Zelle
                    Theme.box(g, cx + 1, cy + 1, CELL - 2, CELL - 2,
                            0xff1e2a22, e == hover ? 0xffb4ffc8 : 0xff7cf0a0);
                else if (e == hover)
                    Theme.box(g, cx + 1, cy + 1, CELL - 2, CELL - 2, Theme.CARD_HOVER, Theme.ACCENT_SOFT);
                g.method_51427(e.stack(), cx + 3, cy + 3);    // 16×16 Icon mittig in der Zelle
            }
        }
        if (shown.isEmpty())
            g.method_25300(field_22793, I18n.t("Nichts gefunden"), x0 + w / 2, gridY + 20, Theme.MUTED);

        if (sel != null) {
            // Auswahl: deutlich größer (+3px), leuchtet weich und pulsiert sanft
            float t = Math.min(1f, (System.currentTimeMillis() - selectedAt) / 120f); // Auftauchen
            float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 250.0);
            int glowA = (int) (80 + 80 * pulse);
            int grow = Math.round(3 * t);
            // At t = 1, grow is 3, so the box becomes 28 px square and stays centered on the 22 px
            // cell.
            int bx = sx - grow, byy = sy - grow, bs = CELL + 2 * grow;
            // The alpha is shifted into the top byte above the RGB value to form an ARGB color.
            g.method_25294(bx - 2, byy - 2, bx + bs + 2, byy + bs + 2, (glowA << 24) | 0x5ad07a);
            Theme.box(g, bx, byy, bs, bs, 0xff1e2a22, 0xff7cf0a0);
            float s = 1f + 0.35f * t;
            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            // Translating to the cell center (11 is half of CELL) and drawing at -8,-8 scales the
            // 16 px icon about its center, up to 1.35 times.
            pose.translate(sx + 11f, sy + 11f);
            pose.scale(s, s);
            g.method_51427(sel.stack(), -8, -8);
            pose.popMatrix();
        }
        int max = maxScroll();
        if (max > 0) {                                          // schlanke Scrollleiste
            int trackH = rows * CELL;
            // Thumb height is proportional to visible rows over total rows, with a minimum of 12
            // px. Example: 9 rows and max 1 on a 198 px track give 178 px.
            int barH = Math.max(12, trackH * rows / (rows + max));
            // The thumb top moves linearly from gridY at scroll 0 to the track end minus the thumb
            // height at max.
            int barY = gridY + (trackH - barH) * scroll / max;
            int bx = gridX + cols * CELL + 4;
            g.method_25294(bx, gridY, bx + 3, gridY + trackH, Theme.CARD_EDGE);
            g.method_25294(bx, barY, bx + 3, barY + barH, Theme.ACCENT_SOFT);
        }

        // Multi mode shows the pick count, and single mode shows the item name with its id dimmed
        // by the §8 formatting code.
        String info = onSaveMulti != null
                ? (picked.isEmpty() ? I18n.t("Klicke Items an (mehrere möglich)") : picked.size() + I18n.t(" ausgewählt – nochmal klicken entfernt"))
                : (selected == null ? I18n.t("Klicke ein Item an") : selected.stack().method_7964().getString() + "  §8(" + selected.id() + ")");
        g.method_51433(field_22793, info, x0 + 10, y0 + h - 46, selected == null && picked.isEmpty() ? Theme.FAINT : Theme.TEXT, false);
        // Widgets are drawn after the grid, and the item tooltip after them so it stays on top.
        super.method_25394(g, mouseX, mouseY, partialTick);
        if (hover != null) g.method_51446(field_22793, hover.stack(), mouseX, mouseY);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only button 0 on a grid cell is handled here. Everything else goes to super and the
        // widgets.
        if (event.method_74245() == 0) {
            Entry e = at(event.comp_4798(), event.comp_4799());
            if (e != null && onSaveMulti != null) {         // Mehrfachauswahl: toggeln
                // remove returns false when e was not picked, so a single call toggles it.
                if (!picked.remove(e)) picked.add(e);
                updateSave();
                return true;
            }
            if (e != null) {
                // The grow-in animation restarts only when the selection actually changes.
                if (e != selected) selectedAt = System.currentTimeMillis();
                selected = e;
                save.field_22763 = true;
                // Double-click saving applies only in single mode, because multi mode has already
                // returned above.
                if (doubleClick) {
                    onSave.accept(e.id());
                    method_25419();
                }
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves two rows whatever its magnitude, clamped to 0 through
        // maxScroll().
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY) * 2));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Every close path, including save and Automatisch, goes back to the parent screen.
        field_22787.method_1507(parent);
    }

    /**
     * Flat green button whose fill, edge and text dim while it is disabled.
     */
    private static final class SaveButton extends class_4185 {
        SaveButton(int x, int y, int w, int h, class_2561 msg, class_4185.class_4241 press) {
            super(x, y, w, h, msg, press, field_40754);
        }

        @Override
        protected void method_75752(class_332 g, int mx, int my, float pt) {
            // eigenes Zeichnen statt Vanilla-Sprites
            boolean hv = this.field_22763 && this.method_49606();
            // Hover colors apply only while the flag that updateSave sets is true.
            int fill = !this.field_22763 ? 0xff1f2a22 : (hv ? SAVE_GREEN_HOVER : SAVE_GREEN);
            int edge = !this.field_22763 ? 0xff2e3a31 : (hv ? SAVE_EDGE : 0xff4fd879);
            Theme.box(g, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), fill, edge);
            class_327 f = class_310.method_1551().field_1772;
            // Centers the text vertically, assuming a glyph height of 8 px.
            g.method_27534(f, this.method_25369(), this.method_46426() + this.method_25368() / 2,
                    this.method_46427() + (this.method_25364() - 8) / 2, this.field_22763 ? 0xffffffff : 0xff5e6e62);
        }
    }
}
