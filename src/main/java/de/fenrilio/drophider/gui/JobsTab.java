/*
 * Draws a jobs screen with a settings column on the right and live session stats plus a seven-day
 * history on the left. Setup lays out buttons, ToggleSwitch widgets and a minutes field from top
 * to bottom, and queues their text in `labels` for renderCardsBelowWidgets to draw. Every setting
 * change writes a DropHiderConfig field and then calls save. method_25394 draws the job chips and
 * records their rectangles in jobBoxes, and method_25402 hit-tests clicks against those rectangles
 * to toggle a job in the comma-separated jobTracked string. Chip clicks therefore only register
 * once a frame has been drawn with the layout fields that setup computed.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.jobs.JobTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/** Job level tracking: live (parsed) stats + a daily history table. */
public class JobsTab extends DropHiderTabScreen {
    private static final int ROW = 15;
    /**
     * Pause lengths in seconds, cycled in this order by the pause button and wrapping from 60 back
     * to 5.
     */
    private static final int[] PAUSES = {5, 10, 15, 30, 60};
    /**
     * Each entry is {text, x, y, color}, queued during setup and drawn each frame clipped to
     * rightW - 64.
     */
    private final List<Object[]> labels = new ArrayList<>();
    private int leftW, rightX, rightW, jobChipsY;
    /**
     * Each entry is {x, y, width, height, index into JobTracker.JOBS}, rebuilt on every render.
     */
    private final List<int[]> jobBoxes = new ArrayList<>();

    public JobsTab(class_437 parent) {
        super(parent, Category.JOBS);
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Cleared so a repeated run of setup does not draw stale label copies next to the new
        // ones.
        labels.clear();
        // The right column takes a third of the content width, capped at 210, and the left column
        // keeps the rest minus a 16 px gap; for example, cw 600 gives rightW 200, rightX cl+400
        // and leftW 384.
        rightW = Math.min(210, cw() / 3);
        rightX = cl() + cw() - rightW;
        leftW = cw() - rightW - 16;
        int y = ct();
        // Detail screens (drill-down from this overview).
        int bw = (leftW - 4) / 2;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Job-Statistik …")),
                b -> field_22787.method_1507(new JobListScreen(this))).bounds(cl(), y, bw, 20).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Job-Aufgaben …")),
                b -> field_22787.method_1507(new JobQuestScreen(this))).bounds(cl() + bw + 4, y, leftW - bw - 4, 20).build());

        labels.add(new Object[]{I18n.t("EINSTELLUNGEN"), rightX, y + 2, Theme.ACCENT_SOFT});
        y += 12;
        y = toggle(y, I18n.t("Job-HUD anzeigen"), () -> DropHiderConfig.jobHud, v -> DropHiderConfig.jobHud = v);
        y = toggle(y, I18n.t("Geld (+ pro Stunde)"), () -> DropHiderConfig.jobShowMoney, v -> DropHiderConfig.jobShowMoney = v);
        y = toggle(y, I18n.t("XP (+ pro Stunde)"), () -> DropHiderConfig.jobShowXp, v -> DropHiderConfig.jobShowXp = v);
        y = toggle(y, I18n.t("Spielzeit"), () -> DropHiderConfig.jobShowTime, v -> DropHiderConfig.jobShowTime = v);
        y = toggle(y, I18n.t("Zeit bis Level-Up"), () -> DropHiderConfig.jobShowLevelUp, v -> DropHiderConfig.jobShowLevelUp = v);
        y = toggle(y, I18n.t("Job-Aktionsleiste ausblenden"),
                () -> DropHiderConfig.jobHideActionBar, v -> DropHiderConfig.jobHideActionBar = v);
        y = toggle(y, I18n.t("HUD bei Inaktivität ausblenden"),
                () -> DropHiderConfig.jobHideIdle, v -> DropHiderConfig.jobHideIdle = v);
        labels.add(new Object[]{I18n.t("Ausblenden nach (Min.)"), rightX, y + 4, Theme.TEXT});
        class_342 hide = method_37063(new class_342(field_22793, rightX + rightW - 60, y, 60, 14,
                class_2561.method_43470(I18n.t("Minuten"))));
        // Only zero to four digits are accepted, so parseInt below cannot overflow and an empty
        // field is allowed while typing.
        hide.method_1890(s -> s.matches("\\d{0,4}"));
        hide.method_1852(String.valueOf(DropHiderConfig.jobHideMinutes));
        hide.method_1863(s -> {
            // An empty or zero entry leaves the stored minutes unchanged instead of saving a
            // non-positive delay.
            if (!s.isEmpty() && Integer.parseInt(s) > 0) {
                DropHiderConfig.jobHideMinutes = Integer.parseInt(s);
                DropHiderConfig.save();
            }
        });
        y += 17;
        y = toggle(y, I18n.t("Nur in Farmwelt/Nether zeigen"),
                () -> DropHiderConfig.jobOnlyFarm, v -> DropHiderConfig.jobOnlyFarm = v);
        labels.add(new Object[]{I18n.t("Hintergrund (%)"), rightX, y + 4, Theme.TEXT});
        method_37063(FlatButton.of(class_2561.method_43470(DropHiderConfig.jobHudAlpha + " %"), b -> {
            // Opacity moves to the first step above the current value and wraps to 0 past 90; for
            // example, 35 becomes 50, 90 becomes 0, and an off-list 40 becomes 50.
            int[] steps = {0, 20, 35, 50, 70, 90};
            int next = steps[0];
            for (int s : steps) {
                if (s > DropHiderConfig.jobHudAlpha) {
                    next = s;
                    break;
                }
            }
            DropHiderConfig.jobHudAlpha = next;
            DropHiderConfig.save();
            b.method_25355(class_2561.method_43470(next + " %"));
        }).bounds(rightX + rightW - 60, y, 60, 14).build());
        y += 17;
        labels.add(new Object[]{I18n.t("Erfasste Jobs (Klick = an/aus):"), rightX, y + 2, Theme.MUTED});
        // Only the starting y is stored here.
        jobChipsY = y + 13; // chips are drawn & hit-tested (wrapping) in render()
        // A fixed 47 px is reserved for the chips, which is the 13 px offset plus about two more
        // 15 px rows; the chip rows themselves are not measured at this point.
        y += 47;
        labels.add(new Object[]{I18n.t("Pause nach"), rightX, y + 4, Theme.TEXT});
        method_37063(FlatButton.of(pauseLabel(), b -> {
            int idx = 0;
            // If the stored value is not in PAUSES, idx stays 0 and the next value becomes 10.
            for (int i = 0; i < PAUSES.length; i++) {
                if (PAUSES[i] == DropHiderConfig.jobPauseSeconds) {
                    idx = i;
                }
            }
            DropHiderConfig.jobPauseSeconds = PAUSES[(idx + 1) % PAUSES.length];
            DropHiderConfig.save();
            b.method_25355(pauseLabel());
        }).bounds(rightX + rightW - 60, y, 60, 14).build());
        y += 19;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("HUD verschieben …")),
                b -> field_22787.method_1507(new HudEditScreen(this))).bounds(rightX, y, rightW, 16).build());
        y += 20;
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Sitzung zurücksetzen")), JobTracker::resetSession)
                .bounds(rightX, y, rightW, 16).build());
    }

    private static class_2561 pauseLabel() {
        return class_2561.method_43470(DropHiderConfig.jobPauseSeconds + " s");
    }

    /**
     * Queues the label, places the switch right-aligned in the column, saves the config after each
     * flip, and returns the y for the next row 15 px lower.
     */
    private int toggle(int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
        labels.add(new Object[]{label, rightX, y + 3, Theme.TEXT});
        method_37063(new ToggleSwitch(rightX + rightW - 24, y + 2, class_2561.method_43470(label), get, v -> {
            set.accept(v);
            DropHiderConfig.save();
        }));
        return y + 15;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        for (Object[] l : labels) {
            drawFit(g, (String) l[0], (Integer) l[1], (Integer) l[2], rightW - 64, (Integer) l[3]);
        }
        // A 1 px divider sits 9 px left of the settings column and spans the full content height.
        g.method_25294(rightX - 9, ct(), rightX - 8, cb(), 0xFF1C1D22);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        for (int[] b : jobBoxes) {
            // A half-open rectangle test on the event's two coordinates, so a click on a shared
            // edge hits only one chip.
            if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2]
                    && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                String job = JobTracker.JOBS.get(b[4]);
                // Splitting an empty config string yields one empty element, and removeIf drops it
                // along with any blanks left by doubled commas.
                List<String> list = new ArrayList<>(List.of(DropHiderConfig.jobTracked.split(",")));
                list.removeIf(String::isBlank);
                // A job that is present is removed and a missing one is added; if a name appears
                // twice, one click removes only one copy.
                if (!list.remove(job)) {
                    list.add(job);
                }
                DropHiderConfig.jobTracked = String.join(",", list);
                DropHiderConfig.save();
                // The click is consumed here so the widgets underneath do not also receive it.
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Job toggle chips (wrap to fit the panel).
        jobBoxes.clear();
        int jx = rightX, jy = jobChipsY;
        for (int i = 0; i < JobTracker.JOBS.size(); i++) {
            String job = JobTracker.JOBS.get(i);
            // Wrapping both sides in commas stops a job name from matching inside a longer name,
            // so "A" does not match "AB".
            boolean on = ("," + DropHiderConfig.jobTracked + ",").contains("," + job + ",");
            int w = field_22793.method_1727(job) + 8;
            // The chip starts a new 15 px row whenever it would run past the column's right edge.
            if (jx + w > rightX + rightW) {
                jx = rightX;
                jy += 15;
            }
            Theme.box(g, jx, jy, w, 13, Theme.CARD, on ? Theme.ACCENT_SOFT : Theme.CARD_EDGE);
            g.method_51433(field_22793, job, jx + 4, jy + 3, on ? Theme.GREEN : Theme.FAINT, false);
            jobBoxes.add(new int[]{jx, jy, w, 13, i});
            jx += w + 3;
        }

        long now = System.currentTimeMillis();
        int x = cl(), y = ct() + 26;
        g.method_51433(field_22793, I18n.t("AKTUELLE SITZUNG"), x, y + 2, Theme.ACCENT_SOFT, false);
        y += 14;
        // Columns start at 0, 34, 55 and 78 percent of leftW; for example, leftW 384 gives offsets
        // 0, 130, 211 and 299.
        int[] col = {x, x + leftW * 34 / 100, x + leftW * 55 / 100, x + leftW * 78 / 100};
        String[] head = {"Job", "Level", "XP", I18n.t("Geld")};
        for (int i = 0; i < head.length; i++) {
            g.method_51433(field_22793, head[i], col[i], y, Theme.FAINT, false);
        }
        y += 11;
        List<JobTracker.Session> sessions = JobTracker.sessions();
        if (sessions.isEmpty()) {
            g.method_51433(field_22793, I18n.t("Noch keine Job-Aktivität – einfach losarbeiten,"), x, y + 2, Theme.MUTED, false);
            g.method_51433(field_22793, I18n.t("die Werte kommen aus der Aktionsleiste."), x, y + 12, Theme.MUTED, false);
            y += 26;
        }
        for (JobTracker.Session s : sessions) {
            Theme.box(g, x - 3, y - 2, leftW + 6, 13, Theme.CARD, Theme.CARD_EDGE);
            g.method_51433(field_22793, s.job, col[0], y + 1, Theme.TEXT, false);
            // A negative level is shown as a dash, and a NaN percent is left out; for example,
            // level 12 at 45.67 prints as "12 (45,7 %)" with a decimal comma.
            String lvl = s.level < 0 ? "–"
                    : s.level + (Double.isNaN(s.percent) ? "" : String.format(" (%.1f %%)", s.percent).replace('.', ','));
            g.method_51433(field_22793, lvl, col[1], y + 1, Theme.ACCENT, false);
            g.method_51433(field_22793, number(s.xp), col[2], y + 1, Theme.TEXT, false);
            g.method_51433(field_22793, MarketPrices.money(s.money, true), col[3], y + 1, Theme.GREEN, false);
            y += 15;
        }

        y += 4;
        double money = JobTracker.money();
        // perHour may return NaN, and in that case the per-hour suffix is not shown on the line.
        double mph = JobTracker.perHour(money, now);
        double xph = JobTracker.perHour(JobTracker.xp(), now);
        // The time is whole minutes split into h:mm; for example, 125 minutes prints as "2:05 h".
        long min = JobTracker.activeMillis(now) / 60000L;
        line(g, x, y, I18n.t("Geld gesamt"), MarketPrices.money(money, true)
                + (Double.isNaN(mph) ? "" : "  ·  " + MarketPrices.money(mph, true) + "/h"));
        y += 11;
        line(g, x, y, I18n.t("XP gesamt"), number(JobTracker.xp())
                + (Double.isNaN(xph) ? "" : "  ·  " + number(xph) + "/h"));
        y += 11;
        line(g, x, y, I18n.t("Lohn ausgezahlt"), MarketPrices.money(JobTracker.wages(), true));
        y += 11;
        line(g, x, y, I18n.t("Aktive Zeit"), (min / 60) + ":" + String.format("%02d", min % 60) + " h"
                + (JobTracker.paused(now) ? I18n.t("  (Pause)") : ""));

        y += 18;
        g.method_51433(field_22793, I18n.t("LETZTE TAGE"), x, y, Theme.ACCENT_SOFT, false);
        y += 12;
        String[] dh = {I18n.t("Datum"), I18n.t("Geld"), "XP", I18n.t("Zeit")};
        for (int i = 0; i < dh.length; i++) {
            g.method_51433(field_22793, dh[i], col[i], y, Theme.FAINT, false);
        }
        y += 11;
        List<Map.Entry<String, JobTracker.Day>> days = JobTracker.lastDays(7);
        if (days.isEmpty()) {
            g.method_51433(field_22793, I18n.t("Noch keine gespeicherten Tage."), x, y, Theme.MUTED, false);
        }
        for (Map.Entry<String, JobTracker.Day> e : days) {
            // Day rows stop before one would cross the bottom of the content area, so fewer than
            // seven may show.
            if (y + 10 > cb()) {
                break;
            }
            JobTracker.Day d = e.getValue();
            String[] p = e.getKey().split("-");
            // A key made of three dash-separated parts a-b-c is shown as "c.b."; any other key is
            // printed unchanged.
            String date = p.length == 3 ? p[2] + "." + p[1] + "." : e.getKey();
            long dm = d.activeMs / 60000L;
            g.method_51433(field_22793, date, col[0], y, Theme.TEXT, false);
            g.method_51433(field_22793, MarketPrices.money(d.money, true), col[1], y, Theme.GREEN, false);
            g.method_51433(field_22793, number(d.xp), col[2], y, Theme.TEXT, false);
            g.method_51433(field_22793, (dm / 60) + ":" + String.format("%02d", dm % 60) + " h", col[3], y, Theme.MUTED, false);
            y += 11;
        }
    }

    private void line(class_332 g, int x, int y, String label, String value) {
        g.method_51433(field_22793, label, x, y, Theme.MUTED, false);
        // Values line up with the second table column at 34 percent of leftW.
        g.method_51433(field_22793, value, x + leftW * 34 / 100, y, Theme.TEXT, false);
    }

    private static String number(double v) {
        // Uses German grouping with no decimals; for example, 1234567.8 becomes "1.234.568".
        return String.format(Locale.GERMANY, "%,.0f", v);
    }
}
