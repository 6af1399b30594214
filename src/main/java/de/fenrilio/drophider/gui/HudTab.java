/*
 * Builds the HUD tab: a card per HUD with a visibility switch and a move button, plus buttons to
 * move all HUDs and to show or hide all of them. rows() makes a fresh Row table on every call,
 * pairing an HUD id with a check for its feature and an action that enables it. A switch reads
 * on(), true only when the feature is on and HudLook does not hide the id. It writes through
 * set(), which saves the config after each change. Drawing walks the same rows() with the same
 * 24-pixel step and start offset as method_25426, so cards line up with their widgets.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.ChestHud;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.hud.HudLook;

import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Tab "HUD" – jedes HUD abschaltbar (ohne die Funktion zu ändern) und im Editor
 * verschiebbar.
 */
public class HudTab extends DropHiderTabScreen {

    /**
     * Each card is drawn 2 pixels shorter than this step, leaving a gap between rows.
     */
    private static final int ROW_H = 24;

    /**
     * id is the key passed to HudLook and HudEditScreen; feature reports whether the function
     * runs; enable turns it on.
     */
    private record Row(String id, String name, String desc,
                       BooleanSupplier feature, Runnable enable) {
    }

    private static Row[] rows() {
        // The info row counts as on when either rtpHud or shardHud is set, but enabling sets only
        // rtpHud. The chest row reads ChestHud::shown and turns on both chestTrackerEnabled and
        // hudEnabled.
        return new Row[]{
                new Row("break", "Break-HUD", "Haltbarkeit des Werkzeugs",
                        () -> DropHiderConfig.breakHud, () -> DropHiderConfig.breakHud = true),
                new Row("job", "Job-HUD", "Job-Fortschritt und Verdienst",
                        () -> DropHiderConfig.jobHud, () -> DropHiderConfig.jobHud = true),
                new Row("jobquests", "Job-Aufgaben", "Tagesaufgaben und Jobitem",
                        () -> DropHiderConfig.jobQuestHud, () -> DropHiderConfig.jobQuestHud = true),
                new Row("info", "Info-HUD", "RTP-Zeiten und Shard-Kurse",
                        () -> DropHiderConfig.rtpHud || DropHiderConfig.shardHud,
                        () -> DropHiderConfig.rtpHud = true),
                new Row("block", "Block-HUD", "Angeschauter Block mit Marktpreis",
                        () -> DropHiderConfig.blockHud, () -> DropHiderConfig.blockHud = true),
                new Row("chest", "Kisten-HUD", "Inhalt der angeschauten Kiste",
                        ChestHud::shown, () -> {
                            DropHiderConfig.chestTrackerEnabled = true;
                            DropHiderConfig.hudEnabled = true;
                        }),
                new Row("timer", "Timer", "Laufende Timer", () -> DropHiderConfig.timerHud,
                        () -> DropHiderConfig.timerHud = true),
                new Row("elytra", "Elytra-HUD", "Tempo, Höhe, Raketen beim Gleiten",
                        () -> DropHiderConfig.elytraHud, () -> DropHiderConfig.elytraHud = true),
                new Row("map", "Karten-Vorschau", "Karte in der Hand",
                        () -> DropHiderConfig.mapHud, () -> DropHiderConfig.mapHud = true),
                new Row("inv", "Inventar-Widget", "Inventar dauerhaft am Rand",
                        () -> DropHiderConfig.invWidget, () -> DropHiderConfig.invWidget = true),
                new Row("armor", "Rüstungs-Widget", "Rüstung mit Haltbarkeit",
                        () -> DropHiderConfig.armorWidget, () -> DropHiderConfig.armorWidget = true)
        };
    }

    public HudTab(class_437 parent) {
        super(parent, Category.HUD);
    }

    /**
     * Needs both the feature and visibility, so a hidden but running HUD shows as off.
     */
    private static boolean on(Row r) {
        return r.feature().getAsBoolean() && !HudLook.hidden(r.id());
    }

    /**
     * Echter Schalter. „Aus" stellt nur das Bild ab – die Funktion läuft weiter.
     */
    private static void set(Row r, boolean v) {
        // Switching on unhides the id and runs enable only if the feature is off. Switching off
        // only hides the id and never turns the feature off. Each toggleHidden call is guarded by
        // the current hidden state, so it only runs when the state differs from the target.
        if (v) {
            if (HudLook.hidden(r.id())) {
                HudLook.toggleHidden(r.id());
            }
            if (!r.feature().getAsBoolean() && r.enable() != null) {
                r.enable().run(); // Funktion mit einschalten, falls sie aus ist
            }
        } else if (!HudLook.hidden(r.id())) {
            // Nur ausblenden; die Funktion bleibt an.
            HudLook.toggleHidden(r.id());
        }
        // Saves after every single row, so the show-all and hide-all buttons save once per row.
        DropHiderConfig.save();
    }

    protected void method_25426() {
        addTabs();
        int y = ct();

        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Alle HUDs verschieben …")),
                b -> field_22787.method_1507(new HudEditScreen(this)))
                .bounds(cl(), y, 160, 18).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Alle einblenden")),
                b -> {
                    // Applies set to each row, then calls method_41843 once after the loop.
                    for (Row r : rows()) {
                        set(r, true);
                    }
                    method_41843();
                })
                .bounds(cl() + 166, y, 110, 18).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Alle ausblenden")),
                b -> {
                    for (Row r : rows()) {
                        set(r, false);
                    }
                    method_41843();
                })
                .bounds(cl() + 282, y, 110, 18).build());
        y += 28;

        // Move buttons are right-aligned, 96 wide; the switch sits 34 pixels to their left.
        int bx = cl() + cw() - 96;
        for (Row r : rows()) {
            method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Verschieben")),
                            b -> field_22787.method_1507(new HudEditScreen(this, r.id())))
                    .bounds(bx, y + 3, 96, 16).build());
            // The switch reads on(r) through a supplier, so it reflects the current config rather
            // than the state at init.
            method_37063(new ToggleSwitch(bx - 24 - 10, y + 6,
                    class_2561.method_43470(I18n.t(r.name())),
                    () -> on(r), v -> set(r, v)));
            y += ROW_H;
        }
        // Hotbar: nur verschiebbar, kein Schalter.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Verschieben")),
                        b -> field_22787.method_1507(new HudEditScreen(this, "hotbar")))
                .bounds(bx, y + 3, 96, 16).build());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        int y = ct() + 28;
        // Text width leaves room for the 96-pixel button, the switch and the gaps, i.e. cw() -
        // 140.
        int tw = cw() - 96 - 24 - 20;
        for (Row r : rows()) {
            Theme.box(g, cl(), y, cw(), ROW_H - 2, Theme.CARD, Theme.CARD_EDGE);
            drawFit(g, I18n.t(r.name()), cl() + 6, y + 3, tw,
                    on(r) ? Theme.TEXT : Theme.MUTED);
            String d = I18n.t(r.desc());
            // A disabled feature takes priority over the hidden note; otherwise the row's own
            // description shows.
            if (!r.feature().getAsBoolean()) {
                d = I18n.t("Funktion aus – Schalter an schaltet sie ein");
            } else if (HudLook.hidden(r.id())) {
                d = I18n.t("Ausgeblendet – Funktion läuft weiter");
            }
            g.method_51433(field_22793, field_22793.method_27523(d, tw),
                    cl() + 6, y + 12, Theme.FAINT, false);
            y += ROW_H;
        }
        // Hotbar – kein Schalter, nur der Verschiebe-Knopf.
        Theme.box(g, cl(), y, cw(), ROW_H - 2, Theme.CARD, Theme.CARD_EDGE);
        // The hotbar card sits right after the last row, level with its move button placed in
        // method_25426.
        g.method_51433(field_22793, "Hotbar", cl() + 6, y + 3, Theme.TEXT, false);
        g.method_51433(field_22793, I18n.t("Position und Größe der Hotbar"), cl() + 6, y + 12, Theme.FAINT, false);
    }
}
