/*
 * Builds a two-column settings page of on/off switches for OPSUCHT flags in DropHiderConfig,
 * grouped under section headings. The init method fills the left column first, then resets y to
 * the content top and fills the right column. heading and toggle each record a text entry in the
 * shared labels list and return the next free y, so calls are chained through y. Each toggle also
 * adds a switch that writes its flag and saves the config at once. renderCardsBelowWidgets then
 * draws every recorded entry and a divider between the columns.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Schalter der OPSUCHT-spezifischen Features (zweispaltig, kompakte Zeilen). */
public class OpsuchtTab extends DropHiderTabScreen {
    /**
     * Vertical step per switch row, in pixels; headings use their own 13 px step.
     */
    private static final int ROW = 16;
    /**
     * Each entry is {text, x, y, color}, cast back to those types when rendered, so the order of
     * the four values must stay fixed.
     */
    private final List<Object[]> labels = new ArrayList<>(); // {string, x, y, color}
    /**
     * Set at the start of init; toggle uses it to place the switch, and rendering uses it to clip
     * text, so it must be set before the first toggle call.
     */
    private int colW;

    public OpsuchtTab(class_437 parent) { super(parent, Category.OPSUCHT); }

    @Override
    protected void method_25426() {
        addTabs();
        // Init can run again on the same screen, for example after a resize, so old entries are
        // dropped first or every label would be drawn twice.
        labels.clear();
        // Two equal columns with a 16 px gap: a content width of 400 gives colW 192, and the right
        // column starts at cl() + 208.
        this.colW = (cw() - 16) / 2;
        int x = cl(), y = ct();

        y = heading(I18n.t("PLOTWELT & MINIONS"), x, y);
        y = toggle(x, y, I18n.t("Minion-Status im Minion-Menü färben"), () -> DropHiderConfig.minionOverlay, v -> DropHiderConfig.minionOverlay = v);
        y = toggle(x, y, I18n.t("Meldung, wenn ein Minion zurück ist"), () -> DropHiderConfig.minionNotify, v -> DropHiderConfig.minionNotify = v);
        y = toggle(x, y, I18n.t("Erinnerung, wenn ein Minion-Upgrade fertig ist"), () -> DropHiderConfig.minionUpgradeRemind, v -> DropHiderConfig.minionUpgradeRemind = v);
        y = toggle(x, y, I18n.t("Nach dem Bieten zurück ins Auktionshaus (gleiche Seite/Sortierung)"), () -> DropHiderConfig.ahReturn, v -> DropHiderConfig.ahReturn = v);
        y = toggle(x, y, I18n.t("Auto /fly in der Redstonewelt"), () -> DropHiderConfig.autoFly, v -> DropHiderConfig.autoFly = v);
        y = toggle(x, y, I18n.t("Eigenes /home-Menü"), () -> DropHiderConfig.homeMenu, v -> DropHiderConfig.homeMenu = v);
        y = toggle(x, y, I18n.t("Müllleimer als echter Müllleimer"), () -> DropHiderConfig.trashBin, v -> DropHiderConfig.trashBin = v);
        y = toggle(x, y, I18n.t("Eigenes /markt-Menü (Suchleiste, Verlauf, Aufträge)"), () -> DropHiderConfig.marketMenu, v -> DropHiderConfig.marketMenu = v);
        y = toggle(x, y, I18n.t("Enderkiste im Inventar sofort laden (/ec, 1 s Befehlssperre)"), () -> DropHiderConfig.ecHubAutoLoad, v -> DropHiderConfig.ecHubAutoLoad = v);

        // The extra 6 px separates a new section from the last switch above it.
        y = heading(I18n.t("SONDERITEMS"), x, y + 6);
        y = toggle(x, y, I18n.t("Nutzungen über der Hotbar"), () -> DropHiderConfig.usageHud, v -> DropHiderConfig.usageHud = v);
        y = toggle(x, y, I18n.t("… dauerhaft anzeigen"), () -> DropHiderConfig.usageHudPermanent, v -> DropHiderConfig.usageHudPermanent = v);
        y = toggle(x, y, I18n.t("… als „Haltbarkeit: x/y“"), () -> DropHiderConfig.usageHudOpsuchtFormat, v -> DropHiderConfig.usageHudOpsuchtFormat = v);
        y = toggle(x, y, I18n.t("Slot-Anzeige: Rucksack/Filter/Kompressor"), () -> DropHiderConfig.slotInfo, v -> DropHiderConfig.slotInfo = v);
        y = toggle(x, y, I18n.t("Shardanzeige (OPShards-Preis im Tooltip)"), () -> DropHiderConfig.shardShopTooltip, v -> DropHiderConfig.shardShopTooltip = v);
        y = toggle(x, y, I18n.t("Amboss-Sound stumm (Auto-Komprimierer)"), () -> DropHiderConfig.muteAnvil, v -> DropHiderConfig.muteAnvil = v);

        // rechte Spalte
        int rx = cl() + colW + 16;
        // The right column restarts at the content top, so both columns begin level; neither
        // column's height is checked against the bottom edge.
        y = ct();
        y = heading("SPEED", rx, y);
        y = toggle(rx, y, I18n.t("Speed-Werte im Tooltip"), () -> DropHiderConfig.speedTooltip, v -> DropHiderConfig.speedTooltip = v);
        y = toggle(rx, y, I18n.t("Berechneter Speed neben dem Inventar"), () -> DropHiderConfig.speedPanel, v -> DropHiderConfig.speedPanel = v);
        y = heading(I18n.t("OPTIK"), rx, y + 6);
        y = toggle(rx, y, I18n.t("Talismanrucksack in der Zweithand ausblenden"), () -> DropHiderConfig.hideTalismanOffhand, v -> DropHiderConfig.hideTalismanOffhand = v);
        y = toggle(rx, y, I18n.t("Server-Texturen auf dem eigenen Kopf aus"), () -> DropHiderConfig.hideHeadModels, v -> DropHiderConfig.hideHeadModels = v);
        y = toggle(rx, y, I18n.t("Werkbank-/Amboss-Knopf im Inventar"), () -> DropHiderConfig.craftButtons, v -> DropHiderConfig.craftButtons = v);
        y = toggle(rx, y, I18n.t("SmolPeople (andere Spieler kleiner)"), () -> DropHiderConfig.smolPeople, v -> DropHiderConfig.smolPeople = v);
        y = toggle(rx, y, I18n.t("F5: Bewegungsanimation aus (Schaufensterpuppe)"), () -> DropHiderConfig.f5Mannequin, v -> DropHiderConfig.f5Mannequin = v);
        y = toggle(rx, y, I18n.t("F5: Offhand-Item ruhig (wackelt nicht mit)"), () -> DropHiderConfig.f5OffhandStill, v -> DropHiderConfig.f5OffhandStill = v);
        y = toggle(rx, y, I18n.t("F5: Item in der Haupthand klein"), () -> DropHiderConfig.f5SmallItem, v -> DropHiderConfig.f5SmallItem = v);
        y = heading(I18n.t("TRESOR & PETS"), rx, y + 6);
        y = toggle(rx, y, I18n.t("Tresor-Übersicht (alle Seiten auf einmal)"), () -> DropHiderConfig.tresorOverlay, v -> DropHiderConfig.tresorOverlay = v);
        y = toggle(rx, y, I18n.t("Ausgerüstetes Pet im Inventar"), () -> DropHiderConfig.petSlot, v -> DropHiderConfig.petSlot = v);
        y = toggle(rx, y, I18n.t("Pets ausblenden (laufende Begleiter, NPCs/Kisten bleiben)"), () -> DropHiderConfig.hidePets, v -> DropHiderConfig.hidePets = v);
        y = toggle(rx, y, I18n.t("OPSUCHT-Items in REI (wenn installiert)"), () -> DropHiderConfig.reiItems, v -> DropHiderConfig.reiItems = v);
        y = toggle(rx, y, I18n.t("Live-Titel als Chatnachricht"), () -> DropHiderConfig.liveTitleToChat, v -> DropHiderConfig.liveTitleToChat = v);
        y = toggle(rx, y, I18n.t("Battlepass + Login Streaks: eingesammelt ✗ / OPPass 🔒 markieren"), () -> DropHiderConfig.battlepassMarks, v -> DropHiderConfig.battlepassMarks = v);
    }

    /**
     * Queues the heading text 2 px below y in the soft accent color and returns y + 13 as the top
     * of the next row.
     */
    private int heading(String t, int x, int y) {
        this.labels.add(new Object[]{t, x, y + 2, Theme.ACCENT_SOFT});
        return y + 13;
    }

    /**
     * Queues the label 3 px below y at the column's left edge and puts the switch in the last 24
     * px of the column, 2 px below y. The setter is wrapped so every flip saves the config right
     * away. Returns y + ROW.
     */
    private int toggle(int x, int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
        this.labels.add(new Object[]{label, x, y + 3, Theme.TEXT});
        this.method_37063(new ToggleSwitch(x + this.colW - 24, y + 2, class_2561.method_43470(label), get, v -> { set.accept(v); DropHiderConfig.save(); }));
        return y + ROW;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        for (Object[] l : this.labels) {
            // Both labels and headings get colW - 30 px: the 24 px switch slot plus a 6 px gap, so
            // longer text is fitted before it reaches the switch.
            drawFit(g, (String) l[0], (int) l[1], (int) l[2], this.colW - 24 - 6, (int) l[3]);
        }
        // A 1 px wide vertical line at colW + 7, the middle of the 16 px column gap, running from
        // the content top to the content bottom.
        g.method_25294(cl() + this.colW + 7, ct(), cl() + this.colW + 8, cb(), 0xFF1C1D22);
    }
}
