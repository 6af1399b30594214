package de.fenrilio.drophider.ahprice;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.look.SpeedInfo;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1716;
import net.minecraft.class_1722;
import net.minecraft.class_1723;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_5421;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Side panel showing the total market value of the open container's contents, only drawn when the
 * screen leaves room. The per-stack values come from {@link Values}.
 */
public final class ContainerValue {
    // Per-screen scrollable list: sortable by value and pageable, so a big
    // market/storage/sell screen stays readable instead of overflowing.
    private static int page;
    /**
     * Last menu that render saw; a different menu restarts the list at page 0.
     */
    private static class_1703 lastMenu;
    /**
     * Hit boxes as {x, y, width, height}, rebuilt every frame by render and read by click; null
     * means the chip was not drawn this frame.
     */
    private static int[] prevBox, nextBox, sortBox, formatBox;
    private static class_1703 shardMenu;
    private static int shardState = Integer.MIN_VALUE;
    private static long shardAt;
    /**
     * shardCache starts as NaN, so renderInventory always scans once before it reuses the sum.
     * containerShardCache is the separate memo of containerShards.
     */
    private static double shardCache = Double.NaN, containerShardCache;

    private ContainerValue() {}

    /** Hooks the player's inventory screen (not the creative one) to draw the inventory value
     *  widget left of it. */
    public static void registerInventory() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_465<?> acs) || screen instanceof class_481
                    || !(acs.method_17577() instanceof class_1723)) return;
            ContainerScreenAccess pos = (ContainerScreenAccess) acs;
            ScreenEvents.afterBackground(screen).register((s2, g, mx, my, pt) ->
                    renderInventory(g, acs.method_17577(), pos.multimod$leftPos(),
                            pos.multimod$topPos(), mx, my));
        });
    }

    // Inventory-value widget: value and shard total, no chips. The shard sum is reused while the
    // row cache is still fresh (same menu and revision, under 250 ms old).
    private static int rowsState = Integer.MIN_VALUE;
    private static boolean rowsDesc;
    private static long rowsAt;
    private static class_1703 rowsMenu;
    private static List<Row> rowsCache = List.of();

    /** Draws the widget in the 68 px strip left of the inventory screen. */
    private static void renderInventory(class_332 g, class_1703 menu, int leftPos, int topPos,
                                        int mx, int my) {
        if (!applies(menu)) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1724.method_3130()
                .method_14887(class_5421.field_25763)) return; // recipe book open: it covers this strip
        // This must be evaluated before rows() below. That call restamps the row cache, so
        // checking afterwards would always report fresh.
        boolean fresh = menu == rowsMenu && menu.method_37421() == rowsState
                && System.currentTimeMillis() - rowsAt < 250;
        List<Row> rows = rows(menu); // reuses the shared row scan
        double total = 0;
        for (Row r : rows) total += r.value();
        double shards;
        if (fresh && Double.isFinite(shardCache)) shards = shardCache;
        else {
            shards = 0;
            // Only non-empty slots backed by a class_1661 count here. Unlike containerShards,
            // decoration items are not skipped.
            for (class_1735 slot : menu.field_7761) {
                if (!(slot.field_7871 instanceof class_1661) || !slot.method_7681()) continue;
                ShardRates.Rate sr = ShardRates.of(slot.method_7677());
                if (sr != null && sr.unit().isEmpty())
                    shards += sr.rate() * slot.method_7677().method_7947();
            }
            shardCache = shards;
        }
        class_327 font = mc.field_1772;
        int x = leftPos - 68, y = topPos + 4;
        if (DropHiderConfig.speedPanel) {
            double b = SpeedInfo.bonus(mc.field_1724);
            g.method_51433(font, "Speed", x, y, 0xFFAA55FF, true);
            y += 11;
            // Values within ±0.05 show as "+ 0%". Whole numbers drop the decimals, so 12.0 gives
            // "+ 12%". Others use one German decimal, so -2.5 gives "- 2,5%".
            String v = Math.abs(b) <= 0.05D ? "+ 0%"
                    : (b > 0 ? "+ " : "- ")
                    + (Math.abs(b) == Math.rint(Math.abs(b)) ? String.valueOf((long) Math.abs(b))
                    : String.format(java.util.Locale.GERMANY, "%.1f", Math.abs(b))) + "%";
            g.method_51433(font, v, x, y, Math.abs(b) <= 0.05D ? 0xFF555555
                    : b > 0 ? 0xFF55FF55 : 0xFFFF5555, true);
            y += 14;
        }
        int startY = y;
        g.method_51433(font, de.fenrilio.drophider.I18n.t("Inventar"), x, y, Theme.ACCENT, true);
        y += 11;
        // The dash only appears when neither value nor shards are positive, so the header never
        // stands alone.
        if (total <= 0 && shards <= 0) {
            g.method_51433(font, "\u2013", x, y, 0xFF8E9099, true);
            y += 11;
        }
        if (total > 0) {
            g.method_51433(font, MarketPrices.money(total, true), x, y, 0xFFFFAA00, true);
            y += 11;
        }
        if (shards > 0) {
            g.method_51433(font, ShardRates.fmt(shards) + " Shards", x, y, 0xFF55FFFF, true);
            y += 11;
        }
        // Per-item breakdown on hover: whole value plus one line per item group, in the panel's
        // sort order.
        if (mx >= x - 2 && mx < leftPos - 2 && my >= startY - 2 && my < y && !rows.isEmpty()) {
            List<class_2561> tip = new ArrayList<>();
            tip.add(class_2561.method_43470(de.fenrilio.drophider.I18n.t("Inventarwert: ")
                    + MarketPrices.money(total, true)).method_54663(0xFFB547));
            int n = 0;
            for (Row r : rows) {
                // At most 12 item lines are shown. With 15 rows the tooltip shows 12 lines and
                // then "… und 3 weitere".
                if (n++ >= 12) {
                    tip.add(class_2561.method_43470(de.fenrilio.drophider.I18n.t("\u2026 und ")
                            + (rows.size() - 12) + de.fenrilio.drophider.I18n.t(" weitere")).method_54663(0x8E9099));
                    break;
                }
                // Alpha is masked off because the text style takes a plain RGB colour.
                tip.add(class_2561.method_43470(r.name() + " \u00d7" + r.count() + "  ")
                        .method_54663(0xD5D6DA).method_10852(class_2561.method_43470(
                                MarketPrices.money(r.value(), true)).method_54663(r.color() & 0xFFFFFF)));
            }
            g.method_51434(font, tip, mx, my);
        }
    }

    public static boolean applies(class_1703 menu) {
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.AH_PRICES)) return false;
        // This is checked before containerValue, so the inventory widget follows its own toggle
        // even when the container panel is off.
        if (menu instanceof class_1723) return DropHiderConfig.inventoryValue; // own inventory opt-in
        if (!DropHiderConfig.containerValue) return false;
        if (!(menu instanceof class_1707) && !(menu instanceof class_1733) && !(menu instanceof class_1722)
                && !(menu instanceof class_1716)) return false; // plain container menus only
        // Only on storage, AH, market and sell screens.
        ScreenKind kind = ScreenKind.current();
        return kind == ScreenKind.STORAGE || kind == ScreenKind.AH
                || kind == ScreenKind.MARKET || kind == ScreenKind.SELL;
    }

    /** @return true if the container panel is drawn for this menu. */
    public static boolean panelShown(class_1703 menu, int leftPos) {
        // This must match render's own width and empty-list checks. For example, leftPos 100 gives
        // min(176, 92) = 92, which is under 110, so nothing is drawn.
        return applies(menu) && !isInventory(menu) && Math.min(176, leftPos - 8) >= 110
                && !rows(menu).isEmpty();
    }

    private static boolean isInventory(class_1703 menu) {
        return menu instanceof class_1723;
    }

    /** Summed shard value over the container's own slots (or the player slots for the inventory
     *  menu), memoized per menu+revision for 250 ms. */
    private static double containerShards(class_1703 menu) {
        long now = System.currentTimeMillis();
        // This reuses the sum for the same menu and revision within 250 ms. Any slot change bumps
        // the revision and forces a rescan.
        if (menu == shardMenu && menu.method_37421() == shardState && now - shardAt < 250)
            return containerShardCache;
        shardMenu = menu; shardState = menu.method_37421(); shardAt = now;
        double sum = 0;
        boolean inv = isInventory(menu);
        for (class_1735 slot : menu.field_7761) {
            // Only slots on the menu's own side are counted: container slots for containers,
            // class_1661 slots for the inventory menu.
            if ((slot.field_7871 instanceof class_1661) != inv || !slot.method_7681()) continue;
            // Inside containers decoration items don't count.
            if (!inv && ScreenKind.isDeco(slot.method_7677())) continue;
            ShardRates.Rate sr = ShardRates.of(slot.method_7677());
            // Only rates with an empty unit are summed; all other rates are skipped.
            if (sr != null && sr.unit().isEmpty()) sum += sr.rate() * slot.method_7677().method_7947();
        }
        containerShardCache = sum;
        return sum;
    }

    /** One grouped line of the panel. */
    private record Row(class_1799 stack, String name, int count, double value, int color, double shards) {}

    /** @return the grouped rows, sorted by the current sort direction; cached for 250 ms per menu,
     *  revision and sort direction, so panel sizing and rendering share one scan. */
    private static List<Row> rows(class_1703 menu) {
        long now = System.currentTimeMillis();
        // The sort direction is part of the key, so toggling the sort chip re-sorts on the next
        // frame instead of up to 250 ms later.
        if (menu == rowsMenu && menu.method_37421() == rowsState && rowsDesc == DropHiderConfig.containerValueDesc
                && now - rowsAt < 250) return rowsCache;
        rowsMenu = menu; rowsState = menu.method_37421();
        rowsDesc = DropHiderConfig.containerValueDesc; rowsAt = now;
        rowsCache = computeRows(menu);
        return rowsCache;
    }

    /** Distinguishes same-name/material items that differ in lore, container or bundle contents
     *  from actual duplicates: a cheap hash of those parts. */
    static String sameKey(class_1799 stack) {
        // Lore lines, container contents and bundle contents feed one string. Its hashCode in hex
        // becomes part of the grouping key in computeRows.
        StringBuilder b = new StringBuilder();
        net.minecraft.class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) for (net.minecraft.class_2561 l : lore.comp_2400()) b.append(l.getString()).append('\n');
        class_9288 c = stack.method_58694(class_9334.field_49622);
        // The '#' and '%' prefixes keep container entries and bundle entries from producing the
        // same text.
        if (c != null) c.method_59712().forEach(it -> b.append('#').append(AhPrices.materialOf(it))
                .append('x').append(it.method_7947()).append(':').append(it.method_7964().getString()));
        net.minecraft.class_9276 bundle = stack.method_58694(class_9334.field_49650);
        if (bundle != null) bundle.method_59707().forEach(it -> b.append('%').append(AhPrices.materialOf(it)).append('x').append(it.method_7947()));
        return Integer.toHexString(b.toString().hashCode());
    }

    private static List<Row> computeRows(class_1703 menu) {
        boolean inv = isInventory(menu);
        Map<String, Object[]> grouped = new LinkedHashMap<>();
        for (class_1735 slot : menu.field_7761) {
            if ((slot.field_7871 instanceof class_1661) != inv) continue;
            class_1799 stack = slot.method_7677();
            if (stack.method_7960()) continue;
            // Container decoration items don't count; the own inventory is exempt.
            if (!inv && ScreenKind.isDeco(stack)) continue;
            String name = stack.method_7964().getString();
            // Stacks only merge when material, display name and sameKey all match.
            String key = AhPrices.materialOf(stack) + "|" + name + "|" + sameKey(stack);
            Object[] g = grouped.get(key);
            double value = Values.total(stack);
            // A stack without a value is dropped entirely, so it adds neither to the count nor to
            // the row list.
            if (Double.isNaN(value)) continue;
            // Each group is {first stack, summed count, summed value}. Later stacks only add to
            // the sums.
            if (g == null) grouped.put(key, new Object[]{stack, stack.method_7947(), value});
            else { g[1] = (int) g[1] + stack.method_7947(); g[2] = (double) g[2] + value; }
        }
        List<Row> out = new ArrayList<>();
        // LinkedHashMap keeps slot order. List.sort is stable, so rows with equal value stay in
        // slot order.
        for (Object[] g : grouped.values()) {
            class_1799 stack = (class_1799) g[0];
            Values.Val v = Values.unit(stack);
            ShardRates.Rate sr = ShardRates.of(stack);
            // The shard rate is taken from the first stack and multiplied by the whole group's
            // count.
            double sh = sr != null && sr.unit().isEmpty() ? sr.rate() * (int) g[1] : 0;
            // Rows without a unit value fall back to gold.
            out.add(new Row(stack, stack.method_7964().getString(), (int) g[1], (double) g[2],
                    v == null ? 0xFFFFAA00 : v.color(), sh));
        }
        out.sort((a, b) -> DropHiderConfig.containerValueDesc
                ? Double.compare(b.value(), a.value()) : Double.compare(a.value(), b.value()));
        return out;
    }

    /**
     * All hit boxes are cleared first, so click() cannot act on chips from an earlier frame once
     * the panel stops drawing.
     */
    public static void render(class_332 g, class_1703 menu, int leftPos, int topPos, int screenHeight) {
        // [◀ N/M ▶] [Wert ↓] + the ◀▶ navigation — recomputed per frame, hit-tested in click().
        nextBox = prevBox = null; formatBox = sortBox = null;
        if (!applies(menu)) return;
        if (menu != lastMenu) { lastMenu = menu; page = 0; } // fresh container after navigating

        List<Row> rows = rows(menu);
        if (rows.isEmpty()) return;

        class_327 font = class_310.method_1551().field_1772;
        boolean fmt = DropHiderConfig.containerValueFormatted;
        int width = Math.min(176, leftPos - 8);
        if (width < 110) return; // no room — stay invisible rather than overlap
        // The space below topPos minus header, footer and 8 px margin, divided by 18 px per row,
        // is clamped to 3..12. For example, height 250 and top 60 give 136 / 18 = 7 rows.
        int perPage = Math.max(3, Math.min(12, (screenHeight - topPos - 8 - 26 - 20) / 18));
        int pages = (rows.size() + perPage - 1) / perPage;
        // This pulls page back when rows shrank or click() stepped past the end. rows is non-empty
        // here, so pages is at least 1.
        page = Math.min(page, pages - 1);
        int from = page * perPage, to = Math.min(rows.size(), from + perPage);
        int x = leftPos - width - 4, y = topPos;
        // The panel height is a 26 px header, 18 px per row and the footer. Seven rows give 26 +
        // 126 + 20 = 172.
        int height = 26 + (to - from) * 18 + 20; // 20 px footer: chip row
        double total = 0; for (Row r : rows) total += r.value();
        g.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000);
        Theme.box(g, x, y, width, height, 0xF0111113, 0xFF26272C);
        g.method_25294(x + 1, y + 1, x + width - 1, y + 2, Theme.ACCENT);
        g.method_51433(font, isInventory(menu) ? de.fenrilio.drophider.I18n.t("Inventarwert") : ScreenKind.current().panelTitle(),
                x + 6, y + 6, 0xFFEDEDEF, false);
        String totalText = MarketPrices.money(total, fmt);
        g.method_51433(font, totalText, x + width - 6 - font.method_1727(totalText), y + 6, Theme.ACCENT, false);
        long pieces = 0; for (Row r : rows) pieces += r.count();
        double shards = containerShards(menu);
        String st = shards > 0 ? ShardRates.fmt(shards) + " Shards" : "";
        // Item-Count left, Shards right-aligned UNDER the total; the left part shortens instead
        // of colliding when both stats are long.
        int room = width - 12 - (st.isEmpty() ? 0 : font.method_1727(st) + 6);
        String sub = String.format(java.util.Locale.GERMANY, "%,d", pieces) + de.fenrilio.drophider.I18n.t(" Items")
                + " \u00b7 " + rows.size() + de.fenrilio.drophider.I18n.t(" Sorten");
        if (font.method_1727(sub) > room)
            sub = String.format(java.util.Locale.GERMANY, "%,d", pieces) + de.fenrilio.drophider.I18n.t(" Items");
        g.method_51433(font, sub, x + 6, y + 16, 0xFF8E9099, false);
        if (!st.isEmpty())
            g.method_51433(font, st, x + width - 6 - font.method_1727(st), y + 16, 0xFF55FFFF, false);
        g.method_25294(x + 5, y + 25, x + width - 5, y + 26, 0xFF26272C);
        int ry = y + 27;
        for (int i = from; i < to; i++) {
            Row r = rows.get(i);
            if ((i - from) % 2 == 1) g.method_25294(x + 2, ry, x + width - 2, ry + 18, 0x0FFFFFFF); // zebra
            g.method_51427(r.stack(), x + 4, ry + 1);
            String value = MarketPrices.money(r.value(), fmt);
            int vx = x + width - 6 - font.method_1727(value);
            // The value moves up when a shard sub-line hangs under it; rows without shards keep
            // the 5 px layout. The shard line is drawn at 0.75 scale.
            boolean hasShards = r.shards() > 0;
            // With shards the value sits at +1, so the scaled shard line fits under it at +10.
            g.method_51433(font, value, vx, ry + (hasShards ? 1 : 5), r.color(), false);
            if (hasShards) {
                String sh = ShardRates.fmt(r.shards()) + " Shards";
                org.joml.Matrix3x2fStack pose = g.method_51448(); // 2D pose stack (this MC build)
                pose.pushMatrix();
                // The shard line is right-aligned to the panel edge: it is drawn at negative x
                // after translating to the edge.
                pose.translate(x + width - 6, ry + 10);
                pose.scale(0.75f, 0.75f);
                g.method_51433(font, sh, -font.method_1727(sh), 0, 0xFF55FFFF, false);
                pose.popMatrix();
            }
            String count = "×" + r.count();
            // The count sits left of whichever is further left, the value or the 0.75-scaled shard
            // line, rounded to whole pixels.
            int left = hasShards ? Math.min(vx, x + width - 6
                    - Math.round(font.method_1727(ShardRates.fmt(r.shards()) + " Shards") * 0.75f)) : vx;
            int cx = left - 6 - font.method_1727(count);
            g.method_51433(font, count, cx, ry + 5, 0xFF8E9099, false);
            String name = r.name();
            // The name is cut to end before the count, leaving room for "…". Math.max keeps the
            // width non-negative on very narrow rows.
            int maxName = cx - 4 - (x + 23);
            if (font.method_1727(name) > maxName)
                name = font.method_27523(name, Math.max(0, maxName - font.method_1727("\u2026"))) + "\u2026";
            g.method_51433(font, name, x + 23, ry + 5, 0xFFD5D6DA, false);
            ry += 18;
        }
        // Footer: a divider, then the sort and format chips and, with several pages, the pager.
        int fy = y + height - 17;
        g.method_25294(x + 5, fy - 2, x + width - 5, fy - 1, 0xFF26272C);
        sortBox = chip(g, font, x + 5, fy, DropHiderConfig.containerValueDesc
                ? de.fenrilio.drophider.I18n.t("Wert \u2193") : de.fenrilio.drophider.I18n.t("Wert \u2191"));
        // The format chip follows the sort chip with a 3 px gap.
        formatBox = chip(g, font, sortBox[0] + sortBox[2] + 3, fy, fmt ? "1,2K" : "1.234");
        if (pages > 1) {
            String label = (page + 1) + "/" + pages;
            int lw = font.method_1727(label);
            // The pager is laid out right to left: ▶ at the edge, the label 4 px before it, then ◀
            // 8 px before the label.
            nextBox = chip(g, font, x + width - 5 - 14, fy, "\u25B6");
            g.method_51433(font, label, nextBox[0] - 4 - lw, fy + 3, 0xFFBDBEC4, false);
            prevBox = chip(g, font, nextBox[0] - 8 - lw - 14, fy, "\u25C0");
        }
    }

    /**
     * The chip is 8 px wider than its text and 13 px high. The returned box is what hit() tests.
     */
    private static int[] chip(class_332 g, class_327 font, int x, int y, String text) {
        int w = font.method_1727(text) + 8;
        Theme.box(g, x, y, w, 13, 0xFF202126, 0xFF34353C);
        g.method_51433(font, text, x + 4, y + 3, Theme.ACCENT, false);
        return new int[]{x, y, w, 13};
    }

    /** @return true (and acts on it) when a chip was clicked. */
    public static boolean click(double mx, double my) {
        if (hit(sortBox, mx, my)) {
            DropHiderConfig.containerValueDesc = !DropHiderConfig.containerValueDesc;
            // The page resets because the order changed and the old page would show different
            // rows.
            de.fenrilio.drophider.DropHiderConfig.save(); page = 0; return true;
        }
        if (hit(formatBox, mx, my)) {
            DropHiderConfig.containerValueFormatted = !DropHiderConfig.containerValueFormatted;
            de.fenrilio.drophider.DropHiderConfig.save();
            return true;
        }
        if (hit(prevBox, mx, my)) { page = Math.max(0, page - 1); return true; }
        // This is not bounded here; render clamps page to the last page on the next frame.
        if (hit(nextBox, mx, my)) { page++; return true; }
        return false;
    }

    private static boolean hit(int[] b, double mx, double my) {
        // Ranges are half-open, and a null box never hits.
        return b != null && mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }
}
