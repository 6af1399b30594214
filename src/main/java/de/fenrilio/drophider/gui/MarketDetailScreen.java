/*
 * Shows one material's prices from three sources, a price-history chart and a statistics column in
 * a centered panel. method_25426 computes the panel and chart geometry, adds the range chip bar
 * and back button, and must run before method_25394, because every drawing helper reads those
 * fields. method_25394 draws the header and price chips, then the widgets, then the chart and
 * stats, but only when MarketHistory has a series for the material. The static range index is
 * shared by the chip bar and points(), which picks the series and how many of its newest points
 * are shown.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.MarketHistory;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.ahprice.ShardRates;
import de.fenrilio.drophider.ahprice.TradeChances;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/**
 * Detail screen for a single item: Markt / ABC / AH prices side by side,
 * the price history as a chart, and a statistics panel with volume, trend,
 * the busiest hour and weekday and the busiest days.
 */
public class MarketDetailScreen extends class_437 {
    // Time range selection.
    private static final String[] RANGES = {"24 h", "7 T", "30 T", "6 M", "Gesamt"};
    /**
     * Index into RANGES. Being static, the chosen tab carries over to the next screen opened; the
     * chip bar reads and writes it through its two lambdas.
     */
    private static int range = 2;

    private final class_437 parent;
    private final String material;

    /**
     * Set in method_25426 and read by every drawing helper; they stay zero until that method has
     * run.
     */
    private int px, py, pw, ph;     // panel
    private int chartX, chartY, chartW, chartH;

    public MarketDetailScreen(class_437 parent, String material) {
        super(class_2561.method_43470(AhPrices.itemName(material)));
        this.parent = parent;
        // The title uses the name looked up from the original string, while every later lookup and
        // the subtitle use this upper-cased key.
        this.material = material.toUpperCase(Locale.ROOT);
    }

    @Override
    protected void method_25426() {
        // The panel is capped at 560 by 340 and otherwise keeps a 10 px margin; for example, a
        // width of 400 gives pw 380 and px 10.
        pw = Math.min(field_22789 - 20, 560);
        ph = Math.min(field_22790 - 20, 340);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        List<class_2561> labels = new ArrayList<>();
        for (String r : RANGES) labels.add(class_2561.method_43470(I18n.t(r)));
        // The bar is min(240, pw / 2 - 20) wide and right-aligned 10 px inside the panel; with pw
        // 560 it is 240 wide and starts at px + 310.
        ChipBar rc = new ChipBar(px + pw - Math.min(240, pw / 2 - 20) - 10, py + 66,
                Math.min(240, pw / 2 - 20), labels, () -> range, i -> range = i);
        method_37063(rc);
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("← Zurück")), b -> method_25419())
                .bounds(px + pw - 80, py + 8, 70, 16).build());

        chartX = px + 10;
        chartY = py + 88;
        // Reserves 170 px to the right of the chart; renderStats starts its column at chartX +
        // chartW + 10.
        chartW = pw - 20 - 170;
        chartH = ph - 88 - 22;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private static String money(double v) {
        // NaN, which sum() yields for an empty list, is shown as a dash.
        return Double.isNaN(v) ? "–" : MarketPrices.money(v, true);
    }

    private static String num(long v) {
        // The German locale groups thousands with dots, so 1234567 becomes "1.234.567".
        return String.format(Locale.GERMANY, "%,d", v);
    }

    /** Series for the current range, already clipped to the range length. */
    private List<MarketHistory.Point> points(MarketHistory.Series s) {
        // Ranges 0 and 1 read hourly points, 2 and 3 daily points, and 4 weekly points.
        List<MarketHistory.Point> src = switch (range) {
            case 0, 1 -> s.hourly();
            case 2, 3 -> s.daily();
            default -> s.weekly();
        };
        int keep = switch (range) {
            case 0 -> 24;
            case 1 -> 7 * 24;
            case 2 -> 30;
            case 3 -> 183;
            default -> Integer.MAX_VALUE;
        };
        // Returns a view of the newest keep points, backed by the series list. A series shorter
        // than keep is returned whole, so 10 hourly points under "24 h" yield all 10.
        return src.subList(Math.max(0, src.size() - keep), src.size());
    }

    /** Aggregates of the last `n` points: [avgPrice, min, max, items, transactions]. */
    private static double[] sum(List<MarketHistory.Point> pts, int n) {
        // min and max start as NaN so that the first point seeds them.
        double s = 0, w = 0, min = Double.NaN, max = Double.NaN, tx = 0, total = 0;
        for (int i = Math.max(0, pts.size() - n); i < pts.size(); i++) {
            MarketHistory.Point p = pts.get(i);
            // Each point weighs at least 1 for the average. The item total in slot 3 counts only
            // the items actually traded.
            double items = Math.max(1, p.items());
            s += p.avg() * items;
            w += items;
            total += p.items();
            tx += p.transactions();
            min = Double.isNaN(min) ? p.min() : Math.min(min, p.min());
            max = Double.isNaN(max) ? p.max() : Math.max(max, p.max());
        }
        // Example: points with avg 10 and 0 items and avg 20 and 3 items weigh 1 and 3, giving (10
        // + 60) / 4 = 17.5, while slot 3 holds 3. w is zero only when no point was read, and then
        // every price slot is NaN.
        return new double[]{w > 0 ? s / w : Double.NaN, min, max, total, tx};
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        Theme.box(g, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);

        class_1799 icon = TradeChances.icon(material);
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(px + 12, py + 10);
        pose.scale(3, 3);
        g.method_51427(icon, 0, 0);
        pose.popMatrix();
        g.method_51433(field_22793, AhPrices.itemName(material), px + 66, py + 12, Theme.TEXT, false);
        g.method_51433(field_22793, material, px + 66, py + 24, Theme.FAINT, false);

        // The three price sources side by side.
        MarketPrices.Price m = MarketPrices.market(material);
        MarketPrices.Price a = MarketPrices.abc(material);
        Double ah = AhPrices.priceOf(icon);
        ShardRates.Rate sr = ShardRates.of(icon);
        int x = px + 66;
        int y = py + 38;
        // Each chip returns the x for the next chip. A chip that does not fit returns x unchanged,
        // so a later, narrower chip can still be drawn in that spot.
        x = chip(g, x, y, I18n.t("Markt Kauf"), m != null && m.hasBuy() ? money(m.buy()) : "–", Theme.ACCENT);
        x = chip(g, x, y, I18n.t("Markt Verkauf"), m != null && m.hasSell() ? money(m.sell()) : "–", Theme.ACCENT);
        x = chip(g, x, y, I18n.t("ABC Kauf"), a != null && a.hasBuy() ? money(a.buy()) : "–", Theme.GREEN);
        x = chip(g, x, y, I18n.t("ABC Verkauf"), a != null && a.hasSell() ? money(a.sell()) : "–", Theme.GREEN);
        // A null from AhPrices means no auction price is known, and a dash is shown.
        x = chip(g, x, y, "AH Ø", ah != null ? money(ah.doubleValue()) : "–", 0xFFFFFF55);
        if (sr != null) chip(g, x, y, "Shards", String.format(Locale.GERMANY, "%.2f", sr.rate()), 0xFF55FFFF);

        // Draws the added widgets over the header and before the chart.
        super.method_25394(g, mouseX, mouseY, partialTick);

        MarketHistory.Series s = MarketHistory.series(material);
        // Without a series, only a loading or no-data message is drawn; the chart and stats are
        // skipped.
        if (s == null) {
            g.method_25300(field_22793,
                    MarketHistory.isLoading(material) ? I18n.t("lädt …") : I18n.t("Keine Verlaufsdaten."),
                    px + pw / 2, py + ph / 2, Theme.MUTED);
            return;
        }

        List<MarketHistory.Point> pts = points(s);
        renderChart(g, pts, mouseX, mouseY);
        renderStats(g, s);
    }

    private int chip(class_332 g, int x, int y, String label, String value, int color) {
        int w = Math.max(field_22793.method_1727(label), field_22793.method_1727(value)) + 10;
        // A chip that would pass the panel's right inner edge is skipped entirely rather than
        // clipped.
        if (x + w > px + pw - 10) return x;
        Theme.box(g, x, y, w, 22, Theme.CARD, Theme.CARD_EDGE);
        g.method_51433(field_22793, label, x + 5, y + 3, Theme.FAINT, false);
        g.method_51433(field_22793, value, x + 5, y + 12, color, false);
        return x + w + 4;
    }

    /** Price chart: min/max as a range bar, the average as a line, volume below. */
    private void renderChart(class_332 g, List<MarketHistory.Point> pts, int mouseX, int mouseY) {
        Theme.box(g, chartX, chartY, chartW, chartH, Theme.INNER, Theme.CARD_EDGE);
        if (pts.size() < 2) {
            g.method_25300(field_22793, I18n.t("Zu wenig Daten für den Zeitraum."),
                    chartX + chartW / 2, chartY + chartH / 2, Theme.MUTED);
            return;
        }
        // vMax starts at 1, so the volume ratio below never divides by zero even when every point
        // has 0 items.
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
        long vMax = 1;
        for (MarketHistory.Point p : pts) {
            lo = Math.min(lo, p.min());
            hi = Math.max(hi, p.max());
            vMax = Math.max(vMax, p.items());
        }
        // For a flat price series, the range is widened by 1 on each side so that y() never
        // divides by zero.
        if (hi - lo < 1e-9) {
            hi += 1;
            lo -= 1;
        }
        int left = chartX + 4, right = chartX + chartW - 4;
        // The top 14 px hold the high label, and the bottom fifth of the chart holds the volume
        // bars.
        int top = chartY + 14, volH = chartH / 5, bottom = chartY + chartH - volH - 6;
        int n = pts.size();
        // n is at least 2 here, so step is finite; an inner width of 300 with 31 points gives a
        // step of 10.
        double step = (double) (right - left) / (n - 1);

        // V O L U M E  (behind)
        for (int i = 0; i < n; i++) {
            int bx = (int) Math.round(left + i * step);
            // Bars scale to the largest volume with a minimum of 1 px; volH 40 with 50 items of a
            // vMax of 200 gives 10.
            int bh = (int) Math.max(1, Math.round(volH * ((double) pts.get(i).items() / vMax)));
            g.method_25294(bx, chartY + chartH - 3 - bh, bx + Math.max(1, (int) step - 1), chartY + chartH - 3,
                    0x553F6FB0);
        }
        // R A N G E  +  A V G  line
        int prevX = -1, prevY = -1;
        for (int i = 0; i < n; i++) {
            MarketHistory.Point p = pts.get(i);
            int cx = (int) Math.round(left + i * step);
            int yMin = y(p.min(), lo, hi, top, bottom);
            int yMax = y(p.max(), lo, hi, top, bottom);
            // A 1 px column from the high to the low price; the + 1 makes it include the low
            // pixel.
            g.method_25294(cx, yMax, cx + 1, yMin + 1, Theme.alpha(Theme.ACCENT, 0x40));
            int cy = y(p.avg(), lo, hi, top, bottom);
            // The first point only records its position; each later point joins the previous one
            // with a line.
            if (prevX >= 0) line(g, prevX, prevY, cx, cy, Theme.ACCENT);
            prevX = cx;
            prevY = cy;
        }
        // axis labels
        g.method_51433(field_22793, money(hi), chartX + 4, chartY + 3, Theme.FAINT, false);
        g.method_51433(field_22793, money(lo), chartX + 4, bottom + 2, Theme.FAINT, false);

        // hover
        if (mouseX >= left && mouseX <= right && mouseY >= chartY && mouseY <= chartY + chartH) {
            // Picks the point nearest the cursor by rounding, then clamps it so the edge pixels
            // stay in range.
            int i = (int) Math.round((mouseX - left) / step);
            i = Math.max(0, Math.min(n - 1, i));
            MarketHistory.Point p = pts.get(i);
            int cx = (int) Math.round(left + i * step);
            g.method_25294(cx, top, cx + 1, chartY + chartH - 3, 0x66FFFFFF);
            List<class_2561> tip = List.of(
                    class_2561.method_43470(p.time().replace('T', ' ').replaceAll(":00$", "")),
                    class_2561.method_43470("Ø " + money(p.avg())).method_27692(class_124.field_1065),
                    class_2561.method_43470(I18n.t("Tief ") + money(p.min()) + " · " + I18n.t("Hoch ") + money(p.max()))
                            .method_27692(class_124.field_1080),
                    class_2561.method_43470(num(p.items()) + " Items · " + num(p.transactions()) + I18n.t(" Käufe"))
                            .method_27692(class_124.field_1075));
            g.method_51434(field_22793, tip, mouseX, mouseY);
        }
    }

    private static int y(double v, double lo, double hi, int top, int bottom) {
        // Maps lo to bottom and hi to top linearly; with lo 10, hi 20, top 100 and bottom 200, a
        // value of 15 gives 150.
        return (int) Math.round(bottom - (v - lo) / (hi - lo) * (bottom - top));
    }

    /** Straight pixel line between two points. */
    private static void line(class_332 g, int x0, int y0, int x1, int y1, int color) {
        // Takes as many steps as the larger delta and places one pixel per step by integer
        // interpolation; equal endpoints draw a single pixel.
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int steps = Math.max(dx, dy);
        for (int i = 0; i <= steps; i++) {
            int xx = x0 + (steps == 0 ? 0 : (x1 - x0) * i / steps);
            int yy = y0 + (steps == 0 ? 0 : (y1 - y0) * i / steps);
            g.method_25294(xx, yy, xx + 1, yy + 1, color);
        }
    }

    private void renderStats(class_332 g, MarketHistory.Series s) {
        int x = chartX + chartW + 10;
        int y = chartY;
        int w = px + pw - 10 - x;

        // 24 hourly points cover the last day; the daily sums cover the last 7 and 30 entries.
        double[] d1 = sum(s.hourly(), 24);
        double[] d7 = sum(s.daily(), 7);
        double[] d30 = sum(s.daily(), 30);
        // The 7 entries before the newest 7: drops the last 7, then sums the last 7 of what is
        // left. With 20 daily entries that is indices 6 to 12; with 7 or fewer, the list is empty
        // and prev[0] is NaN.
        double[] prev = sum(s.daily().subList(0, Math.max(0, s.daily().size() - 7)), 7);
        // Percent change of the 7-day average; 110 against 100 gives +10.0 %. A NaN or zero
        // previous average fails prev[0] > 0 and leaves the trend NaN.
        double trend = prev[0] > 0 && !Double.isNaN(d7[0]) ? (d7[0] - prev[0]) / prev[0] * 100 : Double.NaN;

        y = stat(g, x, y, w, "Ø 24 h", money(d1[0]), Theme.TEXT);
        y = stat(g, x, y, w, I18n.t("Ø 7 Tage"), money(d7[0]), Theme.ACCENT);
        y = stat(g, x, y, w, I18n.t("Ø 30 Tage"), money(d30[0]), Theme.TEXT);
        y = stat(g, x, y, w, I18n.t("Trend 7 T"),
                Double.isNaN(trend) ? "–" : String.format(Locale.GERMANY, "%+.1f %%", trend),
                Double.isNaN(trend) ? Theme.MUTED : (trend >= 0 ? Theme.GREEN : Theme.RED));
        y = stat(g, x, y, w, I18n.t("Tief/Hoch 7 T"), money(d7[1]) + " – " + money(d7[2]), Theme.MUTED);
        y = stat(g, x, y, w, I18n.t("Umsatz 24 h"), num((long) d1[3]) + " Items", 0xFF55FFFF);
        y = stat(g, x, y, w, I18n.t("Umsatz 7 T"), num((long) d7[3]) + " Items", 0xFF55FFFF);
        y = stat(g, x, y, w, I18n.t("Käufe 7 T"), num((long) d7[4]), 0xFF55FFFF);
        // Traded value is the weighted 7-day average times the 7-day item total.
        y = stat(g, x, y, w, I18n.t("Gehandelt 7 T"), money(d7[0] * d7[3]), Theme.ACCENT_SOFT);

        // busiest days of the last 30
        y += 4;
        g.method_51433(field_22793, I18n.t("Meiste Käufe"), x, y, Theme.ACCENT, false);
        y += 11;
        List<MarketHistory.Point> days = new ArrayList<>(s.daily().subList(
                Math.max(0, s.daily().size() - 30), s.daily().size()));
        // Sorts a copy so the series order stays untouched; the stable sort keeps equal-volume
        // days in their original order.
        days.sort(Comparator.comparingLong(MarketHistory.Point::items).reversed());
        for (int i = 0; i < Math.min(3, days.size()); i++) {
            MarketHistory.Point p = days.get(i);
            // Time strings of at least 10 characters are read as year-month-day and shown as
            // "day.month."; shorter strings are shown as they are.
            String day = p.time().length() >= 10 ? p.time().substring(8, 10) + "." + p.time().substring(5, 7) + "."
                    : p.time();
            g.method_51433(field_22793, (i + 1) + ". " + day + "  " + num(p.items()), x, y, Theme.MUTED, false);
            y += 10;
        }

        // busiest hour of day over all hourly data / best weekday
        long[] byHour = new long[24];
        long[] byDay = new long[7];
        for (MarketHistory.Point p : s.hourly()) {
            try {
                // Points whose time does not parse as an ISO local date-time are skipped by the
                // catch below.
                LocalDateTime t = LocalDateTime.parse(p.time());
                byHour[t.getHour()] += p.items();
                // getValue counts Monday as 1, so Monday lands at index 0.
                byDay[t.getDayOfWeek().getValue() - 1] += p.items();
            } catch (RuntimeException ignored) {
            }
        }
        int bh = 0, bd = 0;
        // Strict comparison keeps the earliest hour or weekday on ties.
        for (int i = 1; i < 24; i++) if (byHour[i] > byHour[bh]) bh = i;
        for (int i = 1; i < 7; i++) if (byDay[i] > byDay[bd]) bd = i;
        // With no items counted, neither the hour nor the weekday line is drawn.
        if (byHour[bh] > 0) {
            // The modulo makes hour 23 show as "23–00".
            g.method_51433(field_22793, I18n.t("Stunde: ") + String.format("%02d–%02d Uhr", bh, (bh + 1) % 24), x, y,
                    Theme.MUTED, false);
            y += 10;
            Locale loc = I18n.german() ? Locale.GERMAN : Locale.ENGLISH;
            g.method_51433(field_22793, I18n.t("Tag: ") + DayOfWeek.of(bd + 1).getDisplayName(TextStyle.FULL, loc), x, y,
                    Theme.MUTED, false);
        }
    }

    private int stat(class_332 g, int x, int y, int w, String label, String value, int color) {
        g.method_51433(field_22793, label, x, y, Theme.FAINT, false);
        // The label is left-aligned and the value is right-aligned to the column width w.
        g.method_51433(field_22793, value, x + w - field_22793.method_1727(value), y, color, false);
        return y + 11;
    }
}
