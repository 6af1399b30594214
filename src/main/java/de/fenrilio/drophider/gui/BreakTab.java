/*
 * Builds the break-protection settings screen as two columns: settings toggles, cycle buttons and
 * number fields on the left, and command fields plus the protected-item list on the right. The
 * init method lays out the widgets, records label text and positions in labels, and takes a
 * snapshot of the BreakGuard rules into itemList. Each render draws the label list and the item
 * rows, and rebuilds itemBoxes with click areas that point back into that snapshot. The click
 * handler uses those areas to change a rule, calls BreakGuard.changed() and re-snapshots, so
 * clicks always act on the rows from the last frame drawn.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.HudEditScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class BreakTab extends DropHiderTabScreen {
    /**
     * Base vertical step per settings row; item cards use twice this height.
     */
    private static final int ROW = 15;
    /**
     * Entries are passed through I18n.t only when shown; the config keeps just the index into
     * these arrays.
     */
    private static final String[] HUD_MODES   = {"Haltbarkeit", "Prozent", "Zeit bis Warnung"};
    private static final String[] FULL_MODES  = {"Slots belegt", "Stapel voll", "Beides"};
    /**
     * Threshold values cycled by clicking a row's threshold; -1 is shown as the default threshold,
     * and after 200 the cycle wraps back to -1.
     */
    private static final int[] PRESETS = {-1, 5, 10, 20, 50, 100, 200};

    // text, x, y, color (+ optional width override via [4])
    private final List<Object[]> labels = new ArrayList<>();
    // { x, y, w, h, listIndex, kind(0 schwelle, 1 entfernen, 2 ench, 3 use, 4 drop) }
    private final List<int[]> itemBoxes = new ArrayList<>();
    // Snapshot der Liste in Anzeigereihenfolge
    private List<Map.Entry<String, BreakGuard.Rule>> itemList = List.of();

    /**
     * Column geometry set in the init method and reused by render and the helpers for widths and
     * hit areas.
     */
    private int colW, leftX, rightX, listY;
    /**
     * Message shown above the item list after the hand button is used; while it is empty the list
     * starts at listY.
     */
    private String status = "";

    public BreakTab(class_437 parent) {
        super(parent, Category.BREAKGUARD);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Clearing stops labels from piling up as duplicates if the init method runs again.
        labels.clear();
        // Splits the content width into two equal columns with a 16 px gap; for example a width of
        // 300 gives colW 142 and rightX = cl() + 158.
        colW = (cw() - 16) / 2;
        leftX  = cl();
        rightX = cl() + colW + 16;
        int y = ct();

        // ── linke Spalte: Einstellungen ──
        heading(I18n.t("SCHUTZ"), leftX, y); y += 12;
        y = toggle(leftX, y, I18n.t("Abbauen/Benutzen sperren ab Schwelle"),
                () -> DropHiderConfig.breakProtect, v -> DropHiderConfig.breakProtect = v);
        // The label width colW - 52 leaves room for the 46 px field at the right edge plus a 6 px
        // gap.
        labels.add(new Object[]{I18n.t("Schwelle (Rest-Haltbarkeit)"), leftX, y + 4, Theme.TEXT, colW - 52});
        class_342 thr = method_37063(new class_342(field_22793, leftX + colW - 46, y, 46, 14,
                class_2561.method_43470(I18n.t("Schwelle"))));
        thr.method_1852(String.valueOf(DropHiderConfig.breakThreshold));
        // The filter allows at most four digits, so the parse below stays between 0 and 9999 and
        // cannot overflow.
        thr.method_1890(s -> s.matches("\\d{0,4}"));
        // Empty text leaves the stored threshold as it was, so clearing the field does not reset
        // it.
        thr.method_1863(s -> { if (!s.isEmpty()) DropHiderConfig.breakThreshold = Integer.parseInt(s); });
        y += ROW + 2;
        labels.add(new Object[]{I18n.t("Schwelle Angeln (max. 64)"), leftX, y + 4, Theme.TEXT, colW - 52});
        class_342 rod = method_37063(new class_342(field_22793, leftX + colW - 46, y, 46, 14,
                class_2561.method_43470(I18n.t("Schwelle Angeln (max. 64)"))));
        rod.method_1852(String.valueOf(DropHiderConfig.breakThresholdRod));
        // Accepts at most two digits, so this value is limited to 0–99.
        rod.method_1890(s -> s.matches("\\d{0,2}"));
        rod.method_1863(s -> { if (!s.isEmpty()) DropHiderConfig.breakThresholdRod = Integer.parseInt(s); });
        y += ROW + 2;
        y = toggle(leftX, y, I18n.t("Nur verzauberte Items (bei leerer Liste)"),
                () -> DropHiderConfig.breakOnlyEnchanted, v -> DropHiderConfig.breakOnlyEnchanted = v);
        y = toggle(leftX, y, I18n.t("Titel-Warnung"),     () -> DropHiderConfig.breakTitle,      v -> DropHiderConfig.breakTitle = v);
        y = toggle(leftX, y, I18n.t("Warnton"),           () -> DropHiderConfig.breakSound,      v -> DropHiderConfig.breakSound = v);
        y = toggle(leftX, y, I18n.t("Vorwarnung bei doppelter Schwelle"), () -> DropHiderConfig.breakPreWarn, v -> DropHiderConfig.breakPreWarn = v);
        y = toggle(leftX, y, I18n.t("Zweithand schützen"), () -> DropHiderConfig.breakBlockOffhand, v -> DropHiderConfig.breakBlockOffhand = v);
        y = toggle(leftX, y, I18n.t("Safety Mode (Sonderitems nicht platzieren/droppen)"),
                () -> DropHiderConfig.safetyMode, v -> DropHiderConfig.safetyMode = v);
        y = toggle(leftX, y, I18n.t("Geschützte Items im Inventar markieren"),
                () -> DropHiderConfig.itemHighlight, v -> DropHiderConfig.itemHighlight = v);
        y = toggle(leftX, y, I18n.t("Rüstung warnen (nur Titel)"),  () -> DropHiderConfig.breakArmor,    v -> DropHiderConfig.breakArmor = v);

        y += 4;
        heading(I18n.t("INVENTAR VOLL"), leftX, y); y += 12;
        y = toggle(leftX, y, I18n.t("Warnung, wenn das Inventar voll ist"),
                () -> DropHiderConfig.invFullWarn, v -> DropHiderConfig.invFullWarn = v);
        y = cycle(leftX, y, I18n.t("Auslöser"), FULL_MODES,
                () -> DropHiderConfig.invFullMode, v -> DropHiderConfig.invFullMode = v);
        y = cycle(leftX, y, I18n.t("Wiederholen"),
                new String[]{"nie", "jede Minute", "alle 2 Min.", "alle 3 Min.", "alle 5 Min.", "alle 10 Min."},
                () -> switch (DropHiderConfig.invFullInterval) {
                    // The config stores a number of minutes, and this maps it to a button index; a
                    // value not in the list shows as index 0 ("nie").
                    case 1 -> 1; case 2 -> 2; case 3 -> 3; case 5 -> 4; case 10 -> 5; default -> 0; },
                v -> DropHiderConfig.invFullInterval = new int[]{0, 1, 2, 3, 5, 10}[v]);

        y += 4;
        heading("HUD", leftX, y); y += 12;
        y = toggle(leftX, y, I18n.t("Werkzeug-HUD anzeigen"), () -> DropHiderConfig.breakHud, v -> DropHiderConfig.breakHud = v);
        y = cycle(leftX, y, I18n.t("Anzeige"), HUD_MODES,
                () -> DropHiderConfig.breakHudMode, v -> DropHiderConfig.breakHudMode = v);
        // Opens the HUD editor with this screen as its parent.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("HUD verschieben …")),
                b -> field_22787.method_1507(new HudEditScreen(this))).bounds(leftX, y + 2, colW, 16).build());

        // ── rechte Spalte: Befehle + Liste ──
        y = ct();
        heading(I18n.t("AUTO-BEFEHLE"), rightX, y); y += 12;
        y = commandBox(rightX, y, I18n.t("Bei Warnung (z. B. /repair)"),
                DropHiderConfig.breakCmdWarn,   s -> DropHiderConfig.breakCmdWarn = s);
        y = commandBox(rightX, y, I18n.t("Rückkehr nach Reparatur (z. B. /back)"),
                DropHiderConfig.breakCmdRepair, s -> DropHiderConfig.breakCmdRepair = s);
        y = commandBox(rightX, y, I18n.t("Inventar voll (z. B. /sell)"),
                DropHiderConfig.breakCmdInvFull, s -> DropHiderConfig.breakCmdInvFull = s);

        y += 4;
        heading(I18n.t("GESCHÜTZTE ITEMS"), rightX, y); y += 12;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("+ Item in der Hand")), b -> {
            // With no player present, the empty stack leads to the "take an item in hand" message.
            class_1799 hand = field_22787.field_1724 == null
                    ? class_1799.field_8037 : field_22787.field_1724.method_6047();
            if (hand.method_7960()) status = I18n.t("Erst ein Item in die Hand nehmen");
            else {
                // The message depends on BreakGuard.toggle: true adds the item's name to the
                // message, false reports it as removed.
                status = BreakGuard.toggle(hand.method_7909())
                        ? hand.method_7964().getString() + I18n.t(" geschützt") : I18n.t("Entfernt");
                method_41843();
            }
        }).bounds(rightX, y, colW, 16).build());
        // The list starts 20 px below the 16 px button.
        listY = y + 20;
        // Copies the entries so that row indices stay stable between render and click even if
        // BreakGuard changes its map.
        itemList = new ArrayList<>(BreakGuard.items().entrySet());
    }

    private void heading(String text, int x, int y) {
        labels.add(new Object[]{text, x, y + 2, Theme.ACCENT_SOFT});
    }

    /**
     * The switch sits 24 px from the column's right edge, and the label gets the remaining width
     * minus a 6 px gap; every change is saved at once.
     */
    private int toggle(int x, int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
        labels.add(new Object[]{label, x, y + 3, Theme.TEXT, colW - 24 - 6});
        method_37063(new ToggleSwitch(x + colW - 24, y + 2, class_2561.method_43470(label), get, v -> {
            set.accept(v);
            DropHiderConfig.save();
        }));
        return y + ROW;
    }

    private int cycle(int x, int y, String label, String[] values, IntSupplier get, IntConsumer set) {
        // The button is at most 110 px wide and never wider than half the column.
        int bw = Math.min(110, colW / 2);
        labels.add(new Object[]{label, x, y + 4, Theme.TEXT, colW - bw - 6});
        method_37063(FlatButton.of(
                class_2561.method_43470(I18n.t(values[Math.floorMod(get.getAsInt(), values.length)])), b -> {
            // Moves to the next entry with wraparound, saves it, and changes the button text to
            // match without a rebuild.
            int next = (get.getAsInt() + 1) % values.length;
            set.accept(next);
            DropHiderConfig.save();
            b.method_25355(class_2561.method_43470(I18n.t(values[next])));
        }).bounds(x + colW - bw, y, bw, 14).build());
        return y + ROW + 2;
    }

    /**
     * Each block takes 28 px: the label line, a 14 px field 10 px below it, and spacing; text is
     * limited to 120 characters and goes to set on each change.
     */
    private int commandBox(int x, int y, String label, String value, Consumer<String> set) {
        labels.add(new Object[]{label, x, y, Theme.MUTED});
        class_342 box = method_37063(new class_342(field_22793, x, y + 10, colW, 14, class_2561.method_43470(label)));
        box.method_1880(120);
        box.method_1852(value);
        box.method_1863(set::accept);
        return y + 28;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        for (Object[] l : labels) {
            // Uses the width override at index 4 when present, otherwise the full column width.
            drawFit(g, (String) l[0], (int) l[1], (int) l[2], l.length > 4 ? (int) l[4] : colW, (int) l[3]);
        }
        // Draws a 1 px divider in the middle of the 16 px gap between the columns, from the top to
        // the bottom of the content area.
        g.method_25294(cl() + colW + 7, ct(), cl() + colW + 8, cb(), -14934750);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Hit areas are rebuilt every frame, so the click handler only sees rows that were
        // actually drawn.
        itemBoxes.clear();
        int y = listY;
        if (!status.isEmpty()) {
            g.method_51433(field_22793, status, rightX, y, Theme.GREEN, false);
            y += 12;
        }
        // An empty list shows only a hint, with "verzauberten" added when breakOnlyEnchanted is
        // set; it returns early and registers no hit areas.
        if (itemList.isEmpty()) {
            g.method_51433(field_22793, I18n.t("Liste leer = alle ")
                            + (DropHiderConfig.breakOnlyEnchanted ? I18n.t("verzauberten ") : ""),
                    rightX, y, Theme.FAINT, false);
            g.method_51433(field_22793, I18n.t("Werkzeuge, Waffen und Rüstungen."), rightX, y + 10, Theme.FAINT, false);
            g.method_51433(field_22793, I18n.t("Mit Liste: nur diese, je eigene Schwelle."), rightX, y + 20, Theme.FAINT, false);
            return;
        }
        String hovered = null;
        // Rows are 31 px apart with 29 px cards, and drawing stops once a card would go past cb(),
        // so rows below that are neither shown nor clickable.
        for (int i = 0; i < itemList.size() && y + 30 <= cb(); i++, y += ROW * 2 + 1) {
            var e = itemList.get(i);
            BreakGuard.Rule r = e.getValue();
            class_2960 id = class_2960.method_12829(e.getKey());
            // An unparsable key or one not in the registry gives an empty stack; the name then
            // falls back to the raw key string.
            class_1799 icon = id == null ? class_1799.field_8037 : class_7923.field_41178.method_10223(id)
                    .map(h -> new class_1799(h.comp_349())).orElse(class_1799.field_8037);
            boolean hover = mouseX >= rightX && mouseX < rightX + colW && mouseY >= y && mouseY < y + ROW * 2 - 1;
            Theme.box(g, rightX, y, colW, ROW * 2 - 1, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            g.method_51427(icon, rightX + 2, y + 6);

            String thr = r.threshold < 0 ? I18n.t("Schwelle: Standard") : I18n.t("Schwelle: ") + r.threshold;
            // Aligns the threshold text to the right, leaving 16 px for the ✕; the name is clipped
            // to the space left between icon and threshold.
            int tx = rightX + colW - 16 - field_22793.method_1727(thr);
            drawFit(g, icon.method_7960() ? e.getKey() : icon.method_7964().getString(),
                    rightX + 21, y + 3, tx - rightX - 25, Theme.TEXT);
            g.method_51433(field_22793, thr, tx, y + 3, Theme.ACCENT, false);
            int xx = rightX + colW - 12;
            g.method_51433(field_22793, "✕", xx + 1, y + 3,
                    mouseX >= xx && mouseX < xx + 10 && hover ? Theme.RED : Theme.FAINT, false);
            // Kind 0 covers the threshold text up to the ✕, and kind 1 covers the ✕ itself.
            itemBoxes.add(new int[]{tx, y, xx - tx, 12, i, 0});
            itemBoxes.add(new int[]{xx, y, 10, 12, i, 1});

            // Flaggen-Leiste: klickbare Umschalter je Item
            String[] chips = {
                    (r.enchantedOnly ? "✔" : "✕") + I18n.t(" nur verzaubert"),
                    (r.interact ? "✔" : "✕") + I18n.t(" Benutzen"),
                    (r.droppable ? "✔" : "✕") + I18n.t(" Droppen")};
            boolean[] on = {r.enchantedOnly, r.interact, r.droppable};
            int cx = rightX + 21;
            for (int c = 0; c < chips.length; c++) {
                int w = field_22793.method_1727(chips[c]) + 6;
                boolean ch = mouseX >= cx && mouseX < cx + w && mouseY >= y + 15 && mouseY < y + 26;
                Theme.box(g, cx, y + 15, w, 11, ch ? Theme.BUTTON_HOVER : Theme.BUTTON, Theme.BUTTON_EDGE);
                g.method_51433(field_22793, chips[c], cx + 3, y + 17, on[c] ? Theme.GREEN : Theme.MUTED, false);
                // Kinds 2–4 match the chip order and the cases 2–4 in the click handler; each chip
                // is its text width plus 6 px wide, with 3 px between chips.
                itemBoxes.add(new int[]{cx, y + 15, w, 11, i, 2 + c});
                cx += w + 3;
            }
            if (hover) hovered = e.getKey();
        }
        // The tooltip is drawn after all rows so it appears on top; it shows only while a card is
        // hovered.
        if (hovered != null) {
            g.method_51434(field_22793, java.util.List.of(
                    class_2561.method_43470(I18n.t("Schwelle anklicken = ändern · ✕ = entfernen")),
                    class_2561.method_43470(I18n.t("nur verzaubert: unverzauberte Exemplare ungeschützt")).method_54663(Theme.MUTED),
                    class_2561.method_43470(I18n.t("Benutzen: Items ohne Haltbarkeit dürfen benutzt werden")).method_54663(Theme.MUTED),
                    class_2561.method_43470(I18n.t("Droppen: darf weggeworfen werden")).method_54663(Theme.MUTED)), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only clicks with button 0 are handled here; the first hit area that contains the point
        // wins.
        if (event.method_74245() == 0) {
            for (int[] b : itemBoxes) {
                if (event.comp_4798() < b[0] || event.comp_4798() >= b[0] + b[2]
                        || event.comp_4799() < b[1] || event.comp_4799() >= b[1] + b[3]) continue;
                // b[4] indexes the snapshot used for the last render, which is still current
                // because itemList is only replaced after a click has been handled.
                var e = itemList.get(b[4]);
                BreakGuard.Rule r = e.getValue();
                switch (b[5]) {
                    case 1 -> BreakGuard.remove(e.getKey());
                    case 2 -> r.enchantedOnly = !r.enchantedOnly;
                    case 3 -> r.interact = !r.interact;
                    case 4 -> r.droppable = !r.droppable;
                    default -> {
                        int idx = 0;
                        // Finds the current threshold in PRESETS; a value not in the list stays at
                        // index 0. For example, 10 → index 2 → 20; 7 → index 0 → 5; 200 → index 6
                        // → -1.
                        for (int i = 0; i < PRESETS.length; i++) if (PRESETS[i] == r.threshold) idx = i;
                        r.threshold = PRESETS[(idx + 1) % PRESETS.length];
                    }
                }
                // Reports the change to BreakGuard and re-snapshots so the next frame shows it;
                // returning true keeps the click from reaching the widgets underneath.
                BreakGuard.changed();
                itemList = new ArrayList<>(BreakGuard.items().entrySet());
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
