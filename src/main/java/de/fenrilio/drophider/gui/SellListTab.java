/*
 * Edits the market quick-sell item list: a toggle for undercutting, two buttons that switch
 * SellList between blacklist and whitelist mode, buttons that add items through IconPickerScreen
 * or from the held item, and a confirm button that clears the list. The setup method builds the
 * widgets and computes the grid geometry (listY, cols, tileW) that the render, click and scroll
 * handlers share. Render lays the items out as a scrollable grid of tiles and records each tile's
 * remove hit box in removeBoxes, which the click handler tests, so clicks act on what was last
 * drawn.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.opsucht.SellList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_746;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

/**
 * Markt-Schnellverkauf items list (Blacklist/Whitelist):
 * switch the mode, pick items, done. Hand-item add button next to Items wählen.
 */
public class SellListTab extends DropHiderTabScreen {

    /**
     * Rows are spaced TILE_H + 4 apart, both when counting visible rows and when drawing.
     */
    private static final int TILE_H = 22;

    /**
     * Rebuilt on every render; the index points into SellList.items() as it was when drawn.
     */
    private final List<int[]> removeBoxes = new ArrayList<>(); // x,y,w,h,index
    private int listY;
    private int cols;
    private int tileW;
    /**
     * Scroll position in grid rows, not pixels; render clamps it to maxScroll and the wheel
     * handler keeps it at 0 or above.
     */
    private int scroll;

    public SellListTab(class_437 parent) {
        super(parent, Category.SELL);
    }

    @Override
    protected void method_25426() {
        addTabs();
        int y = ct();
        method_37063(new ToggleSwitch(cl() + cw() - 24, y + 2, class_2561.method_43470(I18n.t("Unterbieten")),
                () -> DropHiderConfig.marketSellUndercut, v -> { DropHiderConfig.marketSellUndercut = v; DropHiderConfig.save(); }));
        y += 30;
        // Four equal buttons share the width with three 4-pixel gaps, e.g. a cw() of 400 gives bw
        // = 97.
        int bw = (cw() - 12) / 4;
        // The mode is read once here for the marker dots and the picker title, which is why the
        // mode buttons reset scroll and call method_41843 after saving.
        boolean white = SellList.whiteMode();
        method_37063(FlatButton.of(class_2561.method_43470((white ? "○ " : "● ") + I18n.t("Blacklist")),
                b -> { DropHiderConfig.marketSellWhiteMode = false; DropHiderConfig.save(); scroll = 0; method_41843(); })
                .bounds(cl(), y, bw, 20).tooltip(class_7919.method_47407(class_2561.method_43470(I18n.t("Alles verkaufen außer den Items in der Liste")))).build());
        method_37063(FlatButton.of(class_2561.method_43470((white ? "● " : "○ ") + I18n.t("Whitelist")),
                b -> { DropHiderConfig.marketSellWhiteMode = true; DropHiderConfig.save(); scroll = 0; method_41843(); })
                .bounds(cl() + bw + 4, y, bw, 20).tooltip(class_7919.method_47407(class_2561.method_43470(I18n.t("Nur die Items in der Liste verkaufen")))).build());
        // Opens the picker with this screen as parent; each chosen id is added through
        // SellList::add.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("+ Items wählen")),
                b -> field_22787.method_1507(IconPickerScreen.multi(this,
                        white ? I18n.t("Items zur Whitelist hinzufügen") : I18n.t("Items zur Blacklist hinzufügen"),
                        ids -> ids.forEach(SellList::add))))
                .bounds(cl() + 2 * (bw + 4), y, bw, 20).build());
        FlatButton hand = (FlatButton) method_37063(FlatButton.of(class_2561.method_43470(I18n.t("+ Item in der Hand")), b -> {
            class_746 p = field_22787.field_1724;
            // Nothing is added when there is no player or the held stack is empty.
            if (p == null || p.method_6047().method_7960()) return;
            // Stores only the path of the item's registry id, without its namespace; stack() puts
            // minecraft: back in front when resolving it.
            SellList.add(class_7923.field_41178.method_10221(p.method_6047().method_7909()).method_12832());
        }).bounds(cl() + 3 * (bw + 4), y, bw, 20).build());
        // The button is enabled only if a non-empty item is held when the widgets are built; it is
        // not re-checked until the next setup.
        hand.field_22763 = field_22787.field_1724 != null && !field_22787.field_1724.method_6047().method_7960();
        y += 26;
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Liste leeren")), () -> { SellList.clear(); scroll = 0; })
                .bounds(cl() + cw() - bw, y, bw, 18).build());
        listY = y + 26;
        // One column per 150 pixels, at least one; e.g. a width of 400 gives 2 columns of (400 -
        // 4) / 2 = 198 pixels each.
        cols = Math.max(1, cw() / 150);
        tileW = (cw() - (cols - 1) * 4) / cols;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        g.method_51433(field_22793, I18n.t("Unterbieten: 0,1$ unter dem besten Angebot"), cl(), ct() + 3, Theme.TEXT, false);
        g.method_51433(field_22793, I18n.t("Schnellverkauf per Hotkey (Tastenbelegung „Markt-Schnellverkauf“)"), cl(), ct() + 15, Theme.FAINT, false);
        boolean white = SellList.whiteMode();
        // The mode header sits at the height of the clear-list button row, ct() + 30 + 26.
        int hy = ct() + 30 + 26;
        g.method_51433(field_22793, white ? I18n.t("WHITELIST – nur diese Items werden eingestellt")
                        : I18n.t("BLACKLIST – diese Items werden nie eingestellt"),
                cl(), hy + 5, white ? Theme.GREEN : Theme.RED, false);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        removeBoxes.clear();
        List<String> items = SellList.items();
        if (items.isEmpty()) {
            String empty = SellList.whiteMode()
                    ? I18n.t("Whitelist ist leer – der Schnellverkauf stellt dann nichts ein. Füge Items mit „+ Items wählen“ hinzu.")
                    : I18n.t("Blacklist ist leer – alle markt-fähigen Items werden eingestellt. Füge z. B. Diamanten mit „+ Items wählen“ hinzu.");
            int ly = listY;
            for (class_5481 line : field_22793.method_1728(class_2561.method_43470(empty), cw())) {
                g.method_51430(field_22793, line, cl(), ly, Theme.FAINT, false);
                ly += 10;
            }
            return;
        }
        // Example: 5 items in 2 columns make (5 + 1) / 2 = 3 rows; if 2 rows fit, maxScroll is 1,
        // and scroll is clamped in case items were removed.
        int visibleRows = Math.max(1, (cb() - listY) / (TILE_H + 4));
        int maxScroll = Math.max(0, (items.size() + cols - 1) / cols - visibleRows);
        scroll = Math.min(scroll, maxScroll);
        // Starts at the first item of the scrolled-to row and stops once a row falls past the
        // visible area.
        for (int i = scroll * cols; i < items.size(); i++) {
            int row = i / cols - scroll;
            int col = i % cols;
            if (row >= visibleRows) break;
            int x = cl() + col * (tileW + 4);
            int y = listY + row * (TILE_H + 4);
            boolean hover = mouseX >= x && mouseX < x + tileW && mouseY >= y && mouseY < y + TILE_H;
            Theme.box(g, x, y, tileW, TILE_H, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            class_1799 st = stack(items.get(i));
            g.method_51427(st, x + 3, y + 3);
            // Unknown ids yield an empty stack, so the raw id string is shown instead of an item
            // name.
            String name = st.method_7960() ? items.get(i) : st.method_7964().getString();
            g.method_51433(field_22793, field_22793.method_27523(name, tileW - 40), x + 23, y + 7, Theme.TEXT, false);
            // The cross sits 13 pixels from the tile's right edge; its hit box starts 3 pixels
            // left of it, is 14 wide and spans the full tile height.
            int bx = x + tileW - 13;
            g.method_51433(field_22793, "✕", bx, y + 7, hover && mouseX >= bx - 2 ? Theme.RED : Theme.FAINT, false);
            removeBoxes.add(new int[]{bx - 3, y, 14, TILE_H, i});
        }
        if (maxScroll > 0) {
            // The page indicator shows the 1-based scroll row out of maxScroll + 1.
            g.method_51433(field_22793, (scroll + 1) + "/" + (maxScroll + 1), cl() + cw() - 30, cb() - 10, Theme.FAINT, false);
        }
    }

    private static class_1799 stack(String id) {
        // Ids without a namespace are treated as minecraft ids; unparseable ids, unregistered ids
        // and air all give the empty stack.
        class_2960 rl = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
        if (rl == null || !class_7923.field_41178.method_10250(rl)) return class_1799.field_8037;
        class_1792 it = class_7923.field_41178.method_63535(rl);
        return it == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(it);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only button 0 removes items; the stored index is re-checked against the current list
        // size because the list may have changed since the last frame.
        if (event.method_74245() == 0) {
            for (int[] b : removeBoxes) {
                if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2] && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                    List<String> items = SellList.items();
                    if (b[4] < items.size()) SellList.remove(items.get(b[4]));
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel is handled only below listY and right of cl(); positive scrollY lowers scroll
        // by one row, and the upper bound is applied on the next render.
        if (mouseY >= listY && mouseX >= cl()) {
            scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

}
