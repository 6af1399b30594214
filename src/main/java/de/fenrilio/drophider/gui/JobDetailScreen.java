/*
 * Shows one job's earnings for the period selected in JobListScreen: the header shows the icon,
 * name and date range, a bar chart fills the left side and a column of figures the right. The chip
 * bar reads and writes the static JobListScreen.range, so choosing a period here also changes it
 * for the list screen. Every frame derives the period, the summed JobTracker data and the daily
 * series again from that range. A one-day period draws money per hour, a longer one money per day,
 * and both go through the shared bars helper using the layout fields set in method_25426.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.jobs.JobTracker;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/**
 * Detailseite eines Jobs: Geld-Chart im gewählten Zeitraum (Tag = Stunden-Chart,
 * sonst Tages-Chart) und eine Kennzahlen-Spalte rechts.
 */
public class JobDetailScreen extends class_437 {
  private final class_437 parent;
  private final String job;

  /**
   * Panel rectangle, set in method_25426 and read by all draw methods.
   */
  private int px, py, pw, ph;
  /**
   * Chart rectangle; the stats column is placed relative to its right edge.
   */
  private int chartX, chartY, chartW, chartH;

  public JobDetailScreen(class_437 parent, String job) {
    super(class_2561.method_43470(job));
    this.parent = parent;
    this.job = job;
  }

  @Override
  protected void method_25426() {
    // The panel is at most 560×340 and keeps a 10-pixel margin on smaller windows.
    pw = Math.min(field_22789 - 20, 560);
    ph = Math.min(field_22790 - 20, 340);
    px = (field_22789 - pw) / 2;
    py = (field_22790 - ph) / 2;

    List<class_2561> labels = new ArrayList<>();
    for (String r : JobListScreen.RANGES)
      labels.add(class_2561.method_43470(I18n.t(r)));
    // The chip bar is at most 260 pixels or half the panel wide, right-aligned below the back
    // button.
    int chipW = Math.min(260, pw / 2);
    // The getter and setter bind the chips to the shared static range, so the next frame picks up
    // a new choice.
    method_37063(new ChipBar(px + pw - chipW - 10, py + 40, chipW,
        labels, () -> JobListScreen.range, i -> JobListScreen.range = i));
    method_37063(FlatButton.of(class_2561.method_43470(I18n.t("← Zurück")), b -> method_25419())
        .bounds(px + pw - 80, py + 8, 70, 16).build());

    chartX = px + 10;
    chartY = py + 74;
    chartW = pw - 20 - 180; // rechts Platz für die Kennzahlen-Spalte
    // The chart runs from 74 pixels below the panel top to 12 pixels above its bottom.
    chartH = ph - 74 - 12;
  }

  @Override
  public void method_25419() {
    field_22787.method_1507(parent);
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  @Override
  public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    ctx.method_25294(0, 0, field_22789, field_22790, Theme.DIM);
  }

  @Override
  public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
    Theme.box(ctx, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);
    ctx.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);

    Matrix3x2fStack m = ctx.method_51448();
    m.pushMatrix();
    m.translate(px + 12, py + 10);
    m.scale(3f, 3f);
    ctx.method_51427(JobListScreen.icon(job), 0, 0);
    m.popMatrix();
    ctx.method_51433(field_22793, job, px + 66, py + 12, Theme.TEXT, false);
    // period yields start and end date strings; equal strings mean a single day, which the header
    // shows once.
    String[] p = JobListScreen.period(JobListScreen.range);
    ctx.method_51433(field_22793,
        date(p[0]) + (p[0].equals(p[1]) ? "" : " – " + date(p[1])),
        px + 66, py + 24, Theme.FAINT, false);

    // Widgets are drawn here, so the chart, stats and tooltips drawn afterwards end up on top of
    // them.
    super.method_25394(ctx, mouseX, mouseY, delta);

    // Daten
    JobTracker.Day sum = JobTracker.range(p[0], p[1]);
    // A job with no entry in the period gets an empty JobDay, so the chart and stats show zeros
    // instead of failing on null.
    JobTracker.JobDay d = sum.jobs().getOrDefault(job, new JobTracker.JobDay());
    List<Map.Entry<String, JobTracker.JobDay>> series = JobTracker.series(job, p[0], p[1]);
    boolean oneDay = p[0].equals(p[1]);

    if (oneDay)
      renderHours(ctx, d, mouseX, mouseY);
    else
      renderDays(ctx, series, mouseX, mouseY);

    renderStats(ctx, sum, d, series, oneDay);
  }

  private static String date(String iso) {
    String[] s = iso.split("-");
    // Reorders year-month-day into day.month.year; a string that does not split into exactly three
    // parts is returned unchanged.
    return s.length == 3 ? s[2] + "." + s[1] + "." + s[0] : iso;
  }

  /** Balkendiagramm über Index-Reihen; {@code tip} liefert den Hover-Tooltip. */
  private void bars(class_332 ctx, double[] v, String title,
                    int mouseX, int mouseY,
                    IntFunction<List<class_2561>> tip) {
    // Bars scale to the largest value; when no value is positive, which includes an empty array, a
    // message replaces the bars.
    Theme.box(ctx, chartX, chartY, chartW, chartH, Theme.INNER, Theme.CARD_EDGE);
    ctx.method_51433(field_22793, title, chartX + 4, chartY + 3, Theme.FAINT, false);
    double max = 0;
    for (double x : v)
      max = Math.max(max, x);
    if (max <= 0) {
      ctx.method_25300(field_22793, I18n.t("Keine Einnahmen im Zeitraum."),
          chartX + chartW / 2, chartY + chartH / 2, Theme.MUTED);
      return;
    }
    int left = chartX + 4, right = chartX + chartW - 4;
    int top = chartY + 26, bottom = chartY + chartH - 14;
    // Each value gets an equal slot, e.g. 24 hours over 352 pixels gives about 14.7 pixels per
    // bar.
    double step = (double) (right - left) / v.length;
    // Hovered slot index from the mouse x, or -1 outside the chart; right is exclusive, which
    // keeps the index below v.length.
    int hover = (mouseX >= left && mouseX < right
        && mouseY >= chartY && mouseY <= chartY + chartH)
        ? (int) ((mouseX - left) / step) : -1;

    for (int i = 0; i < v.length; i++) {
      int x0 = (int) Math.round(left + i * step);
      // Each bar is at least 1 pixel wide and leaves a 1-pixel gap before the next slot.
      int x1 = Math.max(x0 + 1, (int) Math.round(left + (i + 1) * step) - 1);
      int h = (int) Math.round((bottom - top) * (v[i] / max));
      // A positive value keeps at least 1 pixel of height even if rounding gives zero.
      if (v[i] > 0)
        h = Math.max(1, h);
      ctx.method_25294(x0, bottom - h, x1, bottom, i == hover ? Theme.ACCENT_SOFT : Theme.ACCENT);
    }
    ctx.method_25294(left, bottom, right, bottom + 1, 0xFF1C1D22);
    // Only the maximum gets a label, near the top left.
    ctx.method_51433(field_22793, JobListScreen.money(max), chartX + 4, chartY + 14, Theme.FAINT, false);

    if (hover >= 0 && hover < v.length)
      ctx.method_51434(field_22793, tip.apply(hover), mouseX, mouseY);
  }

  private void renderHours(class_332 ctx, JobTracker.JobDay d, int mouseX, int mouseY) {
    // moneyByHour is indexed by hour 0 to 23, which the tooltip, the axis labels and the best-hour
    // search all rely on.
    double[] h = d.moneyByHour();
    bars(ctx, h, I18n.t("Geld je Stunde"), mouseX, mouseY, hour -> List.of(
        class_2561.method_43470(String.format("%02d–%02d Uhr", hour, (hour + 1) % 24)),
        class_2561.method_43470(JobListScreen.money(h[hour])).method_27692(class_124.field_1065)));
    // X-Achsen-Beschriftung (0, 6, 12, 18)
    int left = chartX + 4, right = chartX + chartW - 4, bottom = chartY + chartH - 14;
    // Uses the same slot width as bars does for 24 values, so the labels 00, 06, 12 and 18 line up
    // with the left edges of their bars.
    double step = (right - left) / 24.0;
    for (int i = 0; i < 24; i += 6)
      ctx.method_51433(field_22793, String.format("%02d", i),
          (int) Math.round(left + i * step), bottom + 3, Theme.FAINT, false);
  }

  private void renderDays(class_332 ctx, List<Map.Entry<String, JobTracker.JobDay>> series,
                          int mouseX, int mouseY) {
    double[] v = new double[series.size()];
    for (int i = 0; i < v.length; i++)
      v[i] = series.get(i).getValue().money;
    bars(ctx, v, I18n.t("Geld je Tag"), mouseX, mouseY, i -> {
      var e = series.get(i);
      JobTracker.JobDay td = e.getValue();
      return List.of(
          class_2561.method_43470(weekday(e.getKey()) + ", " + date(e.getKey())),
          class_2561.method_43470(JobListScreen.money(td.money)).method_27692(class_124.field_1065),
          class_2561.method_43470(JobListScreen.num(td.xp) + " XP · " + JobListScreen.time(td.activeMs))
              .method_27692(class_124.field_1080),
          class_2561.method_43470(I18n.t("Geld/h ") + JobListScreen.money(td.moneyPerHour())
                  + " · Level " + JobListScreen.level(td))
              .method_27692(class_124.field_1075));
    });
    // X-Achsen-Beschriftung: erster + letzter Tag
    int by = chartY + chartH - 14;
    // get(0) needs at least one day in the series; the first six characters of the reordered date
    // are day and month with their dots.
    ctx.method_51433(field_22793, date(series.get(0).getKey()).substring(0, 6),
        chartX + 4, by + 3, Theme.FAINT, false);
    String last = date(series.get(series.size() - 1).getKey()).substring(0, 6);
    // The last label is right-aligned by subtracting its pixel width.
    ctx.method_51433(field_22793, last, chartX + chartW - 4 - field_22793.method_1727(last),
        by + 3, Theme.FAINT, false);
  }

  private static String weekday(String iso) {
    Locale loc = I18n.german() ? Locale.GERMAN : Locale.ENGLISH;
    // Short weekday name, in German or English depending on the I18n setting.
    return LocalDate.parse(iso).getDayOfWeek().getDisplayName(TextStyle.SHORT, loc);
  }

  private void renderStats(class_332 ctx, JobTracker.Day sum, JobTracker.JobDay d,
                           List<Map.Entry<String, JobTracker.JobDay>> series, boolean oneDay) {
    // The stats column fills the space right of the chart up to the panel's inner edge, which is
    // 170 pixels wide given the chart width set in method_25426.
    int x = chartX + chartW + 10;
    int y = chartY;
    int w = px + pw - 10 - x;

    // Each stat call returns the next y, so rows stack 11 pixels apart until the panel bottom is
    // reached.
    y = stat(ctx, x, y, w, I18n.t("Geld"), JobListScreen.money(d.money), Theme.GREEN);
    y = stat(ctx, x, y, w, "XP", JobListScreen.num(d.xp), Theme.TEXT);
    y = stat(ctx, x, y, w, I18n.t("Aktionen"), JobListScreen.num(d.actions), 0xFF55FFFF);
    y = stat(ctx, x, y, w, I18n.t("Aktive Zeit"), d.activeMs > 0 ? JobListScreen.time(d.activeMs) : "–", Theme.MUTED);
    y = stat(ctx, x, y, w, I18n.t("Geld/h"), JobListScreen.money(d.moneyPerHour()), Theme.ACCENT);
    y = stat(ctx, x, y, w, "XP/h", JobListScreen.num(d.xpPerHour()), Theme.TEXT);
    y = stat(ctx, x, y, w, I18n.t("Ø je Aktion"), JobListScreen.money(d.moneyPerAction()), Theme.TEXT);
    // Share of sum.money in the period; when sum.money is not positive, the value is NaN and shows
    // as a dash.
    double share = sum.money > 0 ? d.money / sum.money * 100 : Double.NaN;
    y = stat(ctx, x, y, w, I18n.t("Anteil am Job-Geld"),
        Double.isNaN(share) ? "–" : String.format(Locale.GERMANY, "%.1f %%", share),
        Theme.ACCENT_SOFT);
    y = stat(ctx, x, y, w, "Level", JobListScreen.level(d), Theme.ACCENT_SOFT);

    // firstAt of 0 means no action was recorded, so both time rows are skipped; for a single day
    // the format leaves out the date.
    if (d.firstAt > 0) {
      SimpleDateFormat f = new SimpleDateFormat(
          oneDay ? "HH:mm" : "dd.MM. HH:mm");
      y = stat(ctx, x, y, w, I18n.t("Erste Aktion"), f.format(new Date(d.firstAt)), Theme.MUTED);
      y = stat(ctx, x, y, w, I18n.t("Letzte Aktion"), f.format(new Date(d.lastAt)), Theme.MUTED);
    }

    y += 4;
    ctx.method_51433(field_22793, I18n.t("Bestwerte"), x, y, Theme.ACCENT, false);
    y += 11;
    double[] h = d.moneyByHour();
    int bh = 0;
    // Starts at hour 0 and moves only on a strictly larger value, so a tie goes to the earliest
    // hour.
    for (int i = 1; i < 24; i++)
      if (h[i] > h[bh])
        bh = i;
    // No best hour is shown when every hour is zero.
    if (h[bh] > 0)
      y = stat(ctx, x, y, w, I18n.t("Beste Stunde"),
          String.format("%02d–%02d Uhr", bh, (bh + 1) % 24), Theme.MUTED);
    if (!oneDay) {
      int worked = 0, best = -1;
      double[] byWeekday = new double[7];
      for (int i = 0; i < series.size(); i++) {
        JobTracker.JobDay v = series.get(i).getValue();
        // A day counts as worked if it has money or XP.
        if (v.money > 0 || v.xp > 0)
          worked++;
        // The first day with the highest positive money wins; best stays -1 if no day earned
        // anything.
        if (v.money > 0 && (best < 0 || v.money > series.get(best).getValue().money))
          best = i;
        // getValue is 1 for Monday, so index 0 is Monday, and each weekday adds up its money over
        // the whole period.
        byWeekday[LocalDate.parse(series.get(i).getKey())
            .getDayOfWeek().getValue() - 1] += v.money;
      }
      if (best >= 0)
        y = stat(ctx, x, y, w, I18n.t("Bester Tag"),
            date(series.get(best).getKey()).substring(0, 6) + " " + JobListScreen.money(series.get(best).getValue().money),
            Theme.MUTED);
      int bd = 0;
      // Ties again go to the earlier weekday, and DayOfWeek.of(bd + 1) turns the index back into a
      // day.
      for (int i = 1; i < 7; i++)
        if (byWeekday[i] > byWeekday[bd])
          bd = i;
      if (byWeekday[bd] > 0)
        y = stat(ctx, x, y, w, I18n.t("Bester Wochentag"),
            DayOfWeek.of(bd + 1).getDisplayName(TextStyle.FULL,
                I18n.german() ? Locale.GERMAN : Locale.ENGLISH),
            Theme.MUTED);
      y = stat(ctx, x, y, w, I18n.t("Arbeitstage"), worked + " / " + series.size(), Theme.MUTED);
      // The guard prevents a division by zero; the average is over worked days only, e.g. 900 over
      // 3 worked days gives 300.
      if (worked > 0)
        y = stat(ctx, x, y, w, I18n.t("Ø Geld/Arbeitstag"), JobListScreen.money(d.money / worked), Theme.MUTED);
    }
  }

  /** Eine Kennzahl-Zeile (Label links, Wert rechts); ignoriert das, was nicht mehr passt. */
  private int stat(class_332 ctx, int x, int y, int w, String label, String value, int color) {
    // A row that would reach within 4 pixels of the panel bottom is skipped, and y comes back
    // unchanged, so every later row is skipped as well.
    if (y + 10 > py + ph - 4)
      return y;
    ctx.method_51433(field_22793, label, x, y, Theme.FAINT, false);
    // The value is right-aligned to x + w by subtracting its pixel width.
    ctx.method_51433(field_22793, value, x + w - field_22793.method_1727(value), y, color, false);
    return y + 11;
  }
}
