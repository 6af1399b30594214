/*
 * Builds a two-view trading screen. The static field view picks the view. When it is not 1, the
 * screen ranks the opportunities returned by TradeChances.compute beside a panel for deal-alarm
 * settings and a watchlist; when it is 1, it lists market history grouped by category.
 * method_25426 builds widgets only for the active view, and rendering, mouse, key and scroll
 * handling all branch on the same value. Each frame refills hit-box lists (removeBoxes,
 * headerBoxes with catNames, itemBoxes) that the click handler then reads, so clicks match what
 * was last drawn. Filter, view, expanded categories and history scroll are static, while the
 * opportunity list and its scroll belong to the instance.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhDeals;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.ahprice.MarketHistory;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.ahprice.TradeChances;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.RemoteIcons;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Trading tab: the ranked opportunity list of {@link TradeChances} plus the
 * deal-alarm settings (alarm switch, threshold, minimum saving, watchlist).
 * A second view shows the market history of all items by category.
 */
public class TradeTab extends DropHiderTabScreen {

    /**
     * Height of one opportunity row in pixels: visibleRows divides listH by it and renderList
     * steps y by it, drawing each card two pixels shorter to leave a gap.
     */
    private static final int ROW = 20;
    /**
     * Alarm thresholds cycled by the percent button through next; percentLabel shows 100 minus the
     * value, so 70 reads as "−30 %".
     */
    private static final int[] PERCENTS = {50, 60, 70, 80, 90};
    /**
     * Minimum-saving steps cycled by the saving button; after 500_000, next wraps back to 1_000.
     */
    private static final int[] SAVINGS = {1_000, 5_000, 10_000, 50_000, 100_000, 500_000};
    /**
     * Chip labels: index 0 shows everything, and index i > 0 maps to TradeChances.Kind.values()[i
     * - 1] in applyFilter, so the entries after the first must follow the Kind enum order.
     */
    private static final String[] FILTERS =
            {"Alle", "Markt ↔ ABC", "Verdichten", "AH-Angebote", "Live-Funde"};

    /**
     * Selected chip index; static, so the choice carries over to a newly opened screen.
     */
    private static int filter;

    /**
     * Full result of the latest recompute; shown is the filtered subset that renderList pages
     * through, with scroll as the index of its first visible row.
     */
    private List<TradeChances.Chance> all = java.util.List.of();
    private List<TradeChances.Chance> shown = java.util.List.of();
    private int scroll;

    /**
     * Layout set in method_25426 only for the opportunity view; in the history view these stay
     * zero, so the list and panel code runs only when view is not 1.
     */
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    private int panelX;
    private int panelW;

    /**
     * Watchlist input fields, created only in the opportunity view; the render and key handlers
     * return early on view 1 before touching them.
     */
    private class_342 watchItem;
    private class_342 watchPrice;

    /**
     * Message drawn above the watchlist rows; the empty string hides it and saves its 12 px line.
     */
    private String status = "";
    private int statusColor = Theme.GREEN;

    /**
     * Each entry is {x, y, w, h, watchlist index} for one remove cross, refilled by
     * renderWatchlist and matched by method_25402.
     */
    private final List<int[]> removeBoxes = new ArrayList<>();
    private int top() { return ct(); }

    // Sub-view "Markt": full market history for all items
    /** 1 = market history view, anything else = opportunity list. */
    private static int view;
    public static int currentView() { return view; }
    public static void setView(int v) { view = v; }

    /**
     * Categories whose item rows are listed; starts with one category open, and is static so
     * toggles survive reopening.
     */
    private static final Set<String> expanded = new HashSet<>(Set.of("Bergbau"));
    /**
     * Index of the first history row shown; clamped in renderHistory and reset to 0 by the search
     * field's change listener.
     */
    private static int histScroll;
    private class_342 histSearch;
    /**
     * Entries are {x, y, w, h, index into catNames}, so the int array can point at the category
     * string kept alongside it.
     */
    private final List<int[]> headerBoxes = new ArrayList<>();
    private final List<String> catNames = new ArrayList<>();

    /**
     * Each element pairs an {x, y, w, h} box with the material key that a click opens in
     * MarketDetailScreen.
     */
    private final List<Object[]> itemBoxes = new ArrayList<>(); // {box, material}

    /**
     * Places the search field in the top-right corner of the content area, 160 px wide, capped at
     * 40 characters; its change listener restarts paging so a new query shows its first matches.
     */
    private void initHistory() {
        histSearch = (class_342) method_37063(new class_342(field_22793, cl() + cw() - 160, top(),
                160, 14, class_2561.method_43470(I18n.t("Suche"))));
        histSearch.method_1880(40);
        histSearch.method_1863(s -> histScroll = 0);
    }

    /**
     * One history line: a category header when material is null, with count holding how many items
     * matched; an item line otherwise, with count left at 0.
     */
    private record HRow(String category, String material, int count) {}

    /**
     * Rebuilds the row list every frame from MarketPrices.categories, pages it with histScroll,
     * draws header and item rows, and records the hit boxes that method_25402 uses for toggling
     * and opening details.
     */
    private void renderHistory(class_332 g, int mouseX, int mouseY) {
        // Placeholder appears only while the field is empty and unfocused, so it never overlaps
        // typed text or the cursor.
        if (histSearch.method_1882().isEmpty() && !histSearch.method_25370())
            g.method_51433(field_22793, I18n.t("Item suchen …"),
                    histSearch.method_46426() + 4, histSearch.method_46427() + 3, Theme.FAINT, false);
        // Cleared before the early return below, so boxes from an earlier frame cannot be clicked
        // while no market data is shown.
        headerBoxes.clear();
        catNames.clear();
        itemBoxes.clear();

        // Flatten the market into categories + (optionally) their items
        String q = histSearch.method_1882().trim().toLowerCase(Locale.ROOT);
        Map<String, List<String>> cats = MarketPrices.categories();
        if (cats.isEmpty()) {
            g.method_25300(field_22793, I18n.t("Noch keine Marktdaten – kurz warten."),
                    cx(), top() + 30, Theme.MUTED);
            return;
        }
        List<HRow> rows = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : cats.entrySet()) {
            List<String> mats = new ArrayList<>();
            for (String m : e.getValue()) {
                // An item matches if the query occurs in its lower-cased key with underscores
                // turned into spaces, or in its display name; for example the query "iron ore"
                // matches the key "IRON_ORE".
                if (!q.isEmpty() && !m.toLowerCase(Locale.ROOT).replace('_', ' ').contains(q)
                        && !AhPrices.itemName(m).toLowerCase(Locale.ROOT).contains(q)) continue;
                mats.add(m);
            }
            // Categories with no matching items are dropped entirely, header included.
            if (mats.isEmpty()) continue;
            // The header is added before the collapse check, so a collapsed category still shows
            // its item count.
            rows.add(new HRow(e.getKey(), null, mats.size()));
            if (!expanded.contains(e.getKey()) && q.isEmpty()) continue; // search overrides collapse
            mats.sort(Comparator.comparing(AhPrices::itemName));
            for (String m : mats) rows.add(new HRow(e.getKey(), m, 0));
        }

        int x = cl(), w = cw();
        int y0 = top() + 30;
        int rowH = 18;
        // Rows that fit between y0 and 12 px above cb(), at least one; for example 200 px of
        // height gives 200 / 18 = 11 rows.
        int visible = Math.max(1, (cb() - y0 - 12) / rowH);
        // Clamps to [0, rows − visible]; the wheel handler only bounds the value below, and a new
        // query can shrink the list.
        histScroll = Math.max(0, Math.min(histScroll, Math.max(0, rows.size() - visible)));

        // Column x positions: the name starts 22 px in, after the icon, and the four data columns
        // sit at 40, 54, 67 and 80 % of the width.
        int[] col = {x + 22, x + w * 40 / 100, x + w * 54 / 100, x + w * 67 / 100, x + w * 80 / 100};
        g.method_51433(field_22793, I18n.t("Ø 7 Tage"), col[1], y0 - 11 + 0, Theme.FAINT, false);
        g.method_51433(field_22793, "Trend", col[2], y0 - 11, Theme.FAINT, false);
        g.method_51433(field_22793, "Ø 24 h", col[3], y0 - 11, Theme.FAINT, false);
        g.method_51433(field_22793, I18n.t("Tief – Hoch (7 T)"), col[4], y0 - 11, Theme.FAINT, false);

        int y = y0;
        for (int i = histScroll; i < rows.size() && i < histScroll + visible; i++, y += rowH) {
            HRow r = rows.get(i);
            // The hover band stops one pixel short of the next row, so only one row highlights at
            // a boundary.
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + rowH - 1;
            if (r.material() == null) {
                boolean open = expanded.contains(r.category()) || !q.isEmpty();
                Theme.box(g, x, y, w, rowH - 2, hover ? Theme.CARD_HOVER : Theme.CARD_ON, Theme.CARD_ON_EDGE);
                g.method_51433(field_22793, (open ? "▾ " : "▸ ") + r.category(),
                        x + 6, y + 4, Theme.ACCENT, false);
                String c = r.count() + " Items";
                g.method_51433(field_22793, c, x + w - 6 - field_22793.method_1727(c),
                        y + 4, Theme.MUTED, false);
                catNames.add(r.category());
                headerBoxes.add(new int[]{x, y, w, rowH - 2, catNames.size() - 1});
                continue;
            }
            if (hover) g.method_25294(x, y, x + w, y + rowH - 1, Theme.CARD_HOVER);
            itemBoxes.add(new Object[]{new int[]{x, y, w, rowH - 1}, r.material()});
            g.method_51427(TradeChances.icon(r.material()), x + 3, y);
            g.method_51433(field_22793, clip(AhPrices.itemName(r.material()), col[1] - col[0] - 6),
                    col[0], y + 5, Theme.TEXT, false);

            MarketHistory.Stats h = MarketHistory.get(r.material());
            // Without stats, the first data column shows a loading text while MarketHistory
            // reports a pending fetch and a dash otherwise; the other columns stay blank.
            if (h == null) {
                g.method_51433(field_22793, MarketHistory.isLoading(r.material())
                                ? I18n.t("lädt …") : "–", col[1], y + 5, Theme.FAINT, false);
                continue;
            }
            g.method_51433(field_22793, money(h.avg7()), col[1], y + 5, Theme.ACCENT, false);
            // Values within ±0.05 count as flat, with a square marker and muted colour; for
            // example tr = 2.34 gives "▲ +2,3 %", since the German locale uses a decimal comma,
            // and NaN gives a dash.
            double tr = h.trend();
            String t = Double.isNaN(tr) ? "–"
                    : String.format(Locale.GERMANY, "%s %+.1f %%",
                    tr > 0.05 ? "▲" : tr < -0.05 ? "▼" : "■", tr);
            g.method_51433(field_22793, t, col[2], y + 5,
                    Double.isNaN(tr) || Math.abs(tr) < 0.05 ? Theme.MUTED : tr > 0 ? Theme.GREEN : Theme.RED, false);
            g.method_51433(field_22793, money(h.avg24()), col[3], y + 5, Theme.TEXT, false);
            g.method_51433(field_22793,
                    money(h.min7()) + " – " + money(h.max7()), col[4], y + 5, Theme.MUTED, false);
        }

        // The thumb height is the visible share of the track, at least 10 px. For example, 50 rows
        // with 10 visible give a 180 px track, a 36 px thumb, and at histScroll 20 a top of y0 +
        // 144 × 20 / 40 = y0 + 72.
        if (rows.size() > visible) {
            int trackH = visible * rowH;
            int thumbH = Math.max(10, trackH * visible / rows.size());
            int thumbY = y0 + (trackH - thumbH) * histScroll / Math.max(1, rows.size() - visible);
            g.method_25294(x + w + 3, thumbY, x + w + 5, thumbY + thumbH, Theme.FAINT);
        }
        drawFit(g, I18n.t("Quelle: OPSUCHT-Markt-API · Klick auf Kategorie = auf/zu · Klick auf Item = Details"),
                x, cb() - 8, cl() + cw() - x, Theme.FAINT);
    }

    /**
     * Turns NaN statistics into a dash instead of passing them to MarketPrices.money.
     */
    private static String money(double v) {
        return Double.isNaN(v) ? "–" : MarketPrices.money(v, true);
    }

    public TradeTab(class_437 parent) {
        super(parent, DropHiderTabScreen.Category.TRADE);
    }

    /**
     * In the history view only the tabs and search field are built, so the panel fields and watch
     * inputs remain unset for that instance.
     */
    @Override
    protected void method_25426() {
        addTabs();
        if (view == 1) { initHistory(); return; }

        // The panel takes a third of the content width, capped at 200 px; the list gets the rest
        // minus a 10 px gutter that holds its scrollbar.
        panelW = Math.min(200, cw() / 3);
        panelX = cl() + cw() - panelW;
        listX = cl();
        listW = cw() - panelW - 10;

        List<class_2561> labels = new ArrayList<>();
        for (String f : FILTERS) labels.add(class_2561.method_43470(I18n.t(f)));
        // ChipBar reads the selection through the supplier; the callback stores the chip, restarts
        // at the top and refilters the existing results without recomputing them.
        ChipBar chips = (ChipBar) method_37063(new ChipBar(listX, top(), listW, labels, () -> filter, i -> {
            filter = i;
            scroll = 0;
            applyFilter();
        }));
        // The list starts 6 px below the chip bar and leaves 14 px at the bottom for the footer
        // text and the recompute button.
        listY = top() + chips.method_25364() + 6;
        listH = cb() - listY - 14;

        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("⟳ Neu berechnen")), b -> recompute())
                .bounds(listX + listW - 90, cb() - 12, 90, 12).build());

        // Deal-alarm panel on the right
        int y = top() + 14;
        method_37063(new ToggleSwitch(panelX + panelW - 24 - 4, y,
                class_2561.method_43470(I18n.t("Schnäppchen-Alarm")),
                () -> DropHiderConfig.dealAlarm, v -> {
            DropHiderConfig.dealAlarm = v;
            DropHiderConfig.save();
        }));
        y += 16;
        int half = (panelW - 4) / 2;
        // Advances the threshold, saves it, relabels this same button and recomputes the list; the
        // saving button below saves and relabels without recomputing.
        method_37063(FlatButton.of(percentLabel(), b -> {
            DropHiderConfig.dealPercent = next(PERCENTS, DropHiderConfig.dealPercent);
            DropHiderConfig.save();
            b.method_25355(percentLabel());
            recompute();
        }).bounds(panelX, y, half, 16).build());
        method_37063(FlatButton.of(savingLabel(), b -> {
            DropHiderConfig.dealMinSaving = next(SAVINGS, DropHiderConfig.dealMinSaving);
            DropHiderConfig.save();
            b.method_25355(savingLabel());
        }).bounds(panelX + half + 4, y, panelW - half - 4, 16).build());
        y += 40; // room for the hints sitting above the fields

        watchItem = (class_342) method_37063(new class_342(field_22793, panelX, y, panelW, 16,
                class_2561.method_43470("Item")));
        watchItem.method_1880(60);
        y += 20;
        // The add button is as wide as its label plus 14 px, and the price field shrinks by that
        // width plus a 4 px gap.
        int addW = field_22793.method_1727(I18n.t("+ Hinzufügen")) + 14;
        watchPrice = (class_342) method_37063(new class_342(field_22793, panelX, y, panelW - addW - 4, 16,
                class_2561.method_43470(I18n.t("Preis"))));
        watchPrice.method_1880(20);
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("+ Hinzufügen")), b -> addWatch())
                .bounds(panelX + panelW - addW, y, addW, 16).build());

        // Fills all and shown before the first frame is drawn.
        recompute();
    }

    private void recompute() {
        all = TradeChances.compute();
        applyFilter();
    }

    /**
     * Keeps every result for chip 0, otherwise only one kind; for example chip 3 keeps
     * Kind.values()[2]. Scroll is then clamped because the new list may be shorter.
     */
    private void applyFilter() {
        if (filter == 0) {
            shown = all;
        } else {
            TradeChances.Kind kind = TradeChances.Kind.values()[filter - 1];
            shown = all.stream().filter(c -> c.kind() == kind).toList();
        }
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    /**
     * At least one row, so the paging and thumb arithmetic never works with zero visible rows.
     */
    private int visibleRows() {
        return Math.max(1, listH / ROW);
    }

    private int maxScroll() {
        return Math.max(0, shown.size() - visibleRows());
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        if (view == 1) return; // Chancen-Layout ausblenden
        // Panel background and headings are drawn below the widgets, so the alarm switch, buttons
        // and fields appear on top of them.
        Theme.box(g, panelX - 6, top() - 2, panelW + 6, cb() - top() + 2,
                Theme.SURFACE, Theme.WINDOW_EDGE);
        g.method_51433(field_22793, I18n.t("SCHNÄPPCHEN-ALARM"), panelX, top() + 2,
                Theme.ACCENT_SOFT, false);
        g.method_51433(field_22793, I18n.t("Live im AH"), panelX, top() + 15,
                Theme.MUTED, false);

        g.method_51433(field_22793, "WATCHLIST", panelX, top() + 60,
                Theme.ACCENT_SOFT, false);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first through super, then this screen's own content is overlaid for
        // whichever view is active.
        super.method_25394(g, mouseX, mouseY, partialTick);
        if (view == 1) { renderHistory(g, mouseX, mouseY); return; }
        drawHint(g, watchItem, "gui.multimod.trade.watch_item");
        drawHint(g, watchPrice, "gui.multimod.trade.watch_price");
        renderList(g, mouseX, mouseY);
        renderWatchlist(g, mouseX, mouseY);
    }

    private void renderList(class_332 g, int mouseX, int mouseY) {
        // The message tells apart "nothing computed yet" from "the filter matches nothing"; the
        // loop below then draws zero rows.
        if (shown.isEmpty()) {
            String msg = all.isEmpty()
                    ? I18n.t("Noch keine Preisdaten – kurz warten (AH-Preise-Modul an?)")
                    : I18n.t("Gerade nichts in dieser Kategorie.");
            g.method_25300(field_22793, msg, listX + listW / 2, listY + 20, Theme.MUTED);
        }
        // Limits drawing to the rows left after scroll, so a short list never reads past its end.
        int rows = Math.min(visibleRows(), shown.size() - scroll);
        TradeChances.Chance hovered = null;
        for (int i = 0; i < rows; i++) {
            TradeChances.Chance c = shown.get(scroll + i);
            int y = listY + i * ROW;
            boolean hover = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= y && mouseY < y + ROW;
            if (hover) hovered = c;
            Theme.box(g, listX, y, listW, ROW - 2, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);

            // A remote icon is preferred; the item icon is drawn only when RemoteIcons.draw
            // returns false.
            if (!RemoteIcons.draw(g, c.iconUrl(), listX + 2, y + 1))
                g.method_51427(c.icon(), listX + 2, y + 1);

            // Profit on the right, name + route on the left
            String profit = "+" + MarketPrices.money(c.perTrade(), true);
            String per = c.kind() == TradeChances.Kind.MARKET_ABC ? I18n.t("/Stapel")
                    : c.kind() == TradeChances.Kind.COMPRESS ? I18n.t("/64 Blöcke") : "";
            // Profit plus its unit suffix is right-aligned 6 px from the card edge; the name and
            // route share the width left before it, minus 8 px.
            int pw = field_22793.method_1727(profit + per);
            int px = listX + listW - 6 - pw;
            g.method_51433(field_22793, profit, px, y + 5, Theme.GREEN, false);
            if (!per.isEmpty())
                g.method_51433(field_22793, per, px + field_22793.method_1727(profit), y + 5,
                        Theme.FAINT, false);

            int tx = listX + 22;
            int maxW = px - 8 - tx;
            String name = clip(c.name(), maxW);
            g.method_51433(field_22793, name, tx, y + 5, Theme.TEXT, false);
            // The route gets only the width remaining after the clipped name, and is placed
            // directly behind it.
            String route = clip("  ·  " + c.route(), maxW - field_22793.method_1727(name));
            g.method_51433(field_22793, route, tx + field_22793.method_1727(name), y + 5,
                    Theme.MUTED, false);
        }
        if (shown.size() > visibleRows()) {
            int trackH = visibleRows() * ROW;
            int thumbH = Math.max(10, trackH * visibleRows() / shown.size());
            // The divisor is at least 1, which keeps the position defined whenever the scrollbar
            // is drawn.
            int thumbY = listY + (trackH - thumbH) * scroll / Math.max(1, maxScroll());
            g.method_25294(listX + listW + 3, thumbY, listX + listW + 5, thumbY + thumbH, Theme.FAINT);
        }

        String foot = shown.size() + I18n.t(" Gelegenheiten");
        // Chip 2 is the third label, so the extra help text appears only under that filter and is
        // clipped to the list width.
        if (filter == 2)
            foot += I18n.t(" · Verdichten: Einzelteile kaufen → an der Werkbank zum Block → Block verkaufen · Auflösen: umgekehrt · Maus drüber = Schritte");
        g.method_51433(field_22793, clip(foot, listW), listX, cb() - 10, Theme.FAINT, false);

        if (hovered != null) {
            List<class_2561> tip = new ArrayList<>();
            tip.add(class_2561.method_43470(hovered.name()).method_54663(Theme.TEXT));
            tip.add(class_2561.method_43470(hovered.route()).method_54663(Theme.ACCENT_SOFT));
            if (hovered.kind() == TradeChances.Kind.COMPRESS
                    || hovered.kind() == TradeChances.Kind.MARKET_ABC) {
                // For these kinds, detail holds several lines: the last is drawn green, lines
                // starting with three spaces are muted and the rest use normal text colour.
                String[] st = hovered.detail().split("\n");
                for (int k = 0; k < st.length; k++)
                    tip.add(class_2561.method_43470(st[k]).method_54663(
                            k == st.length - 1 ? Theme.GREEN
                                    : st[k].startsWith("   ") ? Theme.MUTED
                                    : Theme.TEXT));
                if (hovered.kind() == TradeChances.Kind.COMPRESS)
                    tip.add(class_2561.method_43470(I18n.t("Craften kostet nichts – nur Werkbank und Inventarplatz."))
                            .method_54663(Theme.FAINT));
                tip.add(class_2561.method_43470(I18n.t("Sofort = sicherer Gewinn · Auftrag/Angebot = mehr Gewinn, aber erst wenn jemand mitmacht"))
                        .method_54663(Theme.FAINT));
            } else {
                tip.add(class_2561.method_43470(hovered.detail()).method_54663(Theme.MUTED));
                tip.add(class_2561.method_43470(I18n.t("Gewinn: ") + MarketPrices.money(hovered.unit(), true) + I18n.t(" pro Stück"))
                        .method_54663(Theme.GREEN));
            }
            // AH and live offers get a note that the listing may be gone; the other kinds get a
            // note about changing prices.
            if (hovered.kind() == TradeChances.Kind.AH || hovered.kind() == TradeChances.Kind.LIVE) {
                tip.add(class_2561.method_43470(I18n.t("Im /ah suchen – das Angebot kann schon weg sein."))
                        .method_54663(Theme.FAINT));
            } else {
                tip.add(class_2561.method_43470(I18n.t("Preise ändern sich – Mengen am Markt sind begrenzt."))
                        .method_54663(Theme.FAINT));
            }
            g.method_51434(field_22793, tip, mouseX, mouseY);
        }
    }

    /**
     * Returns the text unchanged when it fits, an empty string when not even the ellipsis fits,
     * and otherwise the longest prefix that leaves room for "…".
     */
    private String clip(String text, int maxW) {
        if (field_22793.method_1727(text) <= maxW) return text;
        if (maxW <= field_22793.method_1727("…")) return "";
        return field_22793.method_27523(text, maxW - field_22793.method_1727("…")) + "…";
    }

    private void renderWatchlist(class_332 g, int mouseX, int mouseY) {
        removeBoxes.clear();
        // The list starts 22 px below the price field, and a status line pushes it down another 12
        // px.
        int y = watchPrice.method_46427() + 22;
        if (!status.isEmpty()) {
            g.method_51433(field_22793, status, panelX, y, statusColor, false);
            y += 12;
        }
        List<AhDeals.Watch> list = AhDeals.watchlist();
        if (list.isEmpty()) {
            g.method_51433(field_22793, I18n.t("Noch nichts beobachtet."), panelX, y, Theme.FAINT, false);
            g.method_51433(field_22793, I18n.t("Meldung im Chat, sobald ein"), panelX, y + 12, Theme.FAINT, false);
            g.method_51433(field_22793, I18n.t("Angebot darunter auftaucht."), panelX, y + 22, Theme.FAINT, false);
            return;
        }
        // Rows stop once the next one would pass cb(), and rows that are not drawn get no remove
        // box.
        for (int i = 0; i < list.size() && y + 14 <= cb(); i++, y += 16) {
            AhDeals.Watch w = list.get(i);
            boolean hover = mouseX >= panelX && mouseX < panelX + panelW
                    && mouseY >= y && mouseY < y + 14;
            Theme.box(g, panelX, y, panelW, 14, hover ? Theme.CARD_HOVER : Theme.CARD, Theme.CARD_EDGE);
            String price = "≤ " + MarketPrices.money(w.maxPrice(), true);
            int prx = panelX + panelW - 16 - field_22793.method_1727(price);
            g.method_51433(field_22793, price, prx, y + 3, Theme.ACCENT, false);
            String q = w.query();
            int maxW = prx - 6 - (panelX + 4);
            // Trims inline instead of calling clip; Math.max(0, …) keeps the ellipsis even when no
            // characters fit.
            if (field_22793.method_1727(q) > maxW)
                q = field_22793.method_27523(q, Math.max(0, maxW - field_22793.method_1727("…"))) + "…";
            g.method_51433(field_22793, q, panelX + 4, y + 3, Theme.TEXT, false);
            // Remove button [✕]
            int bx = panelX + panelW - 12;
            boolean xHover = mouseX >= bx && mouseX < bx + 10 && mouseY >= y + 2 && mouseY < y + 12;
            g.method_51433(field_22793, "✕", bx + 1, y + 3, xHover ? Theme.RED : Theme.FAINT, false);
            // Stores i, so a click removes the entry at the watchlist index used when this frame
            // was drawn.
            removeBoxes.add(new int[]{bx, y + 2, 10, 10, i});
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Button 0 only. In the history view, header boxes are checked before item boxes, and the
        // first hit consumes the click.
        if (view == 1 && event.method_74245() == 0) {
            for (int[] b : headerBoxes)
                if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2]
                        && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                    String cat = catNames.get(b[4]);
                    // Toggles the category: if remove finds nothing to remove, the category was
                    // collapsed and gets added.
                    if (!expanded.remove(cat)) expanded.add(cat);
                    return true;
                }
            for (Object[] o : itemBoxes) {
                int[] b = (int[]) o[0];
                if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2]
                        && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                    // Opens the detail screen with this screen as parent for the clicked material.
                    field_22787.method_1507(new MarketDetailScreen(this, (String) o[1]));
                    return true;
                }
            }
        }
        if (event.method_74245() == 0) {
            for (int[] b : removeBoxes) {
                if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2]
                        && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                    // Removes by the index recorded during rendering, then confirms the removal in
                    // the status line.
                    AhDeals.removeWatch(b[4]);
                    setStatus(I18n.t("Eintrag entfernt"), Theme.MUTED);
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // The history view has no watch fields, so key handling goes straight to super.
        if (view == 1) return super.method_25404(event);
        // Enter / keypad enter in either watch field adds the entry
        if ((watchItem.method_25370() || watchPrice.method_25370())
                && (event.comp_4795() == 257 || event.comp_4795() == 335)) {
            addWatch();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves three rows per wheel notch, with scrolling up lowering the index; only the lower
        // bound is applied here, and renderHistory clamps the upper one on the next frame.
        if (view == 1) {
            histScroll = Math.max(0, histScroll - (int) Math.signum(scrollY) * 3);
            return true;
        }
        // The list scrolls only while the pointer is left of the panel, over the list or its
        // scrollbar gutter; elsewhere the event goes to super.
        if (mouseX < listX + listW + 6) {
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY) * 3));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Checks for a non-empty item and a price that parseMoney does not return as NaN. On success
     * it adds the watch, clears both fields and reports in green; on failure the fields stay as
     * typed and the error shows in red.
     */
    private void addWatch() {
        String item = watchItem.method_1882().trim();
        double max = AhDeals.parseMoney(watchPrice.method_1882());
        if (item.isEmpty()) {
            setStatus(I18n.t("Erst ein Item eintragen"), Theme.RED);
            return;
        }
        if (Double.isNaN(max)) {
            setStatus(I18n.t("Preis ungültig (z. B. 3M, 500k)"), Theme.RED);
            return;
        }
        AhDeals.addWatch(item, max);
        watchItem.method_1852("");
        watchPrice.method_1852("");
        // The status quotes the trimmed item text that was actually added.
        setStatus(String.format(I18n.t("„%s“ wird beobachtet"), item), Theme.GREEN);
    }

    private void setStatus(String text, int color) {
        this.status = text;
        this.statusColor = color;
    }

    /** Next value that exceeds {@code current}; wraps around to the smallest. */
    private static int next(int[] values, int current) {
        // Assumes ascending values: next(SAVINGS, 7_000) gives 10_000, and next(PERCENTS, 90)
        // finds nothing larger and returns 50.
        for (int v : values) if (v > current) return v;
        return values[0];
    }

    private static class_2561 percentLabel() {
        // Shows the discount rather than the stored share; for example dealPercent 80 gives "Ab
        // −20 %".
        return class_2561.method_43470(I18n.t("Ab −") + (100 - DropHiderConfig.dealPercent) + " %");
    }

    private static class_2561 savingLabel() {
        // Shows the minimum saving formatted by MarketPrices.money; the label is rebuilt after
        // each click on the saving button.
        return class_2561.method_43470("Min. " + MarketPrices.money(DropHiderConfig.dealMinSaving, true));
    }
}
