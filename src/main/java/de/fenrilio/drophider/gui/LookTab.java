/*
 * Builds a two-column settings tab: tooltip and armour-hiding options on the left, and on the
 * right the inventory and armour widget options, a button that opens HudEditScreen, and a world
 * option. Setup registers toggle switches and cycle buttons and records every text label in
 * labels. renderCardsBelowWidgets later draws those labels and the column divider. The armour part
 * chips are not widgets: method_25394 lays them out each frame starting at partsY and fills
 * partBoxes, and method_25402 hit-tests clicks against those boxes. Every control writes straight
 * into DropHiderConfig static fields and saves at once.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.widgets.Widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class LookTab extends DropHiderTabScreen {

    private static final int ROW = 16;
    /**
     * Index order matters because the cycle stores the position (0 to 2) in hideArmorWho.
     */
    private static final String[] WHO = {"Eigene", "Andere Spieler", "Alle"};
    /**
     * These tokens are what hideArmorParts stores, comma-separated; PART_NAMES is indexed by the
     * same i, so both arrays must keep the same order and length.
     */
    private static final String[] PARTS = {"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS", "ELYTRA"};
    private static final String[] PART_NAMES = {"Helm", "Brustplatte", "Hose", "Schuhe", "Elytra"};

    /**
     * Each entry is {text, x, y, colour} or {text, x, y, colour, maxWidth}; the renderer casts by
     * position, so that order must be kept.
     */
    private final List<Object[]> labels = new ArrayList<>();
    /**
     * Each box is {x, y, width, height, part index}, rebuilt on every render so clicks test
     * against the last drawn layout.
     */
    private final List<int[]> partBoxes = new ArrayList<>();
    private int colW;
    private int partsY;

    public LookTab(class_437 parent) {
        super(parent, Category.LOOK);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Cleared so that running setup again does not draw each label twice.
        labels.clear();
        // The 16 px gap is split between both columns, e.g. cw() = 300 gives colW = 142.
        colW = (cw() - 16) / 2;
        int x = cl(), y = ct();

        // linke Spalte: Tooltips + Rüstung
        y = heading("TOOLTIPS", x, y);
        y = toggle(x, y, I18n.t("Bessere Tooltips (Farbe des Itemnamens)"), () -> DropHiderConfig.tooltipColors, v -> DropHiderConfig.tooltipColors = v);
        // The shown text equals the index, so intensity 0 to 10 maps one to one, and clicking past
        // 10 wraps to 0.
        y = cycle(x, y, I18n.t("Stärke"), new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"},
                () -> DropHiderConfig.tooltipIntensity, i -> DropHiderConfig.tooltipIntensity = i);

        y = heading(I18n.t("RÜSTUNG AUSBLENDEN"), x, y + 6);
        y = toggle(x, y, I18n.t("Rüstung ausblenden"), () -> DropHiderConfig.hideArmor, v -> DropHiderConfig.hideArmor = v);
        y = cycle(x, y, I18n.t("Bei"), WHO, () -> DropHiderConfig.hideArmorWho, i -> DropHiderConfig.hideArmorWho = i);
        // Only a label is added here; the clickable chips are drawn in method_25394, and partsY =
        // y + 13 leaves room for this text above them.
        labels.add(new Object[]{I18n.t("Teile (Klick = an/aus):"), x, y + 2, Theme.MUTED});
        partsY = y + 13;

        // rechte Spalte: Widgets + Welt
        int rx = cl() + colW + 16;
        // The right column restarts at the top of the content area.
        y = ct();
        y = heading("WIDGETS", rx, y);
        y = toggle(rx, y, I18n.t("Inventar-Widget"), () -> DropHiderConfig.invWidget, v -> DropHiderConfig.invWidget = v);
        y = cycle(rx, y, "Design", Widgets.INV_DESIGNS, () -> DropHiderConfig.invWidgetDesign, i -> DropHiderConfig.invWidgetDesign = i);
        y = toggle(rx, y, I18n.t("Senkrecht"), () -> DropHiderConfig.invWidgetVertical, v -> DropHiderConfig.invWidgetVertical = v);

        y = toggle(rx, y + 4, I18n.t("Rüstungs-Widget"), () -> DropHiderConfig.armorWidget, v -> DropHiderConfig.armorWidget = v);
        y = cycle(rx, y, "Design", Widgets.ARMOR_DESIGNS, () -> DropHiderConfig.armorWidgetDesign, i -> DropHiderConfig.armorWidgetDesign = i);
        y = toggle(rx, y, I18n.t("An die Hotbar andocken"), () -> DropHiderConfig.armorWidgetDocked, v -> DropHiderConfig.armorWidgetDocked = v);
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Widgets & Hotbar verschieben …")),
                        b -> field_22787.method_1507(new HudEditScreen(this)))
                .bounds(rx, y + 6, colW, 16).build());
        // The button spans y + 6 to y + 22, so y + 28 puts this hint just below it.
        labels.add(new Object[]{I18n.t("Ein-/Ausblenden per Taste: Tastenbelegung → MULTIMOD"), rx, y + 28, Theme.FAINT});

        y = heading(I18n.t("WELT"), rx, y + 44);
        // The returned y is dropped because this is the last row.
        toggle(rx, y, I18n.t("Wächterdesign"), () -> DropHiderConfig.guardianDesign, v -> DropHiderConfig.guardianDesign = v);
    }

    /**
     * Draws the heading 2 px down and returns the y for the next row, 13 px lower.
     */
    private int heading(String t, int x, int y) {
        labels.add(new Object[]{t, x, y + 2, Theme.ACCENT_SOFT});
        return y + 13;
    }

    private int toggle(int x, int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
        // The label gets colW − 30 px so it stops 6 px before the 24 px switch placed at the
        // column's right edge.
        labels.add(new Object[]{label, x, y + 3, Theme.TEXT, colW - 24 - 6});
        method_37063(new ToggleSwitch(x + colW - 24, y + 2, class_2561.method_43470(label), get,
                v -> { set.accept(v); DropHiderConfig.save(); }));
        return y + ROW;
    }

    private int cycle(int x, int y, String label, String[] values, IntSupplier get, IntConsumer set) {
        // The button is half the column wide, capped at 140 px; the label gets the rest minus 6
        // px.
        int bw = Math.min(140, colW / 2);
        labels.add(new Object[]{label, x, y + 4, Theme.TEXT, colW - bw - 6});
        // floorMod keeps an out-of-range stored index displayable, e.g. 11 with 11 values shows
        // values[0].
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t(values[Math.floorMod(get.getAsInt(), values.length)])), b -> {
            // Wraps to 0 after the last value; the button text is set by hand because the label
            // given at creation is fixed.
            int next = (get.getAsInt() + 1) % values.length;
            set.accept(next);
            DropHiderConfig.save();
            b.method_25355(class_2561.method_43470(I18n.t(values[next])));
        }).bounds(x + colW - bw, y, bw, 14).build());
        // Cycle rows are 18 px tall versus 16 for toggles, since the button is 14 px high.
        return y + ROW + 2;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        for (Object[] l : labels) {
            // Five-element entries carry their own width limit; the others may use the whole
            // column.
            drawFit(g, (String) l[0], (Integer) l[1], (Integer) l[2],
                    l.length > 4 ? (Integer) l[4] : colW, (Integer) l[3]);
        }
        // A one-pixel divider in the middle of the 16 px gap between the columns.
        g.method_25294(cl() + colW + 7, ct(), cl() + colW + 8, cb(), 0xFF1C1C22);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Drawn after super so the chips appear on top of the rest of the screen.
        super.method_25394(g, mouseX, mouseY, partialTick);
        // klickbare Rüstungsteile
        partBoxes.clear();
        int x = cl(), y = partsY;
        for (int i = 0; i < PARTS.length; i++) {
            boolean on = DropHiderConfig.hideArmorParts.contains(PARTS[i]);
            String label = (on ? "✔ " : "✕ ") + I18n.t(PART_NAMES[i]);
            int w = field_22793.method_1727(label) + 8;
            if (x + w > cl() + colW) {
                x = cl();
                y += ROW;
            }
            // Half-open bounds, the same test that method_25402 uses for clicks.
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 13;
            Theme.box(g, x, y, w, 13, hover ? Theme.CARD_HOVER : Theme.CARD, on ? Theme.ACCENT_SOFT : Theme.CARD_EDGE);
            g.method_51433(field_22793, label, x + 4, y + 3, on ? Theme.GREEN : Theme.MUTED, false);
            partBoxes.add(new int[]{x, y, w, 13, i});
            x += w + 4;
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        for (int[] b : partBoxes) {
            // A click counts only inside a box drawn in the last frame; boxes are checked in
            // drawing order.
            if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2] && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                // Blank entries, such as those from a trailing comma, are dropped before toggling.
                List<String> parts = new ArrayList<>(java.util.Arrays.asList(DropHiderConfig.hideArmorParts.split(",")));
                parts.removeIf(String::isBlank);
                String p = PARTS[b[4]];
                // remove returns true if the part was present, which turns it off; otherwise it is
                // appended at the end.
                if (!parts.remove(p)) parts.add(p);
                DropHiderConfig.hideArmorParts = String.join(",", parts);
                DropHiderConfig.save();
                // Returning true keeps super from also handling this click.
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
