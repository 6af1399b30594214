/*
 * Draws a centred, scrollable panel of partner cards from Partners.all and opens a card's link on
 * a left click. method_25426 sizes the panel from the window and starts Partners.refreshLive. Each
 * frame, method_25394 recomputes maxScroll from the current list size, clamps scroll, and draws
 * only the cards that overlap the list area. The click handler maps a click back to a card with
 * the same row arithmetic as the renderer, and the wheel handler moves scroll within the maxScroll
 * from the last frame. Avatar loading is driven by rendering, since each drawn card calls
 * Avatars.get.
 */
package de.fenrilio.drophider.partner;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.itemdb.OpmodRepo;

import java.util.List;

/** Vollbild-Maske: klickbare Partner-Karten mit Plattform-Icon und "LIVE"-Hinweis
 *  (Twitch). */
public class PartnerScreen extends net.minecraft.class_437 {
    /**
     * Each card row takes CARD_H plus GAP pixels; the drawing, maxScroll and the click mapping all
     * use this stride, so they must change together.
     */
    private static final int CARD_H = 46;
    private static final int GAP = 6;
    /**
     * Height of the header above the divider line; the list starts 6 px below it.
     */
    private static final int HEAD = 26;

    /**
     * Panel rectangle, set in method_25426 and read by rendering and click handling.
     */
    private int px, py, pw, ph;
    private double scroll;
    private int maxScroll;

    public PartnerScreen() {
        super(net.minecraft.class_2561.method_43470("Partner"));
    }

    @Override
    protected void method_25426() {
        // The panel is at most 380 by 300 and keeps an 8 px margin on smaller windows; for
        // example, a 300-wide window gives pw 284 and px 8.
        pw = Math.min(this.field_22789 - 16, 380);
        ph = Math.min(this.field_22790 - 16, 300);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;
        OpmodRepo.ensure();
        Partners.refreshLive();
    }

    /** Plattform-Icon (assets/drophider/textures/gui/partner/<icon>.png). */
    private static net.minecraft.class_2960 icon(Partners.Kind k) {
        return net.minecraft.class_2960.method_60655("drophider", "textures/gui/partner/" + k.icon + ".png");
    }

    private int listTop() { return py + HEAD + 6; }
    /**
     * List height leaves the 6 px top offset plus 6 px at the bottom; with ph 300 it is 300 - 26 -
     * 12 = 262.
     */
    private int listH() { return ph - HEAD - 12; }

    @Override
    public void method_25420(net.minecraft.class_332 g, int mx, int my, float pt) {
        // kein Welt-Blur - die Maske traegt den Content so oder so
    }

    @Override
    public void method_25394(net.minecraft.class_332 g, int mx, int my, float pt) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, Theme.DIM);
        Theme.box(g, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);
        g.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);
        g.method_51433(this.field_22793, "\u2605 " + de.fenrilio.drophider.I18n.t("Partner"),
                px + 10, py + 9, Theme.TEXT, false);
        g.method_51433(this.field_22793, de.fenrilio.drophider.I18n.t("Klicke auf eine Karte"),
                px + pw - 10 - this.field_22793.method_1727(de.fenrilio.drophider.I18n.t("Klicke auf eine Karte")),
                py + 9, Theme.FAINT, false);
        g.method_25294(px + 8, py + HEAD, px + pw - 8, py + HEAD + 1, Theme.CARD_EDGE);

        List<Partners.Partner> list = Partners.all();
        int top = listTop(), h = listH();
        int x = px + 8, w = pw - 16;
        // Total content height minus the visible height; for example, 10 cards with h 262 give
        // 10*52 - 6 - 262 = 252, and a list that fits gives 0.
        maxScroll = Math.max(0, list.size() * (CARD_H + GAP) - GAP - h);
        // Clamping each frame keeps scroll valid after the list shrinks or the window is resized.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        if (list.isEmpty()) {
            g.method_25300(this.field_22793,
                    de.fenrilio.drophider.itemdb.OpmodRepo.loading()
                            ? de.fenrilio.drophider.I18n.t("Lade Partner \u2026")
                            : de.fenrilio.drophider.I18n.t("Noch keine Partner eingetragen."),
                    px + pw / 2, top + 20, Theme.FAINT);
        }
        // This call takes the list rectangle, and the matching call after the loop closes it, so
        // card drawing is bounded by the list area.
        g.method_44379(x, top, x + w, top + h);
        for (int i = 0; i < list.size(); i++) {
            Partners.Partner p = list.get(i);
            int y = top + i * (CARD_H + GAP) - (int) scroll;
            // Cards lying entirely above or below the list area are skipped, so they are neither
            // drawn nor trigger avatar loads.
            if (y + CARD_H < top || y > top + h) continue;
            // Hover also requires the pointer to be inside the list area, so a card partly
            // scrolled out cannot be hovered through its hidden part.
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + CARD_H && my >= top && my < top + h;
            Theme.box(g, x, y, w, CARD_H, hover ? Theme.CARD_HOVER : Theme.CARD,
                    hover ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);

            // Avatarbild wenn geladen, sonst Plattform-Icon
            int as = 30, ax = x + 8, ay = y + (CARD_H - as) / 2;
            // Null while the avatar is loading, after a failure, or when the partner has no avatar
            // source; the platform icon is drawn in its place.
            net.minecraft.class_2960 av = Avatars.get(p.avatarSource());
            g.method_25294(ax - 1, ay - 1, ax + as + 1, ay + as + 1, Theme.CARD_EDGE);
            g.method_70845(av != null ? av : icon(p.kind()), ax, ay, ax + as, ay + as,
                    0f, 1f, 0f, 1f);

            int tx = x + 8 + as + 10;
            int iconS = 16;
            // Text width available between the avatar and the platform icon on the right.
            int maxW = w - (tx - x) - iconS - 16;
            String name = p.name(), hint = " - " + de.fenrilio.drophider.I18n.t(p.kind().hint);
            g.method_51433(this.field_22793, this.field_22793.method_27523(name, maxW),
                    tx, y + 10, Theme.ACCENT, false);
            // nw is the x offset just past the drawn name; it is capped at maxW because the name
            // above was trimmed to that width.
            int nw = Math.min(maxW, this.field_22793.method_1727(name));
            if (DropHiderConfig.partnerLive && Partners.live(p)) {
                int lx = tx + nw + 4;
                int lw = this.field_22793.method_1727("\u25cf LIVE") + 6;
                Theme.box(g, lx, y + 8, lw, 11, 0xFF3A0F12, 0xFFFF5F57);
                g.method_51433(this.field_22793, "\u25cf LIVE", lx + 3, y + 10, 0xFFFF5F57, false);
                // Moves the hint past the badge plus a 6 px gap.
                nw += lw + 6;
            }
            // The hint is drawn only when it fits completely; otherwise it is left out rather than
            // trimmed.
            if (nw + this.field_22793.method_1727(hint) <= maxW) {
                g.method_51433(this.field_22793, hint, tx + nw, y + 10,
                        hover ? Theme.TEXT : Theme.MUTED, false);
            }
            // Notes take precedence; empty or blank notes show the link instead, and only the
            // first wrapped line is drawn.
            String sub = (p.notes() == null || p.notes().isBlank()) ? p.link() : p.notes();
            java.util.List<net.minecraft.class_5481> lines =
                    this.field_22793.method_1728(net.minecraft.class_2561.method_43470(sub), maxW);
            if (!lines.isEmpty()) {
                g.method_51430(this.field_22793, lines.get(0), tx, y + 24, Theme.FAINT, false);
            }
            // rechts: Plattform-Icon als Hinweis auf den Sprung
            int ix = x + w - iconS - 10, iy = y + (CARD_H - iconS) / 2;
            g.method_70845(icon(p.kind()), ix, iy, ix + iconS, iy + iconS, 0f, 1f, 0f, 1f);
        }
        g.method_44380();
        if (maxScroll > 0) {
            // Thumb length is proportional to the visible share, with a minimum of 16; for
            // example, h 262 and maxScroll 252 give 262*262/514 = 133.
            int bh = Math.max(16, h * h / (h + maxScroll));
            // The thumb moves over the remaining h - bh pixels in proportion to scroll/maxScroll;
            // the maxScroll > 0 check guards the division.
            int by = top + (int) ((h - bh) * (scroll / maxScroll));
            g.method_25294(px + pw - 6, by, px + pw - 4, by + bh, Theme.FAINT);
        }
        super.method_25394(g, mx, my, pt);
    }

    @Override
    public boolean method_25402(net.minecraft.class_11909 e, boolean dbl) {
        if (e.method_74245() == 0) {
            List<Partners.Partner> list = Partners.all();
            int top = listTop(), h = listH();
            int x = px + 8, w = pw - 16;
            if (e.comp_4798() >= x && e.comp_4798() < x + w && e.comp_4799() >= top
                    && e.comp_4799() < top + h) {
                // Row index from the scrolled offset. With scroll 0, a click 60 px below top gives
                // i 1 and card y at top+52, and 60 < 98 hits it. A click 50 px below top gives i 0
                // and lands in the gap after the first card, because 50 >= 46.
                int i = (int) ((e.comp_4799() - top + scroll) / (CARD_H + GAP));
                int y = top + i * (CARD_H + GAP) - (int) scroll;
                // Clicks in a gap, past the last card, or on a card with an empty link fall
                // through to the superclass.
                if (i >= 0 && i < list.size() && e.comp_4799() < y + CARD_H
                        && !list.get(i).link().isEmpty()) {
                    net.minecraft.class_156.method_668().method_670(list.get(i).link());
                    return true;
                }
            }
        }
        return super.method_25402(e, dbl);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Each wheel step moves 20 px; the clamp uses the maxScroll from the last rendered frame.
        scroll = Math.max(0, Math.min(maxScroll, scroll - sy * 20));
        return true;
    }

    @Override
    public boolean method_25421() { return false; }
}
