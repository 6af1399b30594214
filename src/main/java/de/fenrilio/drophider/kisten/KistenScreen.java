/*
 * Builds one window with a chip bar for four views and creates only the open view's widgets;
 * switching views sets a flag, and the next frame initialises the screen again. The lists are not
 * widgets: each frame the render step draws the open view's list and records clickable boxes, and
 * a left click walks those boxes from last to first and runs an action code on the Kisten or Stock
 * data. Switch labels are gathered during init and drawn by hand every frame. One scroll offset is
 * shared by all lists and is clamped while drawing.
 */
package de.fenrilio.drophider.kisten;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * The Kisten menu (key R). Four views:
 *   Suche        remembered stock of this world; a click starts the waypoint to the item
 *   Gebiete      areas (x/z rectangles) to which recording can be limited: two corners from where
 *                the player stands, a name, the list with removal
 *   Feste Plätze the fixed home spots and their items; remove single items or whole spots, undo
 *   Optionen     the Kisten switches, unlocking the "Fester Platz" button, export and backup
 */
public class KistenScreen extends class_437 {

    /**
     * The index is the view number used by init, render and the chip bar: 0 search, 1 areas, 2
     * fixed spots, anything else the options.
     */
    private static final String[] VIEWS = {"Suche", "Gebiete", "Feste Plätze", "Optionen"};
    /**
     * Labels for the kistenTooltip values 0, 1 and 2; the stored value is always taken modulo 3
     * before indexing.
     */
    private static final String[] TOOLTIP = {"Aus", "Mit Shift", "Immer"};
    /**
     * HEAD is the title strip above the chip bar. ROW is the pitch of one list row, whose card is
     * drawn ROW - 1 tall so a one-pixel gap separates the rows.
     */
    private static final int HEAD = 24;
    private static final int ROW = 18;

    private final class_437 parent;
    /** Open view; static so R reopens the last one. */
    private static int view;
    /**
     * Static like view, so the typed search survives reinitialisation and reopening; every init
     * puts it back into the search field.
     */
    private static String query = "";
    /**
     * Window bounds, the first content y below the chip bar, the shared scroll offset, and the
     * list bounds of the last frame, which the click handler uses to skip boxes outside the
     * visible list.
     */
    private int px, py, pw, ph, top, scroll, listTop, listBottom;
    /**
     * Set by the chip bar callback and consumed at the start of the next render.
     */
    private boolean rebuild;
    /**
     * A single message line at the bottom of the window; it is cleared when the view changes or a
     * corner is set.
     */
    private String status = "";
    /**
     * Only the field of the open view is non-null, because init sets both to null first.
     */
    private class_342 search, areaName;
    /** Switch labels: {text, x, y, max width}. */
    private final List<Object[]> labels = new ArrayList<>();
    /** Clickable list parts of the last frame: {x, y, w, h, action, index, sub}. */
    private final List<int[]> hits = new ArrayList<>();
    // search cache: rebuilt when the stock map or the query changes
    private Map<String, Stock.Sort> lastMap;
    /**
     * The query the cached list was built for; found holds the filtered, sorted result that click
     * action 0 indexes into.
     */
    private String lastQuery;
    private List<Stock.Sort> found = List.of();

    public KistenScreen(class_437 parent) {
        super(class_2561.method_43470(I18n.t("Kisten")));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Init runs again on every rebuild and resize, so the labels gathered by toggle must start
        // empty.
        labels.clear();
        // The window is at most 440×300 and keeps at least 8 px to each screen edge; on a 300 px
        // wide screen pw is 284 and px is 8.
        pw = Math.min(field_22789 - 16, 440);
        ph = Math.min(field_22790 - 16, 300);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        method_37063(FlatButton.of(class_2561.method_43470("✕"), b -> method_25419())
                .bounds(px + pw - 22, py + 5, 15, 14).build());
        List<class_2561> chips = new ArrayList<>();
        for (String v : VIEWS) chips.add(class_2561.method_43470(I18n.t(v)));
        // The bar reads the open view through the supplier, so its highlight follows the static
        // field.
        ChipBar bar = method_37063(new ChipBar(px + 10, py + HEAD + 4, pw - 20, chips, () -> view, i -> {
            if (i == view) return;
            view = i;
            scroll = 0;
            status = "";
            // Widgets change with the view: rebuild at the start of the next frame, outside this click.
            rebuild = true;
        }));
        // Content starts 8 px under the chip bar, whatever height the bar reports.
        top = py + HEAD + 4 + bar.method_25364() + 8;
        int x = px + 10, w = pw - 20;
        search = null;
        areaName = null;
        switch (view) {
            case 0 -> {
                search = method_37063(new class_342(field_22793, x, top, w, 16, class_2561.method_43470(I18n.t("Item suchen"))));
                search.method_1880(40);
                search.method_1852(query);
                // Every keystroke stores the query and jumps the list back to the top; the cache
                // in renderSearch notices the new query on the next frame.
                search.method_1863(s -> { query = s; scroll = 0; });
                method_25395(search);
            }
            case 1 -> {
                // Three columns with 4 px gaps. For w = 420 each is (420 - 8) / 3 = 137 px; the
                // name field takes the first two columns and the create button the third.
                int bw = (w - 8) / 3;
                method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Ecke 1 hier")), b -> corner(1))
                        .bounds(x, top, bw, 16).build());
                method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Ecke 2 hier")), b -> corner(2))
                        .bounds(x + bw + 4, top, bw, 16).build());
                areaName = method_37063(new class_342(field_22793, x, top + 34, w - bw - 4, 16,
                        class_2561.method_43470(I18n.t("Name"))));
                areaName.method_1880(32);
                method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Gebiet anlegen")), b -> {
                    // addArea returns null on success or a text key for the error, which is
                    // translated for the status line.
                    String err = Kisten.addArea(areaName.method_1882());
                    status = err == null ? I18n.t("Gebiet angelegt.") : I18n.t(err);
                    // The name is cleared only after success, so a rejected name can still be
                    // corrected.
                    if (err == null) areaName.method_1852("");
                }).bounds(x + w - bw, top + 34, bw, 16).build());
                // This row sits at top + 56; renderAreas starts its list at top + 76, below it.
                toggle(x, top + 56, w, I18n.t("Kisten nur in Gebieten erfassen"),
                        () -> DropHiderConfig.kistenAreasOnly, v -> DropHiderConfig.kistenAreasOnly = v);
            }
            // Nothing happens and no status is shown unless Kisten reports an undoable change.
            case 2 -> method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Rückgängig")), b -> {
                if (Kisten.canUndo()) { Kisten.undo(); status = I18n.t("Letzte Änderung zurückgenommen."); }
            }).bounds(x + w - 90, top, 90, 16).build());
            default -> options(x, w);
        }
    }

    private void options(int x, int w) {
        // Two columns of width cw with a 16 px gap between them; each toggle call returns the y of
        // the next row, 16 px lower.
        int cw = (w - 16) / 2, rx = x + cw + 16, y = top;
        y = toggle(x, y, cw, I18n.t("Feste Plätze nutzen"), () -> DropHiderConfig.kistenFixedEnabled, v -> DropHiderConfig.kistenFixedEnabled = v);
        y = toggle(x, y, cw, I18n.t("Knopf „Fester Platz“ in Kisten"), () -> DropHiderConfig.kistenButton, v -> DropHiderConfig.kistenButton = v);
        y = toggle(x, y, cw, I18n.t("Knopf übernimmt sofort den Inhalt"), () -> DropHiderConfig.kistenQuick, v -> DropHiderConfig.kistenQuick = v);
        y = toggle(x, y, cw, I18n.t("Falsch einsortierte Items markieren"), () -> DropHiderConfig.kistenWrongMark, v -> DropHiderConfig.kistenWrongMark = v);
        y = toggle(x, y, cw, I18n.t("Knopf-Position gesperrt"), () -> DropHiderConfig.kistenButtonLocked, v -> DropHiderConfig.kistenButtonLocked = v);
        // This is a plain button rather than a switch, so it clears the custom offset and the lock
        // together and saves on its own.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Knopf-Position zurücksetzen")), b -> {
            DropHiderConfig.kistenButtonCustom = false;
            DropHiderConfig.kistenButtonDx = 0;
            DropHiderConfig.kistenButtonDy = 0;
            DropHiderConfig.kistenButtonLocked = false;
            DropHiderConfig.save();
            status = I18n.t("Knopf steht wieder am Standardplatz.");
        }).bounds(x, y + 4, cw, 16).build());

        y = top;
        y = toggle(rx, y, cw, I18n.t("Wegweiser (sonst Koordinaten im Chat)"), () -> DropHiderConfig.kistenWaypoint, v -> DropHiderConfig.kistenWaypoint = v);
        y = toggle(rx, y, cw, I18n.t("Wegweiser: Partikelstrahl"), () -> DropHiderConfig.kistenParticles, v -> DropHiderConfig.kistenParticles = v);
        y = toggle(rx, y, cw, I18n.t("Wegweiser: Rahmen um die Kiste"), () -> DropHiderConfig.kistenFrame, v -> DropHiderConfig.kistenFrame = v);
        y = toggle(rx, y, cw, I18n.t("Tägliche Sicherung"), () -> DropHiderConfig.kistenBackup, v -> DropHiderConfig.kistenBackup = v);
        // The label is given the column width minus the cycle button's width and 6 px, so the two
        // never overlap.
        labels.add(new Object[]{I18n.t("Lager im Tooltip"), rx, y + 4, cw - Math.min(100, cw / 2) - 6});
        int bw = Math.min(100, cw / 2);
        // floorMod maps any stored value, even a negative one, into the label range: 5 shows index
        // 2, and -1 also shows index 2.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t(TOOLTIP[Math.floorMod(DropHiderConfig.kistenTooltip, 3)])), b -> {
            // Cycles 0 → 1 → 2 → 0. After this line the stored value is in range, so the label
            // below can index TOOLTIP directly.
            DropHiderConfig.kistenTooltip = (Math.floorMod(DropHiderConfig.kistenTooltip, 3) + 1) % 3;
            DropHiderConfig.save();
            b.method_25355(class_2561.method_43470(I18n.t(TOOLTIP[DropHiderConfig.kistenTooltip])));
        }).bounds(rx + cw - bw, y, bw, 14).build());
        y += 24;
        // hw splits the right column into two buttons with a 4 px gap between them.
        int hw = (cw - 4) / 2;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Exportieren")), b -> {
            Kisten.export();
            // The status only says that the export was started; no result is reported here.
            status = I18n.t("Export läuft …");
        }).bounds(rx, y, hw, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Jetzt sichern")), b -> {
            // backupIfDue runs once a day; forgetting today's date makes it run now.
            boolean was = DropHiderConfig.kistenBackup;
            // The switch is forced on only for this call and then put back, so the saved config
            // keeps the player's own choice.
            DropHiderConfig.kistenBackup = true;
            DropHiderConfig.kistenBackupDay = "";
            Kisten.backupIfDue();
            DropHiderConfig.kistenBackup = was;
            DropHiderConfig.save();
            status = I18n.t("Sicherung in config/multimod/kisten-backup");
        }).bounds(rx + hw + 4, y, hw, 16).build());
    }

    /**
     * Adds a label for the row and a switch at its right edge. The label is cut to w - 30 px so
     * that it ends before the switch at x + w - 24. Every change goes through the setter and is
     * saved at once. Returns the y of the next row.
     */
    private int toggle(int x, int y, int w, String label, BooleanSupplier get, Consumer<Boolean> set) {
        labels.add(new Object[]{label, x, y + 3, w - 30});
        method_37063(new ToggleSwitch(x + w - 24, y + 2, class_2561.method_43470(label), get,
                v -> { set.accept(v); DropHiderConfig.save(); }));
        return y + 16;
    }

    /** Sets an area corner to the block the player stands on. */
    private void corner(int n) {
        class_310 mc = class_310.method_1551();
        // Without a player there is no position, so the click is ignored.
        if (mc.field_1724 == null) return;
        class_2338 p = mc.field_1724.method_24515();
        String dim = Kisten.dim();
        // Both corners must lie in one dimension; a corner in another one starts over.
        if (Kisten.cornerDim != null && !Kisten.cornerDim.equals(dim)) { Kisten.corner1 = null; Kisten.corner2 = null; }
        Kisten.cornerDim = dim;
        if (n == 1) Kisten.corner1 = p; else Kisten.corner2 = p;
        // Clears an earlier error from the status line.
        status = "";
    }

    private static String pos(class_2338 p) {
        // An unset corner shows as a dash.
        return p == null ? "—" : p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
    }

    private static String dimName(String dim) {
        // Drops everything up to the first colon: "minecraft:the_nether" gives "the_nether".
        // Without a colon, indexOf is -1 and the whole string stays; null gives an empty string.
        int i = dim == null ? -1 : dim.indexOf(':');
        return dim == null ? "" : dim.substring(i + 1);
    }

    // ---- rendering -----------------------------------------------------------

    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {
        // The window is drawn in render; no world blur behind it.
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        // Rebuilding here, before anything is drawn, keeps search and areaName in step with view,
        // which the render methods below depend on.
        if (rebuild) { rebuild = false; method_41843(); }
        g.method_25294(0, 0, field_22789, field_22790, Theme.DIM);
        Theme.box(g, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);
        g.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);
        g.method_51433(field_22793, "▣ " + I18n.t("Kisten"), px + 10, py + 9, Theme.TEXT, false);
        String world = Kisten.worldKey();
        Theme.drawFit(g, field_22793, world, px + 80, py + 9, pw - 112, Theme.FAINT);
        // The labels are plain text, not widgets, so they are drawn by hand every frame.
        for (Object[] l : labels) Theme.drawFit(g, field_22793, (String) l[0], (int) l[1], (int) l[2], (int) l[3], Theme.TEXT);
        super.method_25394(g, mx, my, pt);
        // Hit boxes are rebuilt from scratch each frame, so a click only sees what the last frame
        // drew.
        hits.clear();
        switch (view) {
            case 0 -> renderSearch(g, mx, my);
            case 1 -> renderAreas(g, mx, my);
            case 2 -> renderFixed(g, mx, my);
            default -> { }
        }
        // The status line sits in the 18 px strip that listArea keeps free below the lists.
        if (!status.isEmpty()) Theme.drawFit(g, field_22793, status, px + 10, py + ph - 14, pw - 20, Theme.ACCENT_SOFT);
    }

    /** List area below y0 down to the status line, clipped; returns {top, bottom}. */
    private int[] listArea(int y0) {
        // Stored in fields as well, because the click handler checks the same bounds.
        listTop = y0;
        listBottom = py + ph - 18;
        return new int[]{listTop, listBottom};
    }

    private void renderSearch(class_332 g, int mx, int my) {
        // The placeholder is drawn only while the field is empty and not focused.
        if (search.method_1882().isEmpty() && !search.method_25370())
            g.method_51433(field_22793, I18n.t("Item suchen …"), search.method_46426() + 4, search.method_46427() + 4, Theme.FAINT, false);
        Map<String, Stock.Sort> map = Stock.sorts();
        // The stock map is compared by identity, so the filter runs again only when Stock.sorts()
        // returns a different map object or the query text has changed.
        if (map != lastMap || !query.equals(lastQuery)) {
            lastMap = map;
            lastQuery = query;
            // A blank query matches everything; otherwise a sort matches when its name or item id
            // contains the query, ignoring case.
            String q = query.trim().toLowerCase(Locale.ROOT);
            List<Stock.Sort> out = new ArrayList<>();
            for (Stock.Sort s : map.values())
                if (q.isEmpty() || (s.name != null && s.name.toLowerCase(Locale.ROOT).contains(q))
                        || (s.itemId != null && s.itemId.toLowerCase(Locale.ROOT).contains(q))) out.add(s);
            // Largest total first.
            out.sort(Comparator.comparingLong((Stock.Sort s) -> s.total).reversed());
            found = out;
        }
        int[] a = listArea(top + 22);
        int x = px + 10, w = pw - 20;
        if (found.isEmpty()) {
            // An empty map means nothing has been remembered yet; otherwise the filter simply
            // matched nothing.
            String msg = map.isEmpty() ? I18n.t("Noch keine Kisten in dieser Welt gemerkt.") : I18n.t("Nichts gefunden.");
            g.method_25300(field_22793, msg, px + pw / 2, a[0] + 12, Theme.FAINT);
            return;
        }
        // Clamped to the content height minus the visible height. 30 rows of 18 px in a 200 px
        // list allow at most 540 - 200 = 340; a list that fits allows only 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, found.size() * ROW - (a[1] - a[0]))));
        // Drawing is clipped to the list area, so partly visible rows are cut at its edges.
        g.method_44379(x, a[0], x + w, a[1]);
        for (int i = 0; i < found.size(); i++) {
            int y = a[0] + i * ROW - scroll;
            // Rows wholly outside the list are skipped and leave no hit box.
            if (y + ROW < a[0] || y > a[1]) continue;
            Stock.Sort s = found.get(i);
            // Hover also needs the cursor inside the list, because a partly cut row extends beyond
            // it.
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + ROW - 1 && my >= a[0] && my < a[1];
            Theme.box(g, x, y, w, ROW - 1, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            g.method_51427(s.icon(), x + 1, y);
            Stock.Loc n = Stock.nearest(s);
            // Commas from the grouping format become dots, so 12345 gives "12.345". The distance
            // part is left out when Stock.nearest finds no location.
            String right = String.format("%,d", s.total).replace(',', '.') + I18n.t(" Stück · ") + Stock.boxes(s)
                    + (n != null ? " · " + Stock.dist(n.x, n.y, n.z) + " m" : "");
            int rw = field_22793.method_1727(right);
            g.method_51433(field_22793, right, x + w - 6 - rw, y + 5, Theme.MUTED, false);
            // The name gets the room between the icon and the right-hand text, minus margins.
            Theme.drawFit(g, field_22793, s.name, x + 22, y + 5, w - 34 - rw, Theme.TEXT);
            // The hit box is cut to the visible part of the row and carries action 0 with the
            // index into found.
            hits.add(new int[]{x, Math.max(y, a[0]), w, Math.min(y + ROW - 1, a[1]) - Math.max(y, a[0]), 0, i, 0});
        }
        g.method_44380();
    }

    private void renderAreas(class_332 g, int mx, int my) {
        int x = px + 10, w = pw - 20, bw = (w - 8) / 3;
        g.method_51433(field_22793, I18n.t("Ecke 1: ") + pos(Kisten.corner1) + "   " + I18n.t("Ecke 2: ") + pos(Kisten.corner2),
                x, top + 22, Theme.MUTED, false);
        if (areaName.method_1882().isEmpty() && !areaName.method_25370())
            g.method_51433(field_22793, I18n.t("Name (leer = Bereich N)"), areaName.method_46426() + 4, areaName.method_46427() + 4, Theme.FAINT, false);
        int[] a = listArea(top + 76);
        List<Kisten.Area> areas = Kisten.world().areas;
        class_310 mc = class_310.method_1551();
        // The area the player stands in is used to outline its row; it is null when there is no
        // player.
        Kisten.Area here = mc.field_1724 == null ? null : Kisten.areaAt(Kisten.dim(), mc.field_1724.method_24515());
        if (areas.isEmpty()) {
            g.method_25300(field_22793, I18n.t("Noch kein Gebiet – ohne Gebiet wird überall erfasst."), px + pw / 2, a[0] + 8, Theme.FAINT);
            return;
        }
        scroll = Math.max(0, Math.min(scroll, Math.max(0, areas.size() * ROW - (a[1] - a[0]))));
        g.method_44379(x, a[0], x + w, a[1]);
        for (int i = 0; i < areas.size(); i++) {
            Kisten.Area ar = areas.get(i);
            int y = a[0] + i * ROW - scroll;
            if (y + ROW < a[0] || y > a[1]) continue;
            // This is an identity comparison, so only the exact area object returned by areaAt is
            // marked.
            Theme.box(g, x, y, w, ROW - 1, Theme.CARD, ar == here ? Theme.ACCENT_SOFT : Theme.CARD_EDGE);
            String coords = dimName(ar.dim) + "  " + ar.x1 + " " + ar.z1 + " → " + ar.x2 + " " + ar.z2
                    + (ar == here ? "  · " + I18n.t("du bist hier") : "");
            Theme.drawFit(g, field_22793, ar.name, x + 6, y + 5, bw, Theme.TEXT);
            Theme.drawFit(g, field_22793, coords, x + bw + 12, y + 5, w - bw - 36, Theme.MUTED);
            // Action 1 removes the area at index i.
            xButton(g, mx, my, x + w - 14, y, ROW - 1, 1, i, 0);
        }
        g.method_44380();
    }

    private void renderFixed(class_332 g, int mx, int my) {
        int x = px + 10, w = pw - 20;
        g.method_51433(field_22793, I18n.t("Klick auf ein Item = Wegweiser · ✕ = entfernen"), x, top + 4, Theme.FAINT, false);
        int[] a = listArea(top + 22);
        List<Kisten.Fixed> fixed = Kisten.world().fixed;
        if (fixed.isEmpty()) {
            g.method_25300(field_22793, I18n.t("Noch keine festen Plätze – in einer Kiste „Fester Platz“ nutzen."),
                    px + pw / 2, a[0] + 8, Theme.FAINT);
            return;
        }
        int total = 0;
        // Spots vary in height: a ROW header, 14 px per item and 4 px spacing. A spot with 3 items
        // takes 18 + 42 + 4 = 64 px.
        for (Kisten.Fixed f : fixed) total += ROW + f.items.size() * 14 + 4;
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - (a[1] - a[0]))));
        g.method_44379(x, a[0], x + w, a[1]);
        // Unlike the other lists, every spot is drawn; the clip hides whatever falls outside the
        // list.
        int y = a[0] - scroll;
        for (int i = 0; i < fixed.size(); i++) {
            Kisten.Fixed f = fixed.get(i);
            Theme.box(g, x, y, w, ROW - 1, Theme.CARD, Theme.CARD_EDGE);
            String head = f.x + " " + f.y + " " + f.z + "  · " + dimName(f.dim) + "  · " + Stock.dist(f.x, f.y, f.z) + " m";
            g.method_51433(field_22793, head, x + 6, y + 5, Theme.ACCENT_SOFT, false);
            // Action 2 removes the whole spot.
            xButton(g, mx, my, x + w - 14, y, ROW - 1, 2, i, 0);
            y += ROW;
            for (int j = 0; j < f.items.size(); j++) {
                Kisten.FixedItem it = f.items.get(j);
                boolean hover = mx >= x + 12 && mx < x + w - 20 && my >= y && my < y + 13;
                Theme.drawFit(g, field_22793, it.name == null ? it.itemId : it.name, x + 16, y + 3, w - 48,
                        hover ? Theme.TEXT : Theme.MUTED);
                // Action 4, the default case in act, starts the waypoint to item j of spot i.
                hits.add(new int[]{x + 12, y, w - 32, 13, 4, i, j});
                // Action 3 removes only this item from spot i.
                xButton(g, mx, my, x + w - 14, y, 13, 3, i, j);
                y += 14;
            }
            y += 4;
        }
        g.method_44380();
    }

    private void xButton(class_332 g, int mx, int my, int cx, int y, int h, int action, int i, int j) {
        // The hit box is 12 px wide, starts 2 px left of the glyph and spans the full height h;
        // the glyph is offset by (h - 8) / 2 to sit in the middle.
        boolean hx = mx >= cx - 2 && mx < cx + 10 && my >= y && my < y + h;
        g.method_51433(field_22793, "✕", cx, y + (h - 8) / 2, hx ? Theme.RED : Theme.FAINT, false);
        hits.add(new int[]{cx - 2, y, 12, h, action, i, j});
    }

    // ---- input ----------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only the left button (0) is tested against the list boxes; other buttons and misses go
        // to the widgets.
        if (event.method_74245() == 0) {
            double mx = event.comp_4798(), my = event.comp_4799();
            // The ✕ boxes come after the rows they sit on, so they are tested first.
            for (int k = hits.size() - 1; k >= 0; k--) {
                int[] h = hits.get(k);
                if (mx < h[0] || mx >= h[0] + h[2] || my < h[1] || my >= h[1] + h[3]) continue;
                // Boxes that are not cut to the list, such as ✕ marks and fixed-spot items, can
                // lie outside it; a click there is skipped.
                if (my < listTop || my >= listBottom) continue;
                act(h[4], h[5], h[6]);
                // The click is consumed, so no widget under the list receives it.
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    private void act(int action, int i, int j) {
        // The boxes are from the last frame; a list that shrank since then ignores the click.
        List<Kisten.Fixed> fixed = Kisten.world().fixed;
        // Actions 2 to 4 index fixed spots. Action 2 needs only the spot index; actions 3 and 4
        // also need the item index.
        if (action >= 2 && (i >= fixed.size() || (action != 2 && j >= fixed.get(i).items.size()))) return;
        switch (action) {
            case 0 -> {
                if (i >= found.size()) return;
                Stock.Sort s = found.get(i);
                // The screen closes before the waypoint starts.
                method_25419();
                KistenHooks.goTo(s.key, s.name);
            }
            case 1 -> {
                List<Kisten.Area> areas = Kisten.world().areas;
                // Checked again, because the area list may also have shrunk since the last frame.
                if (i < areas.size()) Kisten.removeArea(areas.get(i));
            }
            case 2 -> {
                Kisten.Fixed f = fixed.get(i);
                // The spot is removed by dimension and position, not by list index.
                Kisten.removeFixed(f.dim, f.pos());
                status = I18n.t("Fester Platz entfernt.");
            }
            case 3 -> {
                Kisten.Fixed f = fixed.get(i);
                Kisten.removeFixedItem(f, f.items.get(j));
            }
            default -> {
                Kisten.FixedItem it = fixed.get(i).items.get(j);
                method_25419();
                KistenHooks.goTo(it.key, it.name == null ? it.itemId : it.name);
            }
        }
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // One wheel notch moves one row, and a positive sy scrolls up. Only the lower bound of 0
        // is enforced here; the next render applies the upper limit.
        scroll = Math.max(0, scroll - (int) Math.round(sy * ROW));
        return true;
    }

    @Override
    public void method_25419() {
        // Closing hands the display back to the parent passed to the constructor.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }
}
