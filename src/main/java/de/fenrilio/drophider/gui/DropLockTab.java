/*
 * Shows two areas. The upper area mirrors the player's inventory as a 3×9 grid for indices 9–35
 * above a hotbar row for 0–8, and a left click toggles a slot in DropLock's slot set. Below it,
 * the item ids from DropLock.items() are drawn as chips filtered by the search field, and a right
 * click removes an id. Init adds the search field plus buttons that add either the held stack or
 * every inventory stack. Each render clears and refills slotCells, cells and cellIds with the
 * areas just drawn, and method_25402 tests clicks against them, so hit areas always match the
 * latest frame.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.guard.DropLock;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.ItemChip;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

/** Dropsperre-Reiter: oben Drop-Slots im Spielerinventar, darunter die gesperrten Item-Arten. */
public class DropLockTab extends DropHiderTabScreen {

    private class_342 search;
    private final List<int[]> cells = new ArrayList<>();       // x, y, w, h pro Icon-Feld
    /**
     * Parallel to cells: entry i is the id of the chip at cells index i.
     */
    private final List<String> cellIds = new ArrayList<>();
    /**
     * When non-empty, this replaces the help text in the bottom line; a successful add clears it.
     */
    private String status = "";

    public DropLockTab(class_437 parent) { super(parent, Category.DROPLOCK); }

    @Override
    protected void method_25426() {
        addTabs();
        // Sits 118 + 18 px below ct(), under the slot area. The width is cw() - 230, clamped to
        // 60–160, so it shrinks once cw() drops below 390.
        search = method_37063(new class_342(field_22793, cl(), ct() + 118 + 18, Math.max(60, Math.min(160, cw() - 230)), 14,
                class_2561.method_43470(I18n.t("Suche"))));
        search.method_1880(32);
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("+ Item in der Hand")), b -> {
            // Without a player the stack is empty, which leads to the status message instead of an
            // add.
            class_1799 stack = field_22787.field_1724 == null ? class_1799.field_8037 : field_22787.field_1724.method_6047();
            if (stack.method_7960()) { status = I18n.t("Erst ein Item in die Hand nehmen."); return; }
            DropLock.add(stack);
            status = "";
        }).bounds(cl() + cw() - 120, ct() + 118 + 18, 120, 14).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("+ ganzes Inventar")), b -> {
            if (field_22787.field_1724 == null) return;
            class_1661 inv = field_22787.field_1724.method_31548();
            List<class_1799> all = new ArrayList<>();
            // Collects every stack, including empty ones, and lets DropLock.addAll report how many
            // ids were new.
            for (int k = 0; k < inv.method_5439(); k++) all.add(inv.method_5438(k));
            int added = DropLock.addAll(all);
            // A count of zero shows the status message; otherwise the status is cleared and the
            // count is sent to the player.
            status = added == 0 ? I18n.t("Alles im Inventar ist schon gesperrt.") : "";
            if (added > 0) field_22787.field_1724.method_7353(class_2561.method_43470(I18n.t("Dropsperre: ") + added + I18n.t(" Item-Arten hinzugefügt")), true);
        }).bounds(cl() + cw() - 226, ct() + 118 + 18, 102, 14).build());
    }

    /**
     * An unparsable or unknown id yields the empty stack, so its chip is still drawn and can be
     * removed.
     */
    private static class_1799 icon(String id) {
        class_2960 rid = class_2960.method_12829(id);
        if (rid == null) return class_1799.field_8037;
        return class_7923.field_41178.method_10223(rid).map(h -> new class_1799((class_1935) h.comp_349())).orElse(class_1799.field_8037);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        renderSlots(g, mx, my);
        g.method_51433(field_22793, I18n.t("Diese Item-Arten lassen sich nicht wegwerfen"), cl(), ct() + 118 + 4, Theme.TEXT, false);
        cells.clear();
        cellIds.clear();
        if (search.method_1882().isEmpty() && !search.method_25370())
            g.method_51433(field_22793, I18n.t("Item Suche …"), search.method_46426() + 4, search.method_46427() + 3, Theme.FAINT, false);

        // The query is lowercased and trimmed once per frame.
        String q = search.method_1882().toLowerCase(Locale.ROOT).trim();
        int top = ct() + 118 + 40;
        Set<String> items = DropLock.items();
        if (items.isEmpty()) {
            g.method_25300(field_22793, I18n.t("Noch keine Items – Item in die Hand nehmen und „+ Item in der Hand“."), cx(), top + 20, Theme.MUTED);
        }
        int cols = ItemChip.cols(cw());
        int w = ItemChip.width(cw(), cols);
        int i = 0;
        for (String id : items) {
            class_1799 st = icon(id);
            String name = st.method_7964().getString();
            // A chip matches if its lowercased display name, or its id with underscores turned
            // into spaces, contains the query; the id itself is not lowercased.
            if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)
                    && !id.replace('_', ' ').contains(q)) continue;
            // i counts only shown chips, so filtered-out ids leave no gaps. With 4 columns, i = 5
            // lands in column 1 of row 1, at top + 32.
            int x = cl() + (i % cols) * (w + 6);
            int y = top + (i / cols) * 32;
            // Stops once a chip's bottom would pass 12 px above cb(), leaving room for the status
            // line; the remaining ids are not drawn or clickable.
            if (y + 26 > cb() - 12) break;
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + 26;
            ItemChip.draw(g, field_22793, x, y, w, st, name,
                    hover ? I18n.t("Rechtsklick = freigeben") : I18n.t("Wegwerfen gesperrt"), Theme.RED, "\uD83D\uDD12", hover, false);
            cells.add(new int[]{x, y, w, 26});
            cellIds.add(id);
            i++;
        }
        // Statuszeile unten
        if (!status.isEmpty()) g.method_51433(field_22793, status, cl(), cb() - 8, Theme.RED, false);
        else g.method_51433(field_22793, field_22793.method_27523(I18n.t("Rechtsklick auf ein Item = Sperre aufheben · Hotkeys (Reiter Hotkeys): Item unter der Maus sperren/entsperren, Halten = Sperre kurz aus zum Handeln"), cw()), cl(), cb() - 8, Theme.FAINT, false);
    }

    // ----- Drop-Slots: echte Inventarfelder, Klick sperrt/gibt ihn frei -----
    private final List<int[]> slotCells = new ArrayList<>(); // x, y, size, slot
    private static final int SLOT_H = 118;

    private void renderSlots(class_332 g, int mx, int my) {
        slotCells.clear();
        int x0 = cl(), y0 = ct() + 4;
        g.method_51433(field_22793, I18n.t("Drop-Slots"), x0, y0, Theme.TEXT, false);
        g.method_51433(field_22793, field_22793.method_27523(I18n.t("Klick = Slot sperren/freigeben · im Inventar: Strg + Dropsperre-Taste"), Math.max(40, cw() - 60)),
                x0 + 62, y0, Theme.FAINT, false);

        class_1661 inv = field_22787.field_1724 == null ? null : field_22787.field_1724.method_31548();
        // Hotbar cells are 22 px and main-grid cells are 18 px.
        int hb = 22, mb = 18;
        int hotW = 9 * hb;
        int gx = x0, gy = y0 + 14;
        // hotW is 198 and the grid is 162 wide, so the grid is shifted 18 px right.
        int mainX = gx + (hotW - 9 * mb) / 2; // Hauptgrid mittig über der Hotbar
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                slotCell(g, inv, 9 + r * 9 + c, mainX + c * mb, gy + r * mb, mb, mx, my);
        // The hotbar starts 6 px below the three grid rows.
        int hy = gy + 3 * mb + 6;
        // A tinted fill and a frame 3 px around the hotbar row.
        g.method_25294(gx - 3, hy - 3, gx + hotW + 3, hy + hb + 3, Theme.alpha(Theme.ACCENT, 0x40));
        g.method_73198(gx - 3, hy - 3, hotW + 6, hb + 6, Theme.alpha(Theme.ACCENT, 0x60));
        for (int c = 0; c < 9; c++) slotCell(g, inv, c, gx + c * hb, hy, hb, mx, my);
        g.method_51433(field_22793, I18n.t("Hotbar"), gx, hy + hb + 5, Theme.MUTED, false);

        int tx = gx + hotW + 16, tw = cl() + cw() - tx;
        // The help text appears only if more than 90 px remain right of the hotbar.
        if (tw > 90) {
            String[] lines = {I18n.t("\uD83D\uDD12 In Drop-Slots kannst du Items legen und herausnehmen."),
                    I18n.t("Wegwerfen per Taste (Q / Strg+Q) ist dort gesperrt."),
                    I18n.t("Rausziehen aus dem Inventar (Drag & Drop) geht weiter."),
                    I18n.t("Freigabe-Taste halten = Sperre kurz aus."),
                    "", I18n.t("Gesperrt: ") + DropLock.slots().size() + I18n.t(" Slots")};
            int ly = gy + 2;
            for (String s : lines) {
                // Each line is wrapped to tw, and every wrapped part takes 10 px.
                for (class_5481 part : field_22793.method_1728(class_2561.method_43470(s), tw)) {
                    // Only the line starting with the count prefix gets the highlight color.
                    g.method_51430(field_22793, part, tx, ly, s.startsWith(I18n.t("Gesperrt: ")) ? 0xFFFFC34D : Theme.MUTED, false);
                    ly += 10;
                }
            }
        }
    }

    /**
     * Draws one square cell with its item and a frame if the slot is locked, then records x, y,
     * size and slot index; the click test uses size for both width and height.
     */
    private void slotCell(class_332 g, class_1661 inv, int idx, int x, int y, int size, int mx, int my) {
        boolean hover = mx >= x && mx < x + size && my >= y && my < y + size;
        boolean on = DropLock.slots().contains(idx);
        // Zellenhintergrund und Rahmen
        g.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, hover ? 0xFF3A3F4A : 0xFF23262D);
        g.method_73198(x, y, size, size, hover ? 0xFF8A93A3 : 0xFF3A3F48);
        // Centers a 16 px item: the offset is 3 in a 22 px cell and 1 in an 18 px cell.
        int ix = x + (size - 16) / 2, iy = y + (size - 16) / 2;
        // Without a player, inv is null and cells are drawn empty but stay clickable.
        if (inv != null) {
            class_1799 st = inv.method_5438(idx);
            if (!st.method_7960()) {
                g.method_51427(st, ix, iy);
                g.method_51431(field_22793, st, ix, iy);
            }
        }
        if (on) DropLock.paintFrame(g, ix, iy);
        slotCells.add(new int[]{x, y, size, idx});
    }

    @Override
    public boolean method_25402(class_11909 e, boolean dbl) {
        // A left click on a slot cell toggles it and plays a sound.
        if (e.method_74245() == 0) {
            for (int[] c : slotCells) {
                if (e.comp_4798() >= c[0] && e.comp_4798() < c[0] + c[2]
                        && e.comp_4799() >= c[1] && e.comp_4799() < c[1] + c[2]) {
                    DropLock.toggleSlot(c[3]);
                    field_22787.method_1483().method_4873(class_1109.method_4757(
                            (class_3414) class_3417.field_15015.comp_349(), 1.0F, 0.35F));
                    return true;
                }
            }
        }
        if (e.method_74245() == 1) { // Rechtsklick = Sperre aufheben
            for (int i = 0; i < cells.size(); i++) {
                int[] c = cells.get(i);
                if (e.comp_4798() >= c[0] && e.comp_4798() < c[0] + c[2]
                        && e.comp_4799() >= c[1] && e.comp_4799() < c[1] + c[3]) {
                    // Removes the id recorded at the same index as the hit chip.
                    DropLock.remove(cellIds.get(i));
                    return true;
                }
            }
        }
        // Clicks that hit nothing here go to the base screen.
        return super.method_25402(e, dbl);
    }
}
