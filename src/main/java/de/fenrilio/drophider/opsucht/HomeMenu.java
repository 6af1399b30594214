/*
 * Detects any container screen whose title contains "Home Menü" and, when the config allows and no
 * bypass is set, replaces it with a custom panel built from that container's own slots. The panel
 * rereads the slots on each frame and each click. Column 0, except in the last row, becomes a
 * category rail. Other bed items become a searchable, favourite-first home grid, and every
 * remaining non-filler item becomes the action bar. Clicks are mapped back to slot indexes and
 * sent with the menu's id, so the server sees clicks on its own menu. The static bypass flag and
 * search query are shared by the listeners and every panel instance.
 */
package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.chat.UpdateHome;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.perf.Perf;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Replaces the server's "Home Menü" chest screen with a panel showing the
 * categories as a side rail, the homes as a searchable grid and the remaining
 * items as an action bar. All clicks are forwarded to the original container.
 */
public final class HomeMenu {
    /** Set while the original chest UI is shown on request, so it isn't replaced again. */
    private static boolean bypass;

    /**
     * Static helpers only; there are no instances.
     */
    private HomeMenu() {}

    /**
     * Each call registers another screen listener and tick listener.
     */
    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Screens that are not containers return early and leave bypass as it is.
            if (!(screen instanceof class_465<?> containerScreen)) return;
            // The title match is a case-sensitive substring test. Any other container screen
            // clears bypass, so after "Original" is used, the next Home Menü opened is replaced
            // again.
            if (!screen.method_25440().getString().contains("Home Menü")) {
                bypass = false;
                return;
            }
            // The toggles are checked only after the title test, so other containers still reset
            // bypass while the feature is off.
            if (!DropHiderConfig.homeMenu || !DropHiderConfig.modEnabled || bypass) return;
            // Swap on the next client task instead of inside the init callback.
            client.execute(() -> {
                // The screen may already have been closed or replaced before the queued task runs.
                // This identity check stops the panel from replacing some unrelated screen.
                if (client.field_1755 == screen) {
                    client.method_1507(new HomeScreen(containerScreen));
                }
            });
        });

        // Reset the bypass once no screen is open any more.
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("HomeMenu", mc -> {
            // Bypass is set only by the "Original" button and cleared only here and on a
            // non-matching container screen.
            if (mc.field_1755 == null) bypass = false;
        }));
    }

    // ---- content model: everything reads straight from the server slots ---

    private static int catOrder(class_1799 s) {
        // Ranks a category icon by item id: any sign is 0, red bed 1, stone bricks 2, grass block
        // 3, redstone block 4, anything else 5. categories() sorts by this rank and catName maps
        // each rank to a label, so both switches must stay in step.
        String id = id(s);
        if (id.endsWith("_sign")) return 0;
        if (id.equals("red_bed")) return 1;
        if (id.equals("stone_bricks")) return 2;
        if (id.equals("grass_block")) return 3;
        if (id.equals("redstone_block")) return 4;
        return 5;
    }

    private static String catName(class_1799 s) {
        // Rank 2 is not passed through I18n. Rank 5 falls back to the stack's cleaned display
        // name.
        return switch (catOrder(s)) {
            case 0 -> I18n.t("Favoriten");
            case 1 -> I18n.t("Alle Homes");
            case 2 -> "Citybuilds";
            case 3 -> I18n.t("Farmwelten");
            case 4 -> I18n.t("Redstoneserver");
            default -> plain(s);
        };
    }

    private static String id(class_1799 s) {
        // Gives the id string the other helpers compare against, either exactly (such as
        // "red_bed") or by suffix (such as "_bed" or "_sign").
        return class_7923.field_41178.method_10221(s.method_7909()).method_12832();
    }

    private static String plain(class_1799 s) {
        // The name goes through class_124.method_539, whose result may be null. Null becomes "",
        // so callers never get null.
        String n = class_124.method_539(s.method_7964().getString());
        return n == null ? "" : n.trim();
    }

    private static boolean filler(class_1799 s) {
        // These stacks are treated as decoration and skipped by categories(), homes() and
        // actions(). That covers method_7960 stacks, any id ending in "glass_pane", and items
        // whose cleaned name is empty.
        return s.method_7960() || id(s).endsWith("glass_pane") || plain(s).isEmpty();
    }

    private static List<String> lore(class_1799 s) {
        // Returns an empty list, never null, when the component is absent. Blank lines are dropped
        // and the rest trimmed, so element 0 is the first non-blank line.
        List<String> out = new ArrayList<>();
        class_9290 comp = s.method_58694(class_9334.field_49632);
        if (comp == null) return out;
        for (class_2561 line : comp.comp_2400()) {
            String l = class_124.method_539(line.getString());
            if (l != null && !l.isBlank()) out.add(l.trim());
        }
        return out;
    }

    private static boolean favorite(class_1799 bed) {
        // Counts as a server-side favourite when the bed is yellow, method_7958 is set, or any
        // lore line contains "favorit" in any case. That matches both "Favorit" and "Favoriten".
        if (id(bed).equals("yellow_bed") || bed.method_7958()) return true;
        for (String l : lore(bed)) {
            if (l.toLowerCase(Locale.ROOT).contains("favorit")) return true;
        }
        return false;
    }

    private static boolean ownFav(class_1799 bed) {
        // Matches the name against the pipe-separated config list, ignoring case. Empty segments
        // from doubled or edge pipes are ignored.
        String name = plain(bed).toLowerCase(Locale.ROOT);
        for (String f : DropHiderConfig.homeFavorites.split("\\|")) {
            if (!f.isEmpty() && f.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private static void toggleOwnFav(class_1799 bed) {
        // Stored lowercased with any "|" removed, because "|" separates entries in the saved
        // string.
        String name = plain(bed).toLowerCase(Locale.ROOT).replace("|", "");
        // The LinkedHashSet drops duplicate entries and keeps the saved order, so a toggle only
        // changes the toggled name.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String f : DropHiderConfig.homeFavorites.split("\\|")) {
            if (!f.isEmpty()) set.add(f);
        }
        // A failed remove means the name was absent, so it is appended. With "a|b", toggling "b"
        // gives "a" and toggling "c" gives "a|b|c".
        if (!set.remove(name)) set.add(name);
        DropHiderConfig.homeFavorites = String.join("|", set);
        // The config is saved on every toggle.
        DropHiderConfig.save();
    }

    private static boolean anyFav(class_1799 bed) {
        // Drives the ordering in homes(), the accent edge and name colour, and whether the kind
        // label is hidden.
        return favorite(bed) || ownFav(bed);
    }

    /**
     * Shared by all panels, so the filter survives closing and reopening. The search field's
     * listener is the only writer.
     */
    private static String query = "";

    /** World label per bed colour. */
    private static String kind(class_1799 bed) {
        // Returns null for any other bed colour; the renderer then draws no label.
        return switch (id(bed)) {
            case "white_bed" -> "Citybuild";
            case "green_bed", "lime_bed" -> I18n.t("Farmwelt");
            case "red_bed" -> "Redstone";
            case "yellow_bed" -> I18n.t("Favorit");
            default -> null;
        };
    }

    private static int kindColor(class_1799 bed) {
        // Opaque ARGB colours, used for the left stripe, the kind label and the server chip text.
        return switch (id(bed)) {
            case "white_bed" -> 0xFFD8D8DE;
            case "green_bed", "lime_bed" -> 0xFF5AD07A;
            case "red_bed" -> 0xFFFF5F57;
            case "yellow_bed" -> Theme.ACCENT;
            default -> Theme.MUTED;
        };
    }

    /** "Unterserver: CB10" → CB10; any lore line is tried. */
    private static final Pattern SERVER_LINE =
            Pattern.compile("(?i)^(?:server|unterserver|citybuild|welt)\\s*[»:>-]+\\s*(.+)$");
    /** CB10, CITYBUILD3, Farmwelt-2, Luxury 1 … */
    private static final Pattern SERVER_TOKEN =
            Pattern.compile(
                    "(?i)\\b(cb|citybuild|farmwelt|redstone|luxury|nether|end)[\\s-]*(\\d{0,2})\\b");

    /**
     * Scans lore lines in order. For a "key » value" line the token search runs on the value,
     * otherwise on the whole line. The first token found wins. Example: "Unterserver: Citybuild 5"
     * gives value "Citybuild 5", word "CITYBUILD" and digits "5", which becomes "CB5". A hyphen is
     * dropped, so "Farmwelt-2" gives "FARMWELT2".
     */
    private static String server(class_1799 bed) {
        for (String l : lore(bed)) {
            Matcher line = SERVER_LINE.matcher(l);
            String src = line.find() ? line.group(1) : l;
            Matcher tok = SERVER_TOKEN.matcher(src);
            if (tok.find()) {
                String word = tok.group(1).toUpperCase(Locale.ROOT);
                // Normalise CITYBUILD5 → CB5 so the chip reads like the rest.
                if (word.equals("CITYBUILD")) word = "CB";
                return word + tok.group(2);
            }
            // find(0) restarts the line match. A key line with no known token returns its whole
            // value in upper case, so "Welt: Spawn" gives "SPAWN". Lines matching neither pattern
            // move on to the next line.
            if (line.find(0)) return line.group(1).trim().toUpperCase(Locale.ROOT);
        }
        // Null when no lore line yields a value; the chip is then left out.
        return null;
    }

    /**
     * Keeps the real slot index next to its stack so clicks can be forwarded to that slot.
     */
    private record Entry(int slot, class_1799 stack) {}

    /**
     * Wraps the original container screen so "Original" can reopen that same object. Render and
     * click compute layout from the same fields and constants, so the hit areas match the drawn
     * boxes.
     */
    static final class HomeScreen extends class_437 {
        /**
         * Layout sizes in GUI pixels: rail width, tile width and height, gap between tiles, action
         * bar height, header height.
         */
        private static final int SIDE = 112;
        private static final int TILE_W = 128;
        private static final int TILE_H = 28;
        private static final int GAP = 5;
        private static final int BAR = 28;
        private static final int HEAD = 22;

        private final class_465<?> original;
        private final class_1703 menu;
        /**
         * The last 36 menu slots are left out, clamped at 0. A 90-slot menu gives 54 container
         * slots, six rows of 9.
         */
        private final int containerSlots;
        /**
         * Panel rectangle, set in method_25426 and read by both render and click handling.
         */
        private int px, py, pw, ph;
        /**
         * Pixel offset into the home grid, kept between 0 and maxScroll. maxScroll is recomputed
         * each render, so wheel events use the previous frame's bound.
         */
        private double scroll;
        private int maxScroll;
        private class_342 search;

        HomeScreen(class_465<?> original) {
            super(original.method_25440());
            this.original = original;
            this.menu = original.method_17577();
            this.containerSlots = Math.max(0, menu.field_7761.size() - 36);
        }

        @Override
        protected void method_25426() {
            // At most 470 by 290, keeping 8 pixels of margin per side and centred. A 400-wide
            // window gives pw 384 and px 8.
            pw = Math.min(field_22789 - 16, 470);
            ph = Math.min(field_22790 - 16, 290);
            px = (field_22789 - pw) / 2;
            py = (field_22790 - ph) / 2;
            search = method_37063(new class_342(field_22793,
                    px + pw - 10 - 150, py + 5, 150, 13,
                    class_2561.method_43470(I18n.t("Suchen"))));
            search.method_1880(32);
            // Restores the shared query, so a reopened panel starts with the earlier filter.
            search.method_1852(query);
            search.method_1863(t -> {
                query = t;
                // Jumps back to the top, since the filtered list may now be shorter than the old
                // offset.
                scroll = 0;
            });
        }

        private class_1799 at(int slot) {
            // A slot beyond the menu size yields class_1799.field_8037 instead of throwing.
            return slot < menu.field_7761.size()
                    ? menu.field_7761.get(slot).method_7677() : class_1799.field_8037;
        }

        /** Column 0 of every row but the last, fillers dropped — drawn as the
         *  left category rail. */
        private List<Entry> categories() {
            // With 54 container slots, slots 0, 9, 18, 27 and 36 are candidates. Slot 45 is
            // excluded because its row 5 is not below 54/9 − 1 = 5, so it falls to actions().
            List<Entry> out = new ArrayList<>();
            for (int slot = 0; slot < containerSlots; slot += 9) {
                class_1799 stack = at(slot);
                if (filler(stack) || slot / 9 >= containerSlots / 9 - 1) continue;
                out.add(new Entry(slot, stack));
            }
            // List.sort is stable, so entries of equal rank keep slot order.
            out.sort((a, b) -> Integer.compare(catOrder(a.stack()), catOrder(b.stack())));
            return out;
        }

        private List<Entry> homes() {
            // Every slot outside column 0 is scanned, including the last row, and only bed items
            // are kept.
            List<Entry> fav = new ArrayList<>();
            List<Entry> rest = new ArrayList<>();
            for (int slot = 0; slot < containerSlots; slot++) {
                if (slot % 9 == 0) continue;
                class_1799 bed = at(slot);
                if (filler(bed) || !id(bed).endsWith("_bed")) continue;
                // Reported before the search filter, so hidden homes are reported too. This runs
                // on every render and every click.
                UpdateHome.seen(plain(bed));
                if (!query.isBlank()) {
                    // Case-insensitive substring test over the name, all lore lines and the server
                    // chip. Query "cb5" matches lore "Unterserver: Citybuild 5" only through
                    // server() turning it into "CB5".
                    String q = query.toLowerCase(Locale.ROOT).trim();
                    String hay = (plain(bed) + " " + String.join(" ", lore(bed))
                            + " " + (server(bed) == null ? "" : server(bed))).toLowerCase(Locale.ROOT);
                    if (!hay.contains(q)) continue;
                }
                (anyFav(bed) ? fav : rest).add(new Entry(slot, bed));
            }
            // Favourites come first, then the rest; each group stays in slot order.
            fav.addAll(rest);
            return fav;
        }

        /** Remaining server buttons: every non-filler item that is neither a
         *  category nor a home tile. */
        private List<Entry> actions() {
            // Uses the same column-0 rule as categories(). A bed counts as a home only outside
            // column 0, so a bed in column 0 of the last row becomes an action.
            List<Entry> out = new ArrayList<>();
            for (int slot = 0; slot < containerSlots; slot++) {
                class_1799 stack = at(slot);
                boolean cat = slot % 9 == 0 && slot / 9 < containerSlots / 9 - 1;
                if (cat || filler(stack)) continue;
                if (id(stack).endsWith("_bed") && slot % 9 != 0) continue;
                out.add(new Entry(slot, stack));
            }
            return out;
        }

        private int gridX() { return px + SIDE + 10; }
        private int gridY() { return py + HEAD + 8; }
        private int gridW() { return pw - SIDE - 18; }
        private int gridH() { return ph - HEAD - BAR - 14; }
        /**
         * Fits as many 128-wide tiles as possible with 5-pixel gaps, at least one; tileW() then
         * stretches them to fill the width. At pw 470, gridW is 340, cols is 345/133 = 2 and tileW
         * is (340 − 5)/2 = 167.
         */
        private int cols() { return Math.max(1, (gridW() + GAP) / (TILE_W + GAP)); }
        private int tileW() { return (gridW() - (cols() - 1) * GAP) / cols(); }

        @Override
        public void method_25394(class_332 g, int mx, int my, float dt) {
            g.method_25294(0, 0, field_22789, field_22790, Theme.DIM);
            Theme.box(g, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);
            g.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);
            g.method_51433(field_22793, "⌂ Homes", px + 10, py + 8, Theme.TEXT, false);
            String sub = class_124.method_539(method_25440().getString());
            // Shows the cleaned chest title, cut to the space left between the heading and the
            // search field.
            g.method_51433(field_22793, field_22793.method_27523(sub == null ? "" : sub, pw - 190
                            - field_22793.method_1727("⌂ Homes  ")),
                    px + 10 + field_22793.method_1727("⌂ Homes  "), py + 8, Theme.FAINT, false);

            // The last hovered item wins; its tooltip is drawn after the widgets so it stays on
            // top.
            class_1799 hovered = null;

            // Category rail
            Theme.box(g, px + 6, py + HEAD, SIDE, ph - HEAD - 6, Theme.SURFACE, Theme.CARD_EDGE);
            // Rows are 22 high, stepped by 26 from HEAD + 6. The click handler repeats these
            // numbers and the categories() order.
            int ry = py + HEAD + 6;
            for (Entry cat : categories()) {
                // method_7958 on a category stack marks it as the selected one.
                boolean on = cat.stack().method_7958();
                boolean h = in(mx, my, px + 10, ry, SIDE - 8, 22);
                Theme.box(g, px + 10, ry, SIDE - 8, 22,
                        on ? Theme.CARD_ON : (h ? Theme.CARD_HOVER : Theme.CARD),
                        on ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
                g.method_51427(cat.stack(), px + 13, ry + 3);
                g.method_51433(field_22793, field_22793.method_27523(catName(cat.stack()), SIDE - 34),
                        px + 33, ry + 7, on ? Theme.ACCENT : Theme.TEXT, false);
                if (h) hovered = cat.stack();
                ry += 26;
            }

            // Home grid
            List<Entry> homes = homes();
            int cols = cols(), tw = tileW(), gx = gridX(), gy = gridY();
            // Ceiling division. With 20 homes in 2 columns there are 10 rows, so maxScroll = 10·33
            // − 5 − 226 = 99 when gridH is 226.
            int rows = (homes.size() + cols - 1) / cols;
            maxScroll = Math.max(0, rows * (TILE_H + GAP) - GAP - gridH());
            // Clamped here because the list can shrink between frames, through search or new slot
            // contents.
            scroll = Math.max(0, Math.min(scroll, maxScroll));
            g.method_44379(gx, gy, gx + gridW(), gy + gridH());
            if (homes.isEmpty()) {
                g.method_25300(field_22793, I18n.t("Keine Homes auf dieser Seite"), gx + gridW() / 2, gy + 20, Theme.FAINT);
            }
            for (int i = 0; i < homes.size(); i++) {
                Entry home = homes.get(i);
                int tx = gx + (i % cols) * (tw + GAP);
                int ty = gy + (i / cols) * (TILE_H + GAP) - (int) scroll;
                // Tiles entirely above or below the visible band are skipped.
                if (ty + TILE_H < gy || ty > gy + gridH()) continue;
                boolean fav = anyFav(home.stack());
                // Hover also needs the pointer inside the grid band, so partly scrolled-out tiles
                // don't react outside it; clicks use the same band.
                boolean h = in(mx, my, tx, ty, tw, TILE_H) && my >= gy && my < gy + gridH();
                Theme.box(g, tx, ty, tw, TILE_H, h ? Theme.CARD_HOVER : Theme.CARD,
                        fav ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
                g.method_51427(home.stack(), tx + 5, ty + 6);
                String home_name = plain(home.stack());
                String srv = server(home.stack());
                int rightEdge = 0;
                // The chip sits at the top right, and rightEdge reserves its width so the name is
                // cut before it.
                if (srv != null) {
                    int cw = field_22793.method_1727(srv) + 6;
                    Theme.box(g, tx + tw - cw - 4, ty + 3, cw, 11, Theme.INNER, Theme.CARD_EDGE);
                    g.method_51433(field_22793, srv, tx + tw - cw - 1, ty + 5, kindColor(home.stack()), false);
                    rightEdge = cw + 4;
                }
                g.method_51433(field_22793, field_22793.method_27523((fav ? "★ " : "") + home_name,
                                tw - 30 - rightEdge),
                        tx + 25, ty + 5, fav ? Theme.ACCENT : Theme.TEXT, false);
                g.method_25294(tx + 1, ty + 2, tx + 3, ty + TILE_H - 2, kindColor(home.stack()));
                String kind = kind(home.stack());
                int lx = tx + 25;
                // The kind label is drawn only for non-favourites; lx then moves past the label
                // and separator for the lore text.
                if (kind != null && !fav) {
                    g.method_51433(field_22793, kind, lx, ty + 16, kindColor(home.stack()), false);
                    lx += field_22793.method_1727(kind + " · ");
                }
                List<String> ln = lore(home.stack());
                if (!ln.isEmpty()) {
                    // The first lore line starts one separator width left of lx, so its width
                    // limit adds that width back.
                    g.method_51433(field_22793, field_22793.method_27523(
                                    (kind != null && !fav ? "· " : "") + ln.get(0),
                                    tx + tw - 5 - lx + field_22793.method_1727("· ")),
                            lx - (kind != null && !fav ? field_22793.method_1727("· ") : 0), ty + 16, Theme.FAINT, false);
                }
                // Own-favourite star toggle.
                boolean own = ownFav(home.stack());
                // The star's hot zone is the tile's bottom-right 14 by 13 pixels, the same corner
                // the click handler tests. Hovering it suppresses the item tooltip.
                boolean starHot = h && mx >= tx + tw - 14 && my >= ty + TILE_H - 13;
                g.method_51433(field_22793, own ? "★" : "☆", tx + tw - 11, ty + TILE_H - 11,
                        own ? Theme.ACCENT : (starHot ? Theme.TEXT : Theme.FAINT), false);
                if (h && !starHot) hovered = home.stack();
            }
            g.method_44380();

            if (maxScroll > 0) {
                // Thumb height is proportional to the visible share, at least 16. With gridH 226
                // and maxScroll 99 that is 226·226/325 = 157.
                int sbH = Math.max(16, gridH() * gridH() / (gridH() + maxScroll));
                int sbY = gy + (int) ((gridH() - sbH) * (scroll / maxScroll));
                g.method_25294(gx + gridW() + 2, sbY, gx + gridW() + 4, sbY + sbH, Theme.FAINT);
            }

            // Action bar
            int bx = gridX();
            // The click handler computes the same bar position.
            int by = py + ph - BAR - 4;
            g.method_25294(gridX(), by - 4, gridX() + gridW(), by - 3, Theme.CARD_EDGE);
            for (Entry action : actions()) {
                // Labels are cut to 70 pixels, so each button is at most 100 wide.
                String lbl = field_22793.method_27523(plain(action.stack()), 70);
                int bw = 24 + field_22793.method_1727(lbl) + 6;
                // Buttons stop instead of wrapping once the next one would cut into the 64 pixels
                // kept for "Original". Later actions are neither drawn nor clickable.
                if (bx + bw > gridX() + gridW() - 64) break;
                boolean h = in(mx, my, bx, by, bw, 22);
                Theme.box(g, bx, by, bw, 22, h ? Theme.BUTTON_HOVER : Theme.BUTTON, Theme.BUTTON_EDGE);
                g.method_51427(action.stack(), bx + 3, by + 3);
                g.method_51433(field_22793, lbl, bx + 22, by + 7, Theme.TEXT, false);
                if (h) hovered = action.stack();
                bx += bw + 4;
            }
            int ox = gridX() + gridW() - 60;
            boolean oh = in(mx, my, ox, by, 60, 22);
            Theme.box(g, ox, by, 60, 22, oh ? Theme.BUTTON_HOVER : Theme.BUTTON_OFF, Theme.BUTTON_EDGE);
            g.method_25300(field_22793, I18n.t("Original"), ox + 30, by + 7, Theme.MUTED);

            // Drawn after the panel so the search field appears on top of it.
            super.method_25394(g, mx, my, dt);

            // Placeholder shown only while the field is empty and unfocused.
            if (search.method_1882().isEmpty() && !search.method_25370()) {
                g.method_51433(field_22793, I18n.t("Home suchen …"), search.method_46426() + 4,
                        search.method_46427() + 3, Theme.FAINT, false);
            }
            if (hovered != null) g.method_51446(field_22793, hovered, mx, my);
        }

        /** Never let vanilla blur the game behind us. */
        @Override
        public void method_25420(class_332 g, int mx, int my, float dt) {}

        private static boolean in(double mx, double my, int x, int y, int w, int h) {
            // Half-open rectangle test: the right and bottom edges are outside.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        @Override
        public boolean method_25402(class_11909 click, boolean dbl) {
            double mx = click.comp_4798(), my = click.comp_4799();
            int button = click.method_74245();
            // Clicks on the search field go to the default handling so it can take focus; any
            // other click drops focus first.
            if (search.method_25405(mx, my)) return super.method_25402(click, dbl);
            search.method_25365(false);

            int by = py + ph - BAR - 4;
            int ox = gridX() + gridW() - 60;
            // Bypass must be set before reopening, or the init listener would swap the original
            // back out.
            if (in(mx, my, ox, by, 60, 22)) {
                bypass = true;
                field_22787.method_1507(original);
                return true;
            }
            // Category rail
            int ry = py + HEAD + 6;
            for (Entry cat : categories()) {
                if (in(mx, my, px + 10, ry, SIDE - 8, 22)) {
                    // Positions come from the list index, so this order must match the render
                    // pass.
                    return click(cat.slot(), button, field_22787.method_74187());
                }
                ry += 26;
            }
            // Home grid
            List<Entry> homes = homes();
            int cols = cols(), tw = tileW(), gx = gridX(), gy = gridY();
            // Clicks outside the visible band never reach tiles scrolled out of view.
            if (my >= gy && my < gy + gridH()) {
                for (int i = 0; i < homes.size(); i++) {
                    int tx = gx + (i % cols) * (tw + GAP);
                    int ty = gy + (i / cols) * (TILE_H + GAP) - (int) scroll;
                    if (in(mx, my, tx, ty, tw, TILE_H)) {
                        // A middle click anywhere on a tile, or a left click in the star corner,
                        // toggles the local favourite and sends nothing to the server.
                        if (button == 2 || (button == 0 && mx >= tx + tw - 14
                                && my >= ty + TILE_H - 13)) {
                            toggleOwnFav(homes.get(i).stack());
                            return true;
                        }
                        return click(homes.get(i).slot(), button, field_22787.method_74187());
                    }
                }
            }
            // Action bar (sized the same way the renderer sizes it)
            int bx = gridX();
            for (Entry action : actions()) {
                // Sized and cut off exactly as in render so the hit areas line up.
                int bw = 24 + field_22793.method_1727(field_22793.method_27523(plain(action.stack()), 70)) + 6;
                if (bx + bw > gridX() + gridW() - 64) break;
                if (in(mx, my, bx, by, bw, 22)) {
                    return click(action.slot(), button, field_22787.method_74187());
                }
                bx += bw + 4;
            }
            return super.method_25402(click, dbl);
        }

        /** Forward to the server as if the click landed in the real menu. */
        private boolean click(int slot, int button, boolean shift) {
            class_310 mc = field_22787;
            // Only buttons 0 and 1 are forwarded; others are swallowed. The method returns true
            // either way, so a click on an entry never falls through.
            if (mc.field_1761 != null && mc.field_1724 != null && button <= 1) {
                // The menu's field_7763 and the real slot index make the server treat this as a
                // click in its own menu. The shift state picks between field_7794 and field_7790.
                mc.field_1761.method_2906(menu.field_7763, slot, button,
                        shift ? class_1713.field_7794 : class_1713.field_7790, mc.field_1724);
                mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
            }
            return true;
        }

        @Override
        public boolean method_25401(double mx, double my, double hScroll, double vScroll) {
            // Each wheel notch moves 20 pixels, clamped to the bound from the last render. The
            // event is always consumed.
            scroll = Math.max(0, Math.min(maxScroll, scroll - vScroll * 20));
            return true;
        }

        @Override
        public boolean method_25404(class_11908 input) {
            // The inventory key closes the panel unless the search field has focus.
            if (!search.method_25370()
                    && field_22787.field_1690.field_1822.method_1417(input)) {
                method_25419();
                return true;
            }
            return super.method_25404(input);
        }

        @Override
        public void method_25393() {
            // Close once the player is gone or the open container is no longer this menu.
            if (field_22787.field_1724 == null || field_22787.field_1724.field_7512 != menu) {
                field_22787.method_1507(null);
            }
        }

        /** Dismiss = close the container on the server too. */
        @Override
        public void method_25419() {
            // Without a player, it falls back to the default close.
            if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
            else super.method_25419();
        }

        @Override
        public boolean method_25421() {
            return false;
        }
    }
}
