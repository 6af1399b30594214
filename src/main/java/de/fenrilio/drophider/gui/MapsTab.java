/*
 * Settings tab for the map-art preview HUD. Each Row pairs a label and description with a getter
 * and setter on DropHiderConfig. Setup adds one ToggleSwitch per row at the right edge, plus −/+
 * size buttons and a button that opens HudEditScreen. method_25394 draws the matching texts at the
 * same row offsets, so both methods must agree on the start y, ROW_H and by. Render also shows a
 * status for the current map, taken from BuildHelper and MapArtHud.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.build.BuildHelper;
import de.fenrilio.drophider.build.MapArtHud;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.HudEditScreen;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class MapsTab extends DropHiderTabScreen {

    /**
     * name and desc are source-language texts passed through I18n.t wherever they are shown.
     */
    private record Row(String name, String desc, BooleanSupplier get, Consumer<Boolean> set) {}

    private static final Row[] ROWS = {
            new Row("Karten-Vorschau im HUD", "Zeigt die Map-Art, auf der du stehst, aus deiner Litematica-Schematic",
                    () -> DropHiderConfig.mapHud, v -> DropHiderConfig.mapHud = v),
            new Row("Fortschritt anzeigen", "Prozent, fehlende und falsche Blöcke unter der Karte",
                    () -> DropHiderConfig.mapHudText, v -> DropHiderConfig.mapHudText = v),
            new Row("Falsche Blöcke rot", "Steht dort ein anderer Block als im Plan, wird der Punkt rot",
                    () -> DropHiderConfig.mapHudErrors, v -> DropHiderConfig.mapHudErrors = v),
            new Row("Spieler-Pfeil", "Dein Standort und deine Blickrichtung auf der Karte",
                    () -> DropHiderConfig.mapHudArrow, v -> DropHiderConfig.mapHudArrow = v),
    };
    /**
     * Each row holds the name at offset 0, the description at 11 and the switch at 2.
     */
    private static final int ROW_H = 28;

    public MapsTab(class_437 parent) {
        super(parent, Category.MAPS);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // The 4 px top offset must match the one used in method_25394.
        int y = ct() + 4;
        // The 24 px switch sits flush against the right edge of the content area.
        int x = cl() + cw() - 24;

        for (int i = 0; i < ROWS.length; i++) {
            Row r = ROWS[i];
            method_37063(new ToggleSwitch(x, y + i * ROW_H + 2, class_2561.method_43470(I18n.t(r.name())), r.get(),
                    v -> { r.set().accept(v); DropHiderConfig.save(); }));
        }

        // Below the last row: with four rows, by = ct() + 4 + 112 + 6 = ct() + 122.
        int by = y + ROWS.length * ROW_H + 6;
        // Groesse der Karten-Vorschau
        method_37063(FlatButton.of(class_2561.method_43470("−"), b -> scale(-0.25f)).bounds(cl() + 70, by, 18, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470("+"), b -> scale(0.25f)).bounds(cl() + 120, by, 18, 16).build());
        // HUD im Editor verschieben
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("HUD verschieben …")),
                        b -> field_22787.method_1507(new HudEditScreen(this)))
                .bounds(cl() + 150, by, 120, 16).build());
    }

    /**
     * Steps by 0.25 and clamps to 0.5–3, e.g. 2.9 + 0.25 = 3.15 is stored as 3.
     */
    private static void scale(float d) {
        DropHiderConfig.mapHudScale = Math.max(0.5f, Math.min(3f, DropHiderConfig.mapHudScale + d));
        DropHiderConfig.save();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        int y = ct() + 4;
        for (int i = 0; i < ROWS.length; i++) {
            // Text width cw() − 34 leaves a 10 px gap before the switch.
            drawFit(g, I18n.t(ROWS[i].name()), cl(), y + i * ROW_H, cw() - 24 - 10, Theme.TEXT);
            g.method_51433(field_22793, field_22793.method_27523(I18n.t(ROWS[i].desc()), cw() - 24 - 10),
                    cl(), y + i * ROW_H + 11, Theme.MUTED, false);
        }

        int by = y + ROWS.length * ROW_H + 6;
        g.method_51433(field_22793, I18n.t("Größe"), cl(), by + 4, Theme.TEXT, false);
        // Shown as a whole percent, e.g. 1.25 gives "125 %".
        String pct = Math.round(DropHiderConfig.mapHudScale * 100f) + " %";
        g.method_51433(field_22793, pct, cl() + 104 - field_22793.method_1727(pct) / 2, by + 4, Theme.MUTED, false);

        int sy = by + 30;
        g.method_51433(field_22793, I18n.t("Aktuelle Karte"), cl(), sy, Theme.TEXT, false);
        String status;
        // The first failing check decides the message, so a missing Litematica hides all other
        // states.
        if (!BuildHelper.litematicaLoaded()) {
            status = I18n.t("Litematica ist nicht installiert – die Karten-Vorschau braucht eine Litematica-Platzierung.");
        } else if (!DropHiderConfig.mapHud) {
            status = I18n.t("Karten-Vorschau ist aus.");
        } else if (MapArtHud.scanning()) {
            status = I18n.t("Schematic wird gelesen …");
        } else if (!MapArtHud.active()) {
            status = I18n.t("Hier liegt keine Map-Art aus deiner Schematic. Stell dich auf die Fläche der Karte.");
        } else {
            // Only reached when Litematica is loaded, the HUD is on, no scan is running and a map
            // is active.
            status = I18n.t("Karte bei ") + MapArtHud.originX() + " / " + MapArtHud.originZ()
                    + "  ·  " + MapArtHud.done() + " / " + MapArtHud.target() + I18n.t(" Blöcke  ·  ") + MapArtHud.progressText();
        }
        int ly = sy + 12;
        // The status is split into lines of at most cw() px, each 10 px apart, so the footer below
        // follows wherever the status ends.
        for (class_5481 line : field_22793.method_1728(class_2561.method_43470(status), cw())) {
            g.method_51430(field_22793, line, cl(), ly, Theme.MUTED, false);
            ly += 10;
        }
        // The footer sits 8 px below the last status line.
        g.method_51433(field_22793, field_22793.method_27523(
                I18n.t("Karten sind 128 × 128 Blöcke im Raster der Minecraft-Karten. Die Vorschau prüft die oberste Schicht jeder Spalte."), cw()),
                cl(), ly + 8, Theme.FAINT, false);
    }
}
