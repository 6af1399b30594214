/*
 * Settings tab for chest and inventory sorting, with an on/off switch, a two-option sort-order
 * chip bar, a key binding button and wrapped help text. The switch and the chip bar write into
 * DropHiderConfig and save the config right away on each change. While the key button is waiting
 * for a key, key events go to it instead of the screen.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.KeyBindButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class SortTab extends DropHiderTabScreen {
    /**
     * Kept so method_25404 can check whether the button is currently capturing a key.
     */
    private KeyBindButton keyButton;

    public SortTab(class_437 parent) {
        super(parent, Category.SORT);
    }

    @Override
    protected void method_25426() {
        addTabs();

        // The switch is pinned 24 px from the right edge; render draws its caption to the left of
        // it.
        int x = cl() + cw() - 24, y = ct() + 2;
        method_37063(new ToggleSwitch(x, y, class_2561.method_43470(I18n.t("Sortieren")), () -> DropHiderConfig.sortEnabled, v -> {
            DropHiderConfig.sortEnabled = v;
            DropHiderConfig.save();
        }));

        // Width is capped at 260 px and leaves 144 px on the right free, so the controls stay
        // clear of the switch column.
        int w = Math.min(260, cw() - 24 - 120);
        // The chip index goes straight into sortMode: 0 is alphabetical and 1 is by count.
        method_37063(new ChipBar(cl(), ct() + 40, w, List.of(class_2561.method_43470(I18n.t("Alphabet (A → Z)")), class_2561.method_43470(I18n.t("Anzahl (meiste zuerst)"))),
                () -> DropHiderConfig.sortMode, i -> {
            DropHiderConfig.sortMode = i;
            DropHiderConfig.save();
        }));

        keyButton = method_37063(new KeyBindButton(cl(), ct() + 78, w, DropHider.sortKey()));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        String sw = I18n.t("Sortieren per Taste an");
        // The caption is right-aligned so it ends 6 px before the switch.
        g.method_51433(this.field_22793, sw, cl() + cw() - 24 - 6 - this.field_22793.method_1727(sw), ct() + 3, Theme.MUTED, false);
        g.method_51433(this.field_22793, I18n.t("Kisten & Inventar sortieren"), cl(), ct() + 3, Theme.TEXT, false);

        g.method_51433(this.field_22793, I18n.t("SORTIEREN NACH"), cl(), ct() + 29, Theme.ACCENT_SOFT, false);
        g.method_51433(this.field_22793, I18n.t("TASTE"), cl(), ct() + 67, Theme.ACCENT_SOFT, false);

        // The help text starts below the key button, which sits at ct() + 78.
        int y = ct() + 108;
        String[] lines = {
                I18n.t("• Maus über eine Kiste, ein Fass, eine Shulker- oder Enderkiste halten und Taste drücken."),
                I18n.t("• Über dem eigenen Inventar: sortiert das Inventar (ohne Hotbar, Rüstung und gesperrte Slots)."),
                I18n.t("• Erst werden halbe Stapel zusammengelegt, dann wird geordnet."),
                I18n.t("• Alphabet: nach Item-Name. Anzahl: Items, von denen du am meisten hast, zuerst."),
                I18n.t("• Server-Menüs (AH, Markt, Tresor …) werden nie sortiert."),
                I18n.t("• Taste ändern: Feld anklicken, dann Taste oder Maustaste drücken (Rechtsklick = Standard: Mausrad-Klick).")
        };
        for (String l : lines) {
            // Each bullet wraps to the content width at 10 px per line, with 2 px extra between
            // bullets.
            for (var line : this.field_22793.method_1728(class_2561.method_43470(l), cw())) {
                g.method_51430(this.field_22793, line, cl(), y, Theme.MUTED, false);
                y += 10;
            }
            y += 2;
        }
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // While the button is capturing, every key goes to it rather than to the screen's own key
        // handling.
        if (keyButton != null && keyButton.isListening()) return keyButton.method_25404(event);
        return super.method_25404(event);
    }
}
