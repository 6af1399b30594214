/*
 * Lists the items from OpmodRepo as a grid of icons, filtered by a text query over name and lore
 * and by a category chip, and opens ItemDetailScreen for a clicked item. query, category and
 * scroll are static, so they survive closing and reopening the tab. The repository can change
 * while the tab is open, so rendering re-runs filter() whenever the item count differs from the
 * count seen at the last filter. The reload button forces that refilter by resetting lastSize to
 * -1. Rendering and click handling share the grid math from cols(), visibleRows() and gridTop.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.itemdb.OpmodRepo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/** Item-Datenbank der GitHub-Repo (MULTIMOD): alle Items als klickbares Gitter mit Suche. */
public class ItemDbTab extends DropHiderTabScreen {

    /** [Kategorie-ID, Anzeigename] */
    private static final String[][] CATS = {
            {"", "Alle"}, {"WERKZEUGE", "Werkzeuge"}, {"WAFFEN", "Waffen"},
            {"RUESTUNG", "Rüstung"}, {"BLOECKE", "Blöcke"}, {"DEKO", "Deko"},
            {"SAMMELKARTEN", "Sammelkarten"}, {"SKINS", "Skins"}, {"FAHRZEUGE", "Fahrzeuge"},
            {"NAHRUNG", "Nahrung"}, {"TRAENKE", "Tränke"}, {"BUECHER", "Bücher"},
            {"RESSOURCEN", "Ressourcen"}, {"SPAWNER", "Spawner"}, {"SONSTIGES", "Sonstiges"}};

    /**
     * Cell pitch. Each cell is filled 2 px smaller, which leaves a gap between icons.
     */
    private static final int CELL = 20;

    private class_342 search;
    private int gridTop;
    /**
     * Static, so the text, chip choice and scroll position persist across new tab instances.
     */
    private static String query = "";
    private static int category;      // Index in CATS
    private static int scroll;
    private List<OpmodRepo.Entry> shown = List.of();
    /**
     * Item count at the last filter. A value of -1 forces a refilter on the next frame.
     */
    private int lastSize = -1;

    public ItemDbTab(class_437 parent) {
        super(parent, DropHiderTabScreen.Category.ITEMDB);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Called before filtering, so render can show a loading or status message while items() is
        // empty.
        OpmodRepo.ensure();
        int y = ct();
        search = method_37063(new class_342(field_22793, cl(), y, Math.min(220, cw() - 110), 14,
                class_2561.method_43470(I18n.t("Suche"))));
        search.method_1880(40);
        // The saved query is set before the listener is attached, so filter() runs explicitly at
        // the end of init instead.
        search.method_1852(query);
        search.method_1863(s -> { query = s; scroll = 0; filter(); });

        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("⟳ Neu laden")), b -> {
            OpmodRepo.refresh();
            // Resetting lastSize makes the next render refilter even when the reloaded list has
            // the same size.
            lastSize = -1;
        }).bounds(cl() + cw() - 100, y, 100, 14).build());

        java.util.List<class_2561> labels = new java.util.ArrayList<>();
        for (String[] c : CATS) labels.add(class_2561.method_43470(I18n.t(c[1])));
        ChipBar chips = method_37063(new ChipBar(cl(), y + 18, cw(), labels,
                () -> category, i -> { category = i; scroll = 0; filter(); }));
        // The grid starts 6 px below the chip bar, whose height comes from the bar itself.
        gridTop = y + 18 + chips.method_25364() + 6;
        filter();
    }

    private void filter() {
        // An entry passes when the category id is empty (Alle) or equal to its category, and the
        // query is empty or found case-insensitively in the name or any lore line.
        String q = query.toLowerCase(Locale.ROOT).trim();
        String cat = CATS[category][0];
        List<OpmodRepo.Entry> out = new ArrayList<>();
        for (OpmodRepo.Entry e : OpmodRepo.items()) {
            if (!cat.isEmpty() && !cat.equals(e.category())) continue;
            if (!q.isEmpty() && !e.name().toLowerCase(Locale.ROOT).contains(q)
                    && e.lore().stream().noneMatch(l -> l.toLowerCase(Locale.ROOT).contains(q)))
                continue;
            out.add(e);
        }
        shown = out;
        lastSize = OpmodRepo.items().size();
    }

    private int cols() { return Math.max(1, cw() / CELL); }
    private int visibleRows() { return Math.max(1, (cb() - 12 - gridTop) / CELL); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (OpmodRepo.items().size() != lastSize) filter();   // Datenbank hat sich geändert → neu filtern
        super.method_25394(g, mouseX, mouseY, partialTick);

        if (search.method_1882().isEmpty() && !search.method_25370())
            g.method_51433(field_22793, I18n.t("Name oder Lore suchen …"), search.method_46426() + 4, search.method_46427() + 3, Theme.FAINT, false);

        if (OpmodRepo.items().isEmpty()) {
            String msg = OpmodRepo.loading() ? I18n.t("Lade Item-Datenbank von GitHub …")
                    : (OpmodRepo.status().isEmpty() ? I18n.t("Keine Daten.") : OpmodRepo.status());
            g.method_25300(field_22793, msg, cx(), gridTop + 30, Theme.MUTED);
            return;
        }

        int cols = cols();
        int rows = visibleRows();
        int maxScroll = Math.max(0, (shown.size() + cols - 1) / cols - rows);
        // Clamped here because the wheel handler bounds only the lower end and the filtered list
        // may have shrunk.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        class_1799 hovered = null;
        // Visits only the visible slice, from index scroll * cols up to (scroll + rows) * cols.
        for (int i = scroll * cols; i < shown.size() && i < (scroll + rows) * cols; i++) {
            int idx = i - scroll * cols;
            int x = cl() + (idx % cols) * CELL, y = gridTop + (idx / cols) * CELL;
            boolean hover = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
            g.method_25294(x, y, x + CELL - 2, y + CELL - 2, hover ? 0xff2b2c33 : 0xff1a1a1e);
            class_1799 s = OpmodRepo.stack(shown.get(i));
            g.method_51427(s, x + 1, y + 1);
            if (hover) hovered = s;
        }
        // schmale Scrollleiste
        if (maxScroll > 0) {
            int trackH = rows * CELL;
            // Thumb height is proportional to visible rows over total rows, with a minimum of 10
            // px, and it slides linearly with scroll.
            int thumbH = Math.max(10, trackH * rows / (rows + maxScroll));
            int thumbY = gridTop + (trackH - thumbH) * scroll / maxScroll;
            g.method_25294(cl() + cw() + 3, thumbY, cl() + cw() + 5, thumbY + thumbH, Theme.FAINT);
        }

        g.method_51433(field_22793, shown.size() + I18n.t(" von ") + OpmodRepo.items().size() + I18n.t(" Items · Quelle: MULTIMOD-Item-DB"),
                cl(), cb() - 8, Theme.FAINT, false);
        if (hovered != null && !hovered.method_7960())
            g.method_51434(field_22793, class_437.method_25408(field_22787, hovered), mouseX, mouseY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the lower bound is applied here. The render method enforces the upper bound.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY) * 2);
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (event.method_74245() == 0 && event.comp_4799() >= gridTop
                && event.comp_4798() >= cl() && event.comp_4798() < cl() + cols() * CELL) {
            int col = (int) ((event.comp_4798() - cl()) / CELL);
            int row = (int) ((event.comp_4799() - gridTop) / CELL);
            // Same index formula as rendering, (scroll + row) * cols + col. Rows beyond
            // visibleRows() are rejected, so clicks below the grid do nothing.
            int i = scroll * cols() + row * cols() + col;
            if (row < visibleRows() && i >= 0 && i < shown.size()) {
                field_22787.method_1507(new ItemDetailScreen(this, shown.get(i)));
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
