/*
 * Shows the RTP settings tab: four toggle switches bound to DropHiderConfig flags, each saving the
 * config as soon as it changes, plus buttons that open RtpScreen and clear the stored favourites.
 * ROWS supplies each toggle's label and a muted description. The setup method places the switches
 * and the render method draws the matching text, both on the same 30-pixel row pitch from ct() +
 * 4, so switches and text line up. Render also reports the last visited world from
 * DropHiderConfig.rtpLastWorld.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.rtp.RtpScreen;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** RTP options tab – toggles for the RTP features plus buttons to open the RTP menu and clear favourites. */
public class RtpTab extends DropHiderTabScreen {

    /**
     * Each entry is {label, description}, both passed through I18n.t before display; the toggles
     * below refer to fixed indices 0 to 3 and fixed y offsets, so adding or reordering rows needs
     * matching changes in the setup method.
     */
    private static final String[][] ROWS = {
            {"Eigenes RTP-Menü bei /rtp", "Statt des Server-Menüs öffnet /rtp das MULTIMOD-RTP-Fenster"},
            {"/rtp in der Plotwelt", "In CB1–6, Redstone und Luxury-Island öffnet /rtp das RTP-Fenster mit der zuletzt besuchten Farmwelt"},
            {"RTP-Zeiten im HUD", "Abbruch-Fenster, Abklingzeit (je Farmwelt) und Spawn-Schutz im Info-HUD"},
            {"Bei Abklingzeit Farmwelt wechseln", "/rtp mit Abklingzeit → zufällige andere Farmwelt ohne Abklingzeit, dort wird der RTP ausgeführt"},
    };

    public RtpTab(class_437 parent) {
        super(parent, Category.RTP);
    }

    @Override
    protected void method_25426() {
        addTabs();
        int y = ct() + 4;
        // The switch column is 24 pixels in from the right side; render keeps row text 10 pixels
        // clear of it by limiting width to cw() - 24 - 10.
        int tx = cl() + cw() - 24;
        // Each switch reads its flag through the supplier and on change writes it and saves
        // immediately; offsets 2, 32, 62 and 92 match row i drawn at y + i * 30.
        method_37063(new ToggleSwitch(tx, y + 2, class_2561.method_43470(I18n.t(ROWS[0][0])), () -> DropHiderConfig.rtpReplaceMenu, v -> { DropHiderConfig.rtpReplaceMenu = v; DropHiderConfig.save(); }));
        method_37063(new ToggleSwitch(tx, y + 32, class_2561.method_43470(I18n.t(ROWS[1][0])), () -> DropHiderConfig.rtpPlotMenu, v -> { DropHiderConfig.rtpPlotMenu = v; DropHiderConfig.save(); }));
        method_37063(new ToggleSwitch(tx, y + 62, class_2561.method_43470(I18n.t(ROWS[2][0])), () -> DropHiderConfig.rtpHud, v -> { DropHiderConfig.rtpHud = v; DropHiderConfig.save(); }));
        method_37063(new ToggleSwitch(tx, y + 92, class_2561.method_43470(I18n.t(ROWS[3][0])), () -> DropHiderConfig.rtpFarmHop, v -> { DropHiderConfig.rtpFarmHop = v; DropHiderConfig.save(); }));
        // The button row at y + 130 sits below the last description line, which is drawn at y +
        // 101.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("RTP-Menü öffnen")), b -> field_22787.method_1507(new RtpScreen()))
                .bounds(cl(), y + 130, 130, 18).build());
        // Favourites are cleared by storing an empty string and saving; the two buttons are 130
        // wide with an 8-pixel gap, hence the 138 offset.
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Favoriten löschen")), () -> {
            DropHiderConfig.rtpFavorites = "";
            DropHiderConfig.save();
        }).bounds(cl() + 138, y + 130, 130, 18).build());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        int y = ct() + 4;
        for (int i = 0; i < ROWS.length; i++) {
            drawFit(g, I18n.t(ROWS[i][0]), cl(), y + i * 30, cw() - 24 - 10, Theme.TEXT);
            g.method_51433(field_22793, field_22793.method_27523(I18n.t(ROWS[i][1]), cw() - 24 - 10), cl(), y + i * 30 + 11, Theme.MUTED, false);
        }
        // Only the exact value "nether" shows Nether; any other value, including null, falls back
        // to the translated farm world label.
        String line1 = "nether".equals(DropHiderConfig.rtpLastWorld) ? "Nether" : I18n.t("Farmwelt");
        g.method_51433(field_22793, I18n.t("Zuletzt besucht: ") + line1, cl(), y + 156, Theme.FAINT, false);
    }
}
