/*
 * Rebuilds a large container screen whose title contains "tresor" into a three-column, scrollable
 * grid of ten 45-slot vault pages, showing for every page the stacks last seen on it and saving
 * these snapshots per world key to tresor.dat. onInit decides whether a screen is rebuilt and
 * marks it active; the AFTER_INIT hook from register then attaches tick, click, scroll and remove
 * handlers only to that active screen, so onInit has to run before AFTER_INIT for a screen. Each
 * tick reads the open page number from slot 49, copies the live 45 stacks into that page's
 * snapshot, moves the real slots onto that page's cell and, after a page click, clicks the next or
 * previous slot until that page is open. render draws every snapshot and leaves the visible stacks
 * of the open page to the real slots; save runs when the screen is removed.
 */
package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;
import de.fenrilio.drophider.mixin.SlotPosAccess;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.storage.WorldKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_124;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_6903;

/**
 * Zeigt alle 10 Tresor-Seiten als scrollbares Raster. Die zuletzt gesehene
 * Belegung jeder Seite bleibt pro Welt gespeichert, auch wenn die Seite
 * gerade nicht offen ist.
 */
public final class TresorOverlay {

    private TresorOverlay() {
    }

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("multimod");
    /**
     * Only the first run of digits after "Seite " is used, so a name like "Seite 3/10" yields 3.
     */
    private static final Pattern PAGE = Pattern.compile("Seite (\\d+)");

    private static final int PAGES = 10;
    /** Blätter-Knöpfe und Seitenanzeige in der unteren Reihe. */
    private static final int SLOT_PREV = 48;
    /**
     * readPage takes the open page number from the name of the stack in this slot.
     */
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 50;

    /**
     * Total width of the rebuilt screen; onInit only rebuilds when the screen is at least W + 4
     * wide.
     */
    private static final int W = 511;
    /** Breite des Seiten-Rasters. */
    private static final int GRID_W = 494;
    private static final int PAGE_W = 162; // 9 × 18
    /**
     * 101 = 11 pixels of heading plus 5 × 18 for the slot rows.
     */
    private static final int PAGE_H = 101; // Überschrift + 5 Reihen
    /**
     * Page width 162 plus a 4-pixel gap; ROW_STEP is likewise PAGE_H plus 4.
     */
    private static final int COL_STEP = 166;
    private static final int ROW_STEP = 105;
    /**
     * Full height of all pages: ten pages in three columns need 4 rows, so 4 × 101 + 3 × 4 = 416.
     */
    private static final int CONTENT_H = 416;

    /**
     * Screen currently rebuilt; it is cleared on remove, on disconnect, by reject, and at the end
     * of a client tick once mc.field_1755 holds another screen.
     */
    private static class_465<?> active;
    /** Screen, bei dem die Ansicht schon einmal verworfen wurde: er soll nicht
     *  erneut umgebaut werden, sonst startet die Warte-Logik immer wieder von vorn. */
    private static class_465<?> rejected;
    /**
     * Width, height, left and top of the screen before rebuilding, in that order; reject restores
     * them.
     */
    private static int[] origDims;
    /**
     * First position of every slot that move touched, so reject can put each slot back where it
     * started.
     */
    private static final java.util.Map<class_1735, int[]> ORIG = new java.util.HashMap<>();
    /**
     * Ticks spent without a readable page number; more than 40 before any page was known rejects
     * the screen.
     */
    private static int waitTicks;
    /**
     * One-based number of the page that is open.
     */
    private static int currentPage = 1;
    /**
     * Vertical scroll of the grid in pixels, kept within 0 to L.maxScroll().
     */
    private static int scroll;
    /**
     * Ticks to wait before the next navigation click.
     */
    private static int navWait;
    /**
     * Navigation clicks sent for the current target; more than 15 abandons the target.
     */
    private static int navClicks;
    /** Ob die angezeigte Seite schon einmal gelesen wurde. */
    private static boolean pageKnown;
    /**
     * Set when a snapshot changes; save writes only when it is set and clears it.
     */
    private static boolean dirty;
    /** Seite, auf die gerade geblättert wird. */
    private static Integer pendingTarget;

    /** worldKey -> 10 Seiten, je 45 Stacks. */
    private static final java.util.Map<String, class_1799[][]> DATA = new java.util.HashMap<>();
    /**
     * Set at the start of load, so its body runs at most once, whether or not reading succeeds.
     */
    private static boolean loaded;

    /**
     * Layout derived from the screen size: visible page rows, viewport height, total height,
     * window origin, grid origin and the top of the lower area.
     */
    private record L(int rows, int viewH, int totalH, int x, int y, int gridX, int gridY, int bottomY) {
        static L of(int sw, int sh) {
            // Visible rows are clamped to 1..4; for a height of 480, (480 - 103 + 4) / 105 = 3
            // rows, giving viewH = 3 × 101 + 2 × 4 = 311 and totalH = 414.
            int rows = Math.max(1, Math.min(4, (sh - (47 + 56) + 4) / ROW_STEP));
            int viewH = rows * PAGE_H + (rows - 1) * 4;
            int totalH = 47 + 56 + viewH;
            int x = (sw - W) / 2;
            int y = (sh - totalH) / 2;
            return new L(rows, viewH, totalH, x, y, x + 4, y + 4, y + viewH + 14 - 3);
        }

        int maxScroll() {
            // With 3 visible rows this is 416 - 311 = 105, one row of scrolling; with 4 rows
            // everything fits and it is 0.
            return Math.max(0, CONTENT_H - viewH);
        }

        int pageX(int i) {
            return gridX + (i % 3) * COL_STEP;
        }

        int pageY(int i) {
            // Reads the static scroll, so every position computed from L moves with the current
            // scroll.
            return gridY + (i / 3) * ROW_STEP - scroll;
        }
    }

    public static void register() {
        // Only the screen marked active by onInit gets handlers; any other container screen is
        // left untouched.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_465<?> acs)) return;
            if (active != acs) return;
            ScreenEvents.afterTick(screen).register(s -> tick(acs));
            ScreenMouseEvents.allowMouseClick(screen).register(
                    (s, e) -> !click(acs, e.comp_4798(), e.comp_4799(), e.method_74245()));
            ScreenMouseEvents.allowMouseScroll(screen).register(
                    (s, mx, my, hx, vy) -> !scrolled(acs, mx, my, vy));
            // Saving on removal writes the snapshots collected while this screen was open.
            ScreenEvents.remove(screen).register(s -> {
                if (active == acs) active = null;
                save();
            });
        });
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT
                .register((h, c) -> {
                    // Navigation and page state is reset on disconnect, while the snapshots in
                    // DATA stay in memory.
                    active = null;
                    pendingTarget = null;
                    currentPage = 1;
                    scroll = 0;
                });
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("TresorOverlay", mc -> {
            if (active != null && mc.field_1755 != active) active = null;
        }));
    }

    public static boolean isActive(class_465<?> screen) {
        return screen != null && screen == active;
    }

    private static boolean matches(class_465<?> s) {
        if (!DropHiderConfig.tresorOverlay || !DropHiderConfig.modEnabled) return false;
        if (!(s instanceof class_476)) return false;
        // The screen needs at least 90 slots: the 54 of the vault view plus the 36 of the player
        // inventory placed by reposition.
        if (s.method_17577().field_7761.size() < 90) return false;
        return class_124.method_539(s.method_25440().getString())
                .toLowerCase(java.util.Locale.ROOT).contains("tresor");
    }

    /**
     * Returns the new width, height, left and top for the screen, or null to keep its own layout.
     */
    public static int[] onInit(class_465<?> s) {
        // Nur Tresor-Screens mit genug Platz umbauen.
        if (s == rejected || !matches(s) || s.field_22789 < W + 4 || s.field_22790 < 210) {
            if (active == s) active = null;
            return null;
        }
        // Neuer Screen: Seiten-Zustand zurücksetzen.
        if (active != s) {
            pageKnown = false;
            navWait = 0;
            waitTicks = 0;
            ORIG.clear();
        }
        ContainerScreenAccess a = (ContainerScreenAccess) s;
        // Captured on each init, so reject restores the dimensions from the latest init.
        origDims = new int[]{a.multimod$imageWidth(), a.multimod$imageHeight(),
                a.multimod$leftPos(), a.multimod$topPos()};
        active = s;
        load();
        L l = L.of(s.field_22789, s.field_22790);
        // A smaller window can have fewer visible rows and a smaller maxScroll, so the kept scroll
        // is clamped again.
        scroll = Math.max(0, Math.min(scroll, l.maxScroll()));
        return new int[]{W, l.totalH, l.x, l.y};
    }

    private static String key() {
        return WorldKey.current(class_310.method_1551()).key();
    }

    private static class_1799[][] pages() {
        // Pages stay null until seen, which render shows as not yet opened.
        return DATA.computeIfAbsent(key(), k -> new class_1799[PAGES][]);
    }

    private static int readPage(class_465<?> s) {
        class_1799 info = s.method_17577().field_7761.get(SLOT_INFO).method_7677();
        if (info.method_7960()) return -1;
        String txt = class_124.method_539(info.method_7964().getString()).trim();
        Matcher m = PAGE.matcher(txt);
        if (!m.find()) return -1;
        int p = Integer.parseInt(m.group(1));
        // Numbers outside 1..PAGES count as unreadable, like an empty slot or a name without a
        // match.
        return p >= 1 && p <= PAGES ? p : -1;
    }



    /**
     * Scroll that vertically centers the row of page index i, clamped to the valid range; with
     * viewH 311, page 10 (row 3) gives 315 - 105 = 210, clamped to 105.
     */
    private static int scrollForPage(L l, int i) {
        return Math.max(0, Math.min(l.maxScroll(),
                (i / 3) * ROW_STEP - (l.viewH - PAGE_H) / 2));
    }

    private static void tick(class_465<?> s) {
        // Handlers of a screen that is no longer active stay registered, so this check stops them.
        if (active != s) return;
        class_310 mc = class_310.method_1551();
        int page = readPage(s);
        if (page < 0) {
            // Keine Seitenanzeige: nach 40 Ticks ohne bekannte Seite ist es
            // kein Tresor von der Bauart dieser Ansicht.
            if (!pageKnown && ++waitTicks > 40) reject(s);
            return;
        }

        L l = L.of(s.field_22789, s.field_22790);
        // Runs on the first readable page and on every page change, which includes each step of a
        // navigation.
        if (!pageKnown || page != currentPage) {
            boolean first = !pageKnown;
            currentPage = page;
            pageKnown = true;
            // Resetting the wait lets a pending navigation send its next click in this same tick.
            navWait = 0;
            // Auto-centering happens only on the first read without a pending target, so a page
            // the user chose does not change the scroll.
            if (first && pendingTarget == null) {
                scroll = scrollForPage(l, page - 1);
            }
            // Slots auf die neue Seite setzen.
            reposition(s);
        }

        class_1799[] snap = pages()[page - 1];
        if (snap == null) pages()[page - 1] = snap = new class_1799[45];
        for (int i = 0; i < 45; i++) {
            class_1799 now = s.method_17577().field_7761.get(i).method_7677();
            // Only changed stacks are replaced and mark the data dirty, so an unchanged page does
            // not trigger writes.
            if (snap[i] == null || !class_1799.method_7973(snap[i], now)) {
                snap[i] = now.method_7972();
                dirty = true;
            }
        }

        if (pendingTarget != null) {
            // The target is dropped once reached or after more than 15 clicks, so a page that
            // never appears cannot loop forever.
            if (pendingTarget == page || navClicks > 15) {
                pendingTarget = null;
                navClicks = 0;
            } else if (navWait-- <= 0 && mc.field_1761 != null && mc.field_1724 != null) {
                // Direction is decided again each time from the page currently shown.
                int slot = pendingTarget > page ? SLOT_NEXT : SLOT_PREV;
                mc.field_1761.method_2906(s.method_17577().field_7763, slot, 0,
                        class_1713.field_7790, mc.field_1724);
                navClicks++;
                navWait = 10;
            }
        }
    }

    /**
     * Schiebt alle Slots auf ihre Position in der Ansicht; nötig nach jedem
     * Blättern und Scrollen.
     */
    public static void reposition(class_465<?> s) {
        // Slot coordinates are relative to the screen's left and top, hence the subtractions
        // below.
        L l = L.of(s.field_22789, s.field_22790);
        ContainerScreenAccess a = (ContainerScreenAccess) s;
        int left = a.multimod$leftPos();
        int top = a.multimod$topPos();
        var slots = s.method_17577().field_7761;

        // Nur die aktuelle Seite hat echte Slots; was außerhalb des sichtbaren
        // Bereichs liegt, wird aus dem Bild geschoben.
        int idx = currentPage - 1;
        int px = l.pageX(idx);
        int py = l.pageY(idx) + 11;
        // Slots 45 to 53 are never placed in view; the lower row is reached through the action
        // boxes instead.
        for (int i = 0; i < 54 && i < slots.size(); i++) {
            int x = -9999, y = -9999;
            if (i < 45) {
                int sx = px + (i % 9) * 18;
                int sy = py + (i / 9) * 18;
                // Only a slot whose 18-pixel cell lies fully inside the viewport gets a real
                // position; render draws the snapshot for the partly hidden rest.
                if (sy >= l.gridY && sy + 18 <= l.gridY + l.viewH) {
                    // The +1 puts the slot inside the cell border that render draws at sx, sy.
                    x = sx - left + 1;
                    y = sy - top + 1;
                }
            }
            move(slots.get(i), x, y);
        }

        // Spieler-Inventar unter dem Raster
        int mainX = l.x + 174;
        int mainY = l.bottomY + 9;
        // The player inventory is taken as the last 36 slots of the container.
        int base = slots.size() - 36;
        for (int i = 0; i < 36; i++) {
            int x = mainX + (i % 9) * 18;
            // Indices 27..35 form the separate bottom row, placed 58 pixels below the first row (3
            // × 18 plus a 4-pixel gap).
            int y = i < 27 ? mainY + (i / 9) * 18 : mainY + 58;
            move(slots.get(base + i), x - left, y - top);
        }
    }

    /**
     * Geben wir auf: Tresor-Erkennung und Layout-Umbau zurücknehmen, sonst
     * bleibt der Screen verschoben und die Slots an unsinnigen Orten.
     */
    private static void reject(class_465<?> s) {
        // Marking the screen rejected makes onInit return null for it from now on, so the layout
        // stays original.
        rejected = s;
        active = null;
        ContainerScreenAccess a = (ContainerScreenAccess) s;
        if (origDims != null) {
            a.multimod$setImageWidth(origDims[0]);
            a.multimod$setImageHeight(origDims[1]);
            a.multimod$setLeftPos(origDims[2]);
            a.multimod$setTopPos(origDims[3]);
        }
        for (var e : ORIG.entrySet()) {
            ((SlotPosAccess) e.getKey()).multimod$setX(e.getValue()[0]);
            ((SlotPosAccess) e.getKey()).multimod$setY(e.getValue()[1]);
        }
        ORIG.clear();
    }

    private static void move(net.minecraft.class_1735 slot, int x, int y) {
        // computeIfAbsent keeps the first recorded position, so repeated moves do not overwrite
        // the original.
        ORIG.computeIfAbsent(slot, k -> new int[]{k.field_7873, k.field_7872});
        ((SlotPosAccess) slot).multimod$setX(x);
        ((SlotPosAccess) slot).multimod$setY(y);
    }

    // ---------- Interaktion ----------

    private static int pageAt(L l, double mx, double my) {
        // Points outside the visible grid return -1, so a page scrolled under the border cannot be
        // hit.
        if (mx < l.gridX || mx >= l.gridX + GRID_W
                || my < l.gridY || my >= l.gridY + l.viewH) return -1;
        for (int i = 0; i < PAGES; i++) {
            int x = l.pageX(i);
            int y = l.pageY(i);
            // Gaps between page cells match no page and return -1.
            if (mx >= x && mx < x + PAGE_W && my >= y && my < y + PAGE_H) {
                return i + 1;
            }
        }
        return -1;
    }

    /** Aktions-Slots der unteren Reihe, ohne Blätter-Knöpfe, Seitenanzeige und Glasscheiben. */
    private static List<Integer> actionSlots(class_465<?> s) {
        List<Integer> out = new ArrayList<>();
        var slots = s.method_17577().field_7761;
        // The bound slots.size() - 36 keeps the search away from player-inventory slots on smaller
        // containers.
        for (int i = 45; i < 54 && i < slots.size() - 36; i++) {
            if (i == SLOT_PREV || i == SLOT_NEXT || i == SLOT_INFO) continue;
            net.minecraft.class_1799 st = slots.get(i).method_7677();
            if (st.method_7960()) continue;
            String name = class_124.method_539(st.method_7964().getString()).trim();
            if (name.isEmpty()) continue;
            // Decorative glass panes are recognized by their registry path ending in "glass_pane".
            if (net.minecraft.class_7923.field_41178.method_10221(st.method_7909())
                    .method_12832().endsWith("glass_pane")) continue;
            out.add(i);
        }
        // Einlagern kommt zuerst, unabhängig davon in welchem Slot es steht.
        out.sort(Comparator.comparingInt(i -> label(slots.get(i).method_7677())
                .toLowerCase(java.util.Locale.ROOT).contains("einlager") ? 0 : 1));
        return out;
    }

    private static String label(net.minecraft.class_1799 st) {
        return class_124.method_539(st.method_7964().getString()).trim();
    }

    /**
     * Returns x, y, width and height of action box i; boxes are stacked 22 pixels apart starting
     * 32 pixels below bottomY.
     */
    private static int[] actionBox(L l, int i) {
        return new int[]{l.x + 6, l.bottomY + 32 + i * 22, 158, 19};
    }

    private static boolean click(class_465<?> s, double mx, double my, int button) {
        // Only the left button is handled; everything else goes to the normal screen handling.
        if (active != s || button != 0) return false;
        L l = L.of(s.field_22789, s.field_22790);

        List<Integer> acts = actionSlots(s);
        // Only the first two action slots get a box, matching what render draws.
        for (int i = 0; i < acts.size() && i < 2; i++) {
            int[] b = actionBox(l, i);
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                class_310 mc = class_310.method_1551();
                if (mc.field_1761 != null && mc.field_1724 != null) {
                    mc.field_1761.method_2906(s.method_17577().field_7763, acts.get(i),
                            0, class_1713.field_7790, mc.field_1724);
                    mc.method_1483().method_4873(net.minecraft.class_1109
                            .method_47978(net.minecraft.class_3417.field_15015, 1.0f));
                }
                // The click counts as handled even when it could not be sent, so it never falls
                // through to the hidden slots.
                return true;
            }
        }
        int p = pageAt(l, mx, my);
        // A click on the open page returns false, so it reaches the real slots placed over that
        // page.
        if (p >= 0 && p != currentPage) {
            // Only the target is set here; tick performs the actual page clicks.
            pendingTarget = p;
            navWait = 0;
            navClicks = 0;
            return true;
        }
        return false;
    }

    private static boolean scrolled(class_465<?> s, double mx, double my, double vy) {
        if (active != s) return false;
        L l = L.of(s.field_22789, s.field_22790);
        // The horizontal range includes 8 extra pixels for the scrollbar right of the grid.
        if (mx < l.gridX || mx >= l.gridX + GRID_W + 8
                || my < l.gridY) return false;
        if (my >= l.gridY + l.viewH) return false;
        // Each wheel step moves 12 pixels; a positive vy scrolls up, so vy = 1 lowers scroll by
        // 12.
        scroll = Math.max(0, Math.min(l.maxScroll(), scroll - (int) Math.round(vy * 12)));
        // Real slots have to follow the new scroll, otherwise they would stay at the old position.
        reposition(s);
        return true;
    }

    // ---------- Zeichnen ----------

    public static void render(class_465<?> s, class_332 g, int mx, int my) {
        net.minecraft.class_327 font = class_310.method_1551().field_1772;
        L l = L.of(s.field_22789, s.field_22790);
        class_1799[][] pages = pages();

        Theme.box(g, l.x, l.y, W, l.viewH + 14, Theme.WINDOW, Theme.WINDOW_EDGE);

        // Clips page drawing to the viewport until method_44380 ends it below.
        g.method_44379(l.gridX, l.gridY, l.gridX + GRID_W, l.gridY + l.viewH);
        net.minecraft.class_1799 tip = null;
        for (int i = 0; i < PAGES; i++) {
            int x = l.pageX(i);
            int y = l.pageY(i);
            // Pages entirely above or below the viewport are skipped.
            if (y + PAGE_H < l.gridY || y > l.gridY + l.viewH) continue;

            // Before the first page read no page is highlighted, even though currentPage holds a
            // value.
            boolean cur = pageKnown && i == currentPage - 1;
            boolean hover = !cur && mx >= x && mx < x + PAGE_W
                    && my >= y && my < y + PAGE_H
                    && my >= l.gridY && my < l.gridY + l.viewH;
            g.method_25294(x, y, x + PAGE_W, y + PAGE_H, hover ? Theme.CARD_HOVER : Theme.CARD);
            g.method_51433(font, I18n.t("Tresor ") + (i + 1), x + 6, y + 2,
                    cur ? Theme.ACCENT : hover ? Theme.TEXT : Theme.MUTED, false);

            int gy = y + 11;
            class_1799[] snap = pages[i];
            for (int k = 0; k < 45; k++) {
                int sx = x + (k % 9) * 18;
                int sy = gy + (k / 9) * 18;
                g.method_25294(sx, sy, sx + 18, sy + 18, Theme.INNER);
                g.method_25294(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF26272C);
            }
            if (cur) {
                // Two nested outlines mark the open page; 45 × 18 / 9 = 90 is the height of its
                // five slot rows.
                g.method_73198(x - 2, gy - 2, PAGE_W + 4, 45 * 18 / 9 + 4, Theme.ACCENT);
                g.method_73198(x - 1, gy - 1, PAGE_W + 2, 45 * 18 / 9 + 2, Theme.ACCENT);
            }
            if (snap == null && !cur) {
                g.method_25300(font, I18n.t("Noch nicht geöffnet"), x + PAGE_W / 2, gy + 41, Theme.FAINT);
            } else if (snap != null) {
                for (int k = 0; k < 45; k++) {
                    class_1799 st = snap[k];
                    if (st == null || st.method_7960()) continue;
                    int sx = x + (k % 9) * 18;
                    int sy = gy + (k / 9) * 18;
                    // Sichtbare Stacks der aktuellen Seite zeichnen die echten Slots selbst
                    if (cur && sy >= l.gridY && sy + 18 <= l.gridY + l.viewH) continue;
                    g.method_51427(st, sx + 1, sy + 1);
                    g.method_51431(font, st, sx + 1, sy + 1);
                    // Tooltips count only within the viewport, since the clipped part of a page is
                    // not visible.
                    if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18
                            && my >= l.gridY && my < l.gridY + l.viewH) tip = st;
                }
            }
            // Tints the page that navigation is heading to until it is reached or abandoned.
            if (pendingTarget != null && pendingTarget == i + 1) {
                g.method_25294(x, y, x + PAGE_W, y + PAGE_H, Theme.alpha(Theme.ACCENT, 0x33));
            }
        }
        g.method_44380();

        if (l.maxScroll() > 0) {
            int bx = l.gridX + GRID_W + 3;
            int by = l.gridY;
            g.method_25294(bx, by, bx + 4, by + l.viewH, Theme.INNER);
            // Knob height is proportional to the visible share, at least 12 pixels; with viewH 311
            // it is 311 × 311 / 416 = 232, so ky ranges over 79 pixels for scroll 0..105.
            int knobH = Math.max(12, l.viewH * l.viewH / CONTENT_H);
            int ky = by + (l.viewH - knobH) * scroll / l.maxScroll();
            g.method_25294(bx, ky, bx + 4, ky + knobH, Theme.ACCENT_SOFT);
        }

        // Spieler-Inventar
        int px = l.x + 170;
        Theme.box(g, px, l.bottomY, 170, 85, Theme.WINDOW, Theme.WINDOW_EDGE);
        int mainX = l.x + 174;
        int mainY = l.bottomY + 9;
        for (int i = 0; i < 36; i++) {
            int x = mainX + (i % 9) * 18 - 1;
            // The same positions as in reposition (18 + 18 + 4 + 18 = 58), moved up and left by 1
            // for the cell border.
            int y = (i < 27 ? mainY + (i / 9) * 18 : mainY + 18 + 18 + 4 + 18) - 1;
            g.method_25294(x, y, x + 18, y + 18, Theme.INNER);
            g.method_25294(x + 1, y + 1, x + 17, y + 17, 0xFF26272C);
        }
        if (pendingTarget != null) {
            g.method_51433(font, String.format(I18n.t("Blättere zu Seite %s …"), pendingTarget),
                    l.x + 6, l.bottomY + 8, Theme.ACCENT, false);
        } else {
            g.method_51433(font, I18n.t("Klick auf Seite = hinblättern"), l.x + 6, l.bottomY + 8, Theme.FAINT, false);
            g.method_51433(font, I18n.t("Mausrad = scrollen"), l.x + 6, l.bottomY + 19, Theme.FAINT, false);
        }

        // Same list as in click, so the drawn boxes and the clickable boxes match.
        List<Integer> acts = actionSlots(s);
        for (int i = 0; i < acts.size() && i < 2; i++) {
            int[] b = actionBox(l, i);
            class_1799 st = s.method_17577().field_7761.get(acts.get(i)).method_7677();
            boolean hover = mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
            Theme.box(g, b[0], b[1], b[2], b[3], hover ? Theme.BUTTON_HOVER : Theme.BUTTON,
                    hover ? Theme.ACCENT_SOFT : Theme.BUTTON_EDGE);
            g.method_51427(st, b[0] + 2, b[1] + 1);
            // The label is cut to fit the box width minus space for the icon.
            g.method_51433(font, font.method_27523(label(st), b[2] - 26), b[0] + 22, b[1] + 6,
                    hover ? Theme.ACCENT : Theme.TEXT, false);
            if (hover) tip = st;
        }

        // Drawn last so the tooltip lies above everything else.
        if (tip != null) g.method_51446(font, tip, mx, my);
    }

    // ---------- Persistenz ----------

    private static java.nio.file.Path file() {
        return Database.directory().resolve("tresor.dat");
    }

    @SuppressWarnings("unchecked")
    private static void load() {
        // Loading needs the world's registry access; without a world the method returns after
        // loaded was already set.
        if (loaded) return;
        loaded = true;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        try {
            if (!java.nio.file.Files.exists(file())) return;
            // The root holds one compound per world key, each with lists "p0" to "p9" for the
            // pages seen.
            class_2487 root = class_2507.method_30613(file(), class_2505.method_53898());
            class_6903<class_2520> ops = mc.field_1687.method_30349().method_57093(class_2509.field_11560);
            for (String k : root.method_10541()) {
                class_2487 srv = root.method_68568(k);
                class_1799[][] pages = new class_1799[PAGES][];
                for (int p = 0; p < PAGES; p++) {
                    if (!srv.method_10545("p" + p)) continue;
                    class_2499 list = srv.method_68569("p" + p);
                    class_1799[] arr = new class_1799[45];
                    for (int i = 0; i < 45; i++) {
                        // Missing list entries and unparseable stacks both become empty stacks, so
                        // each loaded page always has 45 entries.
                        class_2520 t = i < list.size() ? list.method_10534(i) : null;
                        arr[i] = t == null ? class_1799.field_8037 : class_1799.field_49266.parse(ops, t)
                                .result().orElse(class_1799.field_8037);
                    }
                    pages[p] = arr;
                }
                // Entries read before a failure stay in DATA; the exception is only logged.
                DATA.put(k, pages);
            }
        } catch (Exception e) {
            LOGGER.warn("Tresor-Daten nicht lesbar: {}", e.toString());
        }
    }

    private static void save() {
        if (!dirty) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        // dirty is cleared before writing, so a failed write is only retried after the next
        // snapshot change.
        dirty = false;
        try {
            class_6903<class_2520> ops = mc.field_1687.method_30349().method_57093(class_2509.field_11560);
            class_2487 root = new class_2487();
            // Every world key in memory is written, so the file always holds all known worlds.
            for (java.util.Map.Entry<String, class_1799[][]> e : DATA.entrySet()) {
                class_2487 srv = new class_2487();
                for (int p = 0; p < PAGES; p++) {
                    class_1799[] arr = e.getValue()[p];
                    // Pages never seen are left out and stay null after the next load.
                    if (arr == null) continue;
                    class_2499 list = new class_2499();
                    for (class_1799 st : arr) {
                        list.add(class_1799.field_49266.encodeStart(ops,
                                st == null ? class_1799.field_8037 : st).result().orElse(new class_2487()));
                    }
                    srv.method_10566("p" + p, list);
                }
                root.method_10566(e.getKey(), srv);
            }
            // Creates the storage directory if needed, so the first save does not fail for a
            // missing folder.
            java.nio.file.Files.createDirectories(file().getParent());
            class_2507.method_30614(root, file());
        } catch (Exception e) {
            LOGGER.warn("Tresor-Daten nicht speicherbar: {}", e.toString());
        }
    }
}
