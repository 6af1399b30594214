/*
 * Shows one item entry in a centered panel: a scaled icon with name, material, internal id and
 * category on top, the lore and enchantments wrapped in the left half, and on the right three stat
 * cards and a daily median price chart fed by AhHistory. method_25426 computes the layout from the
 * window size and stores it in the px/py/pw/ph and chart fields, which every draw call reads, so
 * drawing depends on that method having run first. Each frame rebuilds the lore lines and fetches
 * the history again; chart draws volume bars, the price line through the line helper, and a hover
 * tooltip for the nearest day.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhHistory;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.itemdb.OpmodRepo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.joml.Matrix3x2fStack;

/**
 * Detailseite eines Auktionshaus-Items: Name, Lore, Kennzahlen und
 * Preis-Verlauf-Chart (Median je Tag).
 */
public class ItemDetailScreen extends class_437 {
  private final class_437 parent;
  private final OpmodRepo.Entry entry;
  /**
   * Built once from the entry in the constructor and drawn every frame as the header icon and as
   * the source of the displayed name.
   */
  private final class_1799 stack;

  /**
   * Panel rectangle, set in method_25426 and zero until then.
   */
  private int px, py, pw, ph;
  /**
   * Chart rectangle in the right half; method_25426 also uses it to place the market button below
   * the chart.
   */
  private int chartX, chartY, chartW, chartH;

  public ItemDetailScreen(class_437 parent, OpmodRepo.Entry entry) {
    super(class_2561.method_43470(entry.name()));
    this.parent = parent;
    this.entry = entry;
    this.stack = OpmodRepo.stack(entry);
  }

  @Override
  protected void method_25426() {
    // The panel is at most 560×330 and keeps a 10-pixel margin on smaller windows, e.g. a 400-wide
    // window gives pw = 380 and px = 10.
    pw = Math.min(field_22789 - 20, 560);
    ph = Math.min(field_22790 - 20, 330);
    px = (field_22789 - pw) / 2;
    py = (field_22790 - ph) / 2;

    // The chart starts just right of the centre divider and leaves 120 pixels above it for the
    // header and stat cards and 34 below it for the market button; with ph = 330 the chart is 176
    // pixels high.
    chartX = px + pw / 2 + 4;
    chartY = py + 120;
    chartW = pw / 2 - 14;
    chartH = ph - 120 - 34;

    method_37063(FlatButton.of(class_2561.method_43470(I18n.t("← Zurück")), b -> method_25419())
        .bounds(px + pw - 80, py + 8, 70, 16).build());
    // Marktverlauf: Preisverlauf der Marktkammer (Bazaar), wo beobachtet.
    if (de.fenrilio.drophider.ahprice.MarketPrices.market(
        entry.material()) != null) {
      // The button spans the chart width and sits 26 pixels above the panel bottom, in the strip
      // the chart leaves free, and passes this screen as the parent of MarketDetailScreen.
      method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Marktverlauf (")
              + de.fenrilio.drophider.ahprice.AhPrices.itemName(
                  entry.material()) + ")"),
          b -> field_22787.method_1507(new MarketDetailScreen(this, entry.material())))
          .bounds(chartX, py + ph - 26, chartW, 18).build());
    }
  }

  @Override
  public void method_25419() {
    // Switches back to the screen passed in as parent.
    field_22787.method_1507(parent);
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  @Override
  public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    // Covers the whole window with Theme.DIM behind the panel.
    ctx.method_25294(0, 0, field_22789, field_22790, Theme.DIM);
  }

  private static String money(double v) {
    // NaN marks a missing value and shows as a dash; other values are formatted by
    // MarketPrices.money with its flag set to true.
    return Double.isNaN(v) ? "–" : MarketPrices.money(v, true);
  }

  @Override
  public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
    Theme.box(ctx, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);
    ctx.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);

    // ── Kopfbereich: Item + Name ─────────────────────────────────
    Matrix3x2fStack m = ctx.method_51448();
    // The push/pop pair limits the translate and the 3× scale to the icon, so the text after it is
    // drawn at normal size at px + 66, right of the enlarged icon.
    m.pushMatrix();
    m.translate(px + 12, py + 12);
    m.scale(3f, 3f);
    ctx.method_51427(stack, 0, 0);
    m.popMatrix();
    ctx.method_51439(field_22793, stack.method_7964(), px + 66, py + 14, Theme.TEXT, false);
    ctx.method_51433(field_22793, entry.material() + " · " + entry.internal(),
        px + 66, py + 26, Theme.FAINT, false);
    ctx.method_51433(field_22793, I18n.t("Kategorie: ") + entry.category(),
        px + 66, py + 38, Theme.MUTED, false);

    // ── Linke Hälfte: Lore ───────────────────────────────────────
    int lx = px + 12, ly = py + 66;
    // Lore wraps to the left half minus margins, so it ends before the divider drawn at pw/2 - 4.
    int lw = pw / 2 - 20;
    ctx.method_51433(field_22793, I18n.t("BESCHREIBUNG"), lx, ly, Theme.ACCENT_SOFT, false);
    ly += 12;
    List<class_5481> lines = new ArrayList<>();
    for (String l : entry.lore())
      lines.addAll(field_22793.method_1728(class_2561.method_43470(l), lw));
    Map<String, Integer> ench = entry.enchants();
    if (ench != null && !ench.isEmpty()) {
      // An empty line separates the lore from the enchantment list.
      lines.add(class_2561.method_43473().method_30937());
      // Enchant keys lose their minecraft: prefix, so minecraft:sharpness at level 5 reads as ✦
      // sharpness 5.
      for (var e : ench.entrySet())
        lines.add(class_2561.method_43470("✦ " + e.getKey().replace("minecraft:", "") + " "
                + e.getValue()).method_27692(class_124.field_1076).method_30937());
    }
    for (class_5481 l : lines) {
      // Each line takes 10 pixels; once a line would start within 14 pixels of the panel bottom,
      // an ellipsis replaces all the remaining lines.
      if (ly > py + ph - 14) {
        ctx.method_51433(field_22793, "…", lx, ly - 2, Theme.FAINT, false);
        break;
      }
      ctx.method_51430(field_22793, l, lx, ly, Theme.MUTED, false);
      ly += 10;
    }
    ctx.method_25294(px + pw / 2 - 4, py + 62, px + pw / 2 - 3, py + ph - 8, Theme.CARD_EDGE);

    // ── Rechte Hälfte: Verkaufs-Verlauf ──────────────────────────
    int rx = chartX, ry = py + 66;
    ctx.method_51433(field_22793, I18n.t("AUKTIONSHAUS"), rx, ry, Theme.ACCENT_SOFT, false);
    ry += 12;
    // Looked up every frame by material and cleaned name; when it returns null, the market value
    // card shows … while AhHistory is still loading and – otherwise.
    AhHistory.Info info = AhHistory.get(entry.material(),
        AhPrices.cleanName(entry.name()));
    // Three equal cards with 4-pixel gaps, e.g. chartW = 266 gives cards 86 pixels wide.
    int cw = (chartW - 8) / 3;
    stat(ctx, rx, ry, cw, I18n.t("Marktwert"),
        info == null ? (AhHistory.loading() ? "…" : "–")
            : money(info.marketValue()), Theme.ACCENT);
    stat(ctx, rx + cw + 4, ry, cw, I18n.t("Verkäufe"),
        info == null ? "–" : String.valueOf(info.sales()), Theme.TEXT);
    stat(ctx, rx + 2 * (cw + 4), ry, cw, I18n.t("7 Tage"),
        info == null ? "–" : String.valueOf(info.sales7d()), Theme.TEXT);
    // Shown only for a positive shard price, on the line at py + 108 between the cards and the
    // chart title.
    if (entry.shardPrice() > 0) {
      ctx.method_51433(field_22793, I18n.t("Shardwert: ") + money(entry.shardPrice()),
          rx, py + 110 - 2, Theme.MUTED, false);
    }

    // Missing history becomes an empty list, so chart shows its no-sales message.
    chart(ctx, info == null ? List.of() : info.days(), mouseX, mouseY);

    // Widgets such as the back and market buttons are drawn after the panel, on top of it.
    super.method_25394(ctx, mouseX, mouseY, delta);
  }

  private void stat(class_332 ctx, int x, int y, int w, String label, String value, int color) {
    Theme.box(ctx, x, y, w, 24, Theme.CARD, Theme.CARD_EDGE);
    ctx.method_51433(field_22793, label, x + 5, y + 3, Theme.FAINT, false);
    // The value is cut to the card width minus padding so a long amount stays inside the card.
    ctx.method_51433(field_22793, field_22793.method_27523(value, w - 8),
        x + 5, y + 13, color, false);
  }

  /** Preis-Verlauf (Median je Tag, Linie) mit Volumen-Balken + Hover-Tooltip. */
  private void chart(class_332 ctx, List<AhHistory.Day> d, int mouseX, int mouseY) {
    Theme.box(ctx, chartX, chartY, chartW, chartH, Theme.INNER, Theme.CARD_EDGE);
    ctx.method_51433(field_22793, I18n.t("Preisverlauf (Median/Tag, 30 Tage)"),
        chartX + 4, chartY - 10, Theme.FAINT, false);
    // A line needs two points, and the step below divides by d.size() - 1, so zero or one day gets
    // a message instead of a chart.
    if (d.size() < 2) {
      ctx.method_25300(field_22793,
          d.isEmpty() ? I18n.t("Noch keine Verkäufe erfasst.") : I18n.t("Erst ein Tag erfasst – Verlauf folgt."),
          chartX + chartW / 2, chartY + chartH / 2 - 4, Theme.MUTED);
      return;
    }
    // lo and hi span the medians; cMax starts at 1 so the volume scaling never divides by zero.
    double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
    int cMax = 1;
    for (var p : d) {
      lo = Math.min(lo, p.median());
      hi = Math.max(hi, p.median());
      cMax = Math.max(cMax, p.count());
    }
    // A flat series gets a range of 2 around its value, so the normalisation below never divides
    // by zero and the line sits at mid-height.
    if (hi - lo < 1e-9) {
      hi += 1;
      lo -= 1;
    }

    int left = chartX + 4, right = chartX + chartW - 4;
    int top = chartY + 14;
    // The bottom fifth holds the volume bars, and the price line uses the area from top to bottom
    // above it.
    int volH = chartH / 5;
    int bottom = chartY + chartH - volH - 6; // Linien-Bereich bottom
    // Points spread evenly, with the first at left and the last at right; e.g. 30 days over 258
    // pixels give step ≈ 8.9.
    double step = (double) (right - left) / (d.size() - 1);

    // Volumen-Balken ganz unten
    for (int i = 0; i < d.size(); i++) {
      int bx = (int) Math.round(left + i * step);
      // Height follows count/cMax and is at least 1 pixel for every day; the bar width is step - 1
      // with a minimum of 1.
      int bh = Math.max(1, Math.round(volH
          * ((float) d.get(i).count() / cMax)));
      ctx.method_25294(bx, chartY + chartH - 3 - bh, bx + Math.max(1, (int) step - 1),
          chartY + chartH - 3, 0x553F6FB0);
    }

    // Preis-Linie
    int px0 = -1, py0 = -1;
    for (int i = 0; i < d.size(); i++) {
      int cx = (int) Math.round(left + i * step);
      // Maps the median linearly so lo lands on bottom and hi on top; screen y grows downward,
      // hence the subtraction.
      int cy = bottom - (int) Math.round((d.get(i).median() - lo) / (hi - lo) * (bottom - top));
      // px0 stays -1 until the first point is placed, so segments connect only consecutive days.
      if (px0 >= 0)
        line(ctx, px0, py0, cx, cy);
      ctx.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, Theme.ACCENT);
      px0 = cx;
      py0 = cy;
    }
    ctx.method_51433(field_22793, money(hi), chartX + 4, chartY + 3, Theme.FAINT, false);
    ctx.method_51433(field_22793, money(lo), chartX + 4, bottom + 2, Theme.FAINT, false);

    // Hover: nächster Tag
    if (mouseX >= left && mouseX <= right && mouseY >= chartY && mouseY <= chartY + chartH) {
      // Picks the nearest day from the mouse x and clamps the index to the list.
      int i = Math.max(0, Math.min(d.size() - 1, (int) Math.round((mouseX - left) / step)));
      var p = d.get(i);
      int cx = (int) Math.round(left + i * step);
      ctx.method_25294(cx, top, cx + 1, chartY + chartH - 3, 0x66FFFFFF);
      // The day value is treated as Unix seconds, hence the factor 1000 for Date.
      ctx.method_51434(field_22793, List.of(
              class_2561.method_43470(new SimpleDateFormat("dd.MM.yyyy")
                  .format(new Date(p.day() * 1000L))),
              class_2561.method_43470(I18n.t("Median ") + money(p.median())).method_27692(class_124.field_1065),
              class_2561.method_43470(p.count() + I18n.t(" Verkäufe"))
                  .method_27692(class_124.field_1075)),
          mouseX, mouseY);
    }
  }

  /**
   * Bresenham-style integer line for all directions: err holds the error term, and each pass plots
   * one pixel and then steps in x, in y or in both until it reaches the end point.
   */
  private static void line(class_332 ctx, int x0, int y0, int x1, int y1) {
    int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
    int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
    while (true) {
      ctx.method_25294(x0, y0, x0 + 1, y0 + 1, Theme.ACCENT);
      if (x0 == x1 && y0 == y1)
        return;
      int e2 = 2 * err;
      // e2 >= dy moves one pixel in x and e2 <= dx moves one in y; when both hold, the step is
      // diagonal.
      if (e2 >= dy) {
        err += dy;
        x0 += sx;
      }
      if (e2 <= dx) {
        err += dx;
        y0 += sy;
      }
    }
  }
}
