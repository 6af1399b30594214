/*
 * Manages countdown timers. method_25426 adds config toggles that save at once, name and duration
 * fields, and buttons that save a preset or start a one-off timer through Timers. method_25394
 * draws the help text, the preset list and the running timers. While drawing, it rebuilds boxes
 * with each row's clickable areas, and method_25402 hit-tests clicks against that list, so clicks
 * act on the rows as last drawn. The indices stored in boxes are positions in Timers.presets() and
 * Timers.running() at draw time.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.timer.Timers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Timer tab: presets ("Vorlagen") on the left, running timers on the right. */
public class TimerTab extends DropHiderTabScreen {
    private class_342 name, dur;
    /**
     * Feedback shown above the lists; set by the preset and start buttons, and cleared after a
     * successful start.
     */
    private String status = "";
    /**
     * Two columns colW wide with 16 pixels between; rightX is the right column's left edge, listY
     * the top of both lists.
     */
    private int colW, rightX, listY;
    /** Clickable row boxes rebuilt per frame: {x,y,w,h,action,index}. action 0=start preset, 1=delete preset, 2=stop. */
    private final List<int[]> boxes = new ArrayList<>();

    public TimerTab(class_437 parent) {
        super(parent, Category.TIMER);
    }

    @Override
    protected void method_25426() {
        addTabs();

        // E.g. cw 400 gives colW 192, and the right column starts 208 pixels right of cl.
        colW = (cw() - 16) / 2;
        rightX = cl() + colW + 16;

        // Switches stack 14 pixels apart at the right edge; method_25394 draws their captions to
        // the left of x.
        int x = cl() + cw() - 24, y = ct() + 2;
        method_37063(new ToggleSwitch(x, y, class_2561.method_43470(I18n.t("Timer-HUD")),
                () -> DropHiderConfig.timerHud, v -> {
            // Each toggle writes its flag and saves the config right away.
            DropHiderConfig.timerHud = v;
            DropHiderConfig.save();
        }));
        method_37063(new ToggleSwitch(x, y + 14, class_2561.method_43470(I18n.t("Erfolgssound")),
                () -> DropHiderConfig.timerSound, v -> {
            DropHiderConfig.timerSound = v;
            DropHiderConfig.save();
        }));
        method_37063(new ToggleSwitch(x, y + 28, class_2561.method_43470(I18n.t("Roter Titel")),
                () -> DropHiderConfig.timerTitle, v -> {
            DropHiderConfig.timerTitle = v;
            DropHiderConfig.save();
        }));

        int fy = ct() + 50;
        name = method_37063(new class_342(this.field_22793, cl(), fy, colW - 70, 16,
                class_2561.method_43470(I18n.t("Name"))));
        name.method_1880(24);
        // Rejects any text containing | or ;.
        name.method_1890(s -> !s.contains("|") && !s.contains(";"));
        dur = method_37063(new class_342(this.field_22793, cl() + colW - 66, fy, 66, 16,
                class_2561.method_43470(I18n.t("Dauer"))));
        dur.method_1880(12);

        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Als Vorlage")), b -> {
            // Timers.parse yields seconds; zero or less counts as unreadable and only sets status,
            // leaving both fields as typed.
            int sec = Timers.parse(dur.method_1882());
            if (sec <= 0) {
                status = I18n.t("Dauer nicht erkannt – z. B. 10min, 1h30m, 90s oder 2:30.");
                return;
            }
            // A blank name falls back to the formatted duration; sec * 1000L multiplies as long,
            // so large second counts cannot overflow int.
            String n = name.method_1882().isBlank() ? Timers.format(sec * 1000L) : name.method_1882().trim();
            Timers.addPreset(n, sec);
            status = I18n.t("Vorlage gespeichert: ") + n;
            // Fields are emptied only after the preset is saved.
            name.method_1852("");
            dur.method_1852("");
        }).bounds(cl(), fy + 20, (colW - 4) / 2, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Einmal starten")), b -> {
            int sec = Timers.parse(dur.method_1882());
            if (sec <= 0) {
                status = I18n.t("Dauer nicht erkannt – z. B. 10min, 1h30m, 90s oder 2:30.");
                return;
            }
            // The raw name text, which may be empty, goes to Timers.start; no default name is made
            // here and the fields keep their text.
            Timers.start(name.method_1882(), sec);
            status = "";
        }).bounds(cl() + (colW + 4) / 2, fy + 20, (colW - 4) / 2, 16).build());

        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("HUD verschieben …")),
                b -> field_22787.method_1507(new HudEditScreen(this))).bounds(rightX, fy + 20, colW, 16).build());
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Alle stoppen")), Timers::stopAll)
                .bounds(rightX, fy, colW, 16).build());

        // The lists begin 52 pixels below the form row, which leaves space for the buttons and for
        // the status line at listY-12.
        listY = fy + 52;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        // Toggle captions drawn right-aligned before each switch.
        int tx = cl() + cw() - 24 - 6;
        String[] lbl = {I18n.t("Timer im HUD anzeigen"), I18n.t("Erfolgssound bei Ablauf"),
                I18n.t("Roter, blinkender Titel bei Ablauf")};
        // Captions share the right column minus the switch and a gap. w is capped at rmax so a
        // long caption's left edge stays inside the column while drawFit fits its text.
        int rmax = colW - 24 - 6;
        for (int i = 0; i < lbl.length; i++) {
            int w = Math.min(rmax, this.field_22793.method_1727(lbl[i]));
            drawFit(g, lbl[i], tx - w, ct() + 3 + i * 14, rmax, Theme.MUTED);
        }

        drawFit(g, I18n.t("Befehl: /timer start <Dauer> [Name]"), cl(), ct() + 3, colW, Theme.TEXT);
        drawFit(g, I18n.t("Dauer: 10min · 1h30m · 90s · 2:30 · 5 (= Minuten)"), cl(), ct() + 15, colW, Theme.FAINT);
        drawFit(g, I18n.t("/timer stop [Name] · /timer list"), cl(), ct() + 27, colW, Theme.FAINT);

        // Placeholders are drawn only while a field is empty and unfocused.
        if (name.method_1882().isEmpty() && !name.method_25370()) {
            g.method_51433(this.field_22793, I18n.t("Name (optional)"), name.method_46426() + 4, name.method_46427() + 4, Theme.FAINT, false);
        }
        if (dur.method_1882().isEmpty() && !dur.method_25370()) {
            g.method_51433(this.field_22793, "10min", dur.method_46426() + 4, dur.method_46427() + 4, Theme.FAINT, false);
        }
        if (!status.isEmpty()) {
            g.method_51433(this.field_22793, this.field_22793.method_27523(status, colW),
                    cl(), listY - 12, Theme.ACCENT, false);
        }

        // boxes is rebuilt from scratch each frame; both lists below add their clickable areas
        // again.
        boxes.clear();

        // ── Presets: click the row to start, the × to delete ──
        g.method_51433(this.field_22793, I18n.t("VORLAGEN · Klick startet"), cl(), listY, Theme.ACCENT_SOFT, false);
        List<Timers.Preset> pre = Timers.presets();
        int y = listY + 12;
        if (pre.isEmpty()) {
            g.method_51433(this.field_22793, I18n.t("Noch keine Vorlagen – oben Name und Dauer eingeben."),
                    cl(), y, Theme.FAINT, false);
        }
        // Rows are 16 high at 18-pixel steps and stop before one would pass cb. Rows that are not
        // drawn get no box and cannot be clicked.
        for (int i = 0; i < pre.size() && y + 17 <= cb(); i++, y += 18) {
            Timers.Preset p = pre.get(i);
            boolean hover = mx >= cl() && mx < cl() + colW && my >= y && my < y + 16;
            Theme.box(g, cl(), y, colW, 16, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            g.method_51433(this.field_22793, "▶", cl() + 5, y + 4, Theme.GREEN, false);
            g.method_51433(this.field_22793, this.field_22793.method_27523(p.name(), colW - 80), cl() + 16, y + 4, Theme.TEXT, false);
            String d = Timers.format(p.seconds() * 1000L);
            g.method_51433(this.field_22793, d, cl() + colW - 18 - this.field_22793.method_1727(d), y + 4, Theme.MUTED, false);
            int bx = cl() + colW - 12;
            g.method_51433(this.field_22793, "✕", bx, y + 4, hover && mx >= bx ? Theme.RED : Theme.FAINT, false);
            // The start box covers the row up to colW-14 and the delete box the last 14 pixels, so
            // the two never overlap.
            boxes.add(new int[]{bx - 2, y, 14, 16, 1, i}); // delete
            boxes.add(new int[]{cl(), y, colW - 14, 16, 0, i}); // start
        }

        // ── Running timers: × stops ──
        g.method_51433(this.field_22793, I18n.t("LÄUFT GERADE"), rightX, listY, Theme.ACCENT_SOFT, false);
        List<Timers.Timer> run = Timers.running();
        y = listY + 12;
        if (run.isEmpty()) {
            g.method_51433(this.field_22793, I18n.t("Kein Timer aktiv."), rightX, y, Theme.FAINT, false);
        }
        for (int i = 0; i < run.size() && y + 17 <= cb(); i++, y += 18) {
            Timers.Timer t = run.get(i);
            boolean hover = mx >= rightX && mx < rightX + colW && my >= y && my < y + 16;
            Theme.box(g, rightX, y, colW, 16, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            g.method_51433(this.field_22793, this.field_22793.method_27523(t.name(), colW - 80), rightX + 5, y + 4, Theme.TEXT, false);
            // left() feeds the same formatter as seconds * 1000 above; the text turns red at
            // 10_000 or less.
            String d = Timers.format(t.left());
            g.method_51433(this.field_22793, d, rightX + colW - 18 - this.field_22793.method_1727(d), y + 4,
                    t.left() <= 10_000L ? Theme.RED : Theme.ACCENT, false);
            int bx = rightX + colW - 12;
            g.method_51433(this.field_22793, "✕", bx, y + 4, hover && mx >= bx ? Theme.RED : Theme.FAINT, false);
            boxes.add(new int[]{bx - 2, y, 14, 16, 2, i}); // stop
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // When method_74245 returns 0, the event position is tested against boxes in insertion
        // order; the first hit acts and consumes the event.
        if (event.method_74245() == 0) {
            for (int[] b : boxes) {
                if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2]
                        && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                    if (b[4] == 0) {
                        // The preset is read again by its stored index and started with its name
                        // and seconds.
                        Timers.Preset p = Timers.presets().get(b[5]);
                        Timers.start(p.name(), p.seconds());
                    } else if (b[4] == 1) {
                        Timers.removePreset(b[5]);
                    } else {
                        Timers.stop(b[5]);
                    }
                    return true;
                }
            }
        }
        // Events that hit no box go on to the usual widget handling.
        return super.method_25402(event, doubleClick);
    }
}
