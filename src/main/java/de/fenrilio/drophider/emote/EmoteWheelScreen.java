/*
 * Shows a paged ring of eight emote tiles around a centre card that renders the local player live,
 * and plays the emote the pointer picks. Each frame rebuilds the page list from the favourites and
 * the categories, then updates the selection from the mouse angle and draws lines, tiles, title,
 * page dots and footer. A right-click on a favourites tile sets the swapping slot, which freezes
 * the selection and opens a side list. A click in that list rewrites the favourites. A left-click,
 * or releasing the opening key, closes the screen and plays the selected emote.
 */
package de.fenrilio.drophider.emote;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;

/** The emote wheel — eight tiles around the player, paged through the favourites and each category. */
public class EmoteWheelScreen extends class_437 {

    /**
     * Tiles per page. It is also the slice size used to split categories and the cap on the saved
     * favourites.
     */
    private static final int SEG = 8;
    private static final int TILE_W = 96, TILE_H = 26;
    /** Page shown when the wheel was last open; kept across openings, not persisted. */
    private static int page = 0;

    /**
     * Key binding whose release event triggers play().
     */
    private final class_304 key;
    private int selected = -1;
    /** >= 0: right-clicked a favourites slot and now waiting for an emote to take it. */
    private int swapping = -1;
    /**
     * Hit rectangles of the list rows drawn in the last frame, as {x, y, width, height, index into
     * Emotes.all()}.
     */
    private final java.util.List<int[]> listRows = new java.util.ArrayList<>();

    /**
     * cx, cy and radius are set in the layout method below. listScroll is the first visible row of
     * the swap list.
     */
    private int cx, cy, radius, listScroll;

    public EmoteWheelScreen(final class_304 key) {
        super(class_2561.method_43470(I18n.t("Emotes")));
        this.key = key;
    }

    /** A wheel tab: either the favourites or one category (a category with more than 8 emotes is split
     * across several tabs). */
    private record Page(String name, java.util.List<Emote> emotes) {
    }

    /** Favourites first, then every category, in order. */
    private static java.util.List<Page> pages() {
        final java.util.List<Page> out = new java.util.ArrayList<>();
        final java.util.List<Emote> fav = Emotes.favorites();
        if (fav.isEmpty()) { // no favourites yet — show the defaults, not an empty page
            for (final String id : Emotes.defaultWheel()) fav.add(Emotes.get(id));
        }
        out.add(new Page(I18n.t("Favoriten"), fav));
        for (final String cat : Emotes.CATEGORIES) {
            final java.util.List<Emote> l = Emotes.inCategory(cat);
            // Ceiling division: 11 emotes give 2 tabs ("Name 1/2" with items 0–7, "Name 2/2" with
            // items 8–10). An empty category gives 0 tabs and no page.
            final int parts = (l.size() + SEG - 1) / SEG;
            for (int p = 0; p < parts; p++) {
                out.add(new Page(I18n.t(cat) + (parts > 1 ? " " + (p + 1) + "/" + parts : ""),
                        l.subList(p * SEG, Math.min(l.size(), (p + 1) * SEG))));
            }
        }
        return out;
    }

    /**
     * Returns null for an empty slot or for -1, so callers treat "no selection" and "short page"
     * the same way.
     */
    private Emote at(final Page p, final int i) {
        return i >= 0 && i < p.emotes().size() ? p.emotes().get(i) : null;
    }

    @Override
    protected void method_25426() {
        cx = this.field_22789 / 2;
        // Leave room for half a tile at the sides and for a tile plus title and footer above and below.
        cy = this.field_22790 / 2;
        // The vertical term keeps a tile, plus the title and footer, inside the screen. The
        // horizontal term keeps half a tile plus a 10 px margin at each side.
        radius = Math.min(this.field_22789 / 2 - TILE_W / 2 - 10, this.field_22790 / 2 - TILE_H - 30);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(final class_332 g, final int mouseX, final int mouseY, final float partialTick) {
        // Draws one flat fill over the whole screen instead of the base background.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x70050506);
    }

    /** Centre of tile {@code i} on the wheel's ellipse. */
    private int[] tilePos(final int i) {
        // Tile 0 sits at the top (angle -π/2), and the tiles go clockwise in 45° steps. The y
        // offset is squashed by 0.82 into an ellipse.
        final double a = (i * 2 * Math.PI / SEG) - Math.PI / 2;
        return new int[]{cx + (int) (Math.cos(a) * radius), cy + (int) (Math.sin(a) * radius * 0.82)};
    }

    private static void line(final class_332 g, final int x0, final int y0, final int x1, final int y1, final int color) {
        // Draws a dotted line, with one pixel at every second step along the longer axis.
        // Math.max(1, steps) avoids dividing by zero when both ends coincide, which draws a single
        // pixel.
        final int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int s = 0; s <= steps; s += 2) {
            final int x = x0 + (x1 - x0) * s / Math.max(1, steps);
            final int y = y0 + (y1 - y0) * s / Math.max(1, steps);
            g.method_25294(x, y, x + 1, y + 1, color);
        }
    }

    @Override
    public void method_25394(final class_332 g, final int mouseX, final int mouseY, final float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        final java.util.List<Page> pages = pages();
        // Rewraps the static page index, since the page count can change between openings.
        page = Math.floorMod(page, pages.size());
        final Page p = pages.get(page);
        if (swapping < 0) { // pick a tile by pointing
            final double dx = mouseX - cx;
            // Dividing by 0.82 undoes the ellipse squash so that the angle matches tilePos. Inside
            // a 40 px dead zone the previous selection stays.
            final double dy = (mouseY - cy) / 0.82;
            if (dx * dx + dy * dy > 40 * 40) {
                double a = Math.atan2(dy, dx) + Math.PI / 2;
                if (a < 0) a += Math.PI * 2;
                // Rounds to the nearest 45° sector. A pointer straight right gives a = π/2, so the
                // sector is 2, matching tilePos(2). Near the top-left, a is close to 2π and rounds
                // to 8, which % SEG maps back to tile 0.
                final int s = (int) Math.round(a / (Math.PI * 2 / SEG)) % SEG;
                selected = at(p, s) != null ? s : -1;
            }
        }

        // Example: radius 100 gives a 70 px centre card, and never less than 56.
        final int card = Math.max(56, radius * 7 / 10);
        for (int i = 0; i < SEG; i++) {
            final int[] tp = tilePos(i);
            line(g, cx, cy, tp[0], tp[1], i == selected ? Theme.ACCENT : 0x553A3B42);
        }
        for (int i = 0; i < SEG; i++) {
            final int[] tp = tilePos(i);
            final Emote e = at(p, i);
            final boolean sel = i == selected;
            final int x = tp[0] - TILE_W / 2, y = tp[1] - TILE_H / 2;
            Theme.box(g, x, y, TILE_W, TILE_H, sel ? Theme.CARD_ON : e == null ? 0xC0101012 : Theme.CARD,
                    sel ? Theme.ACCENT : (i == swapping ? Theme.RED : Theme.CARD_EDGE));
            if (sel) g.method_25294(x, y, x + 3, y + TILE_H, Theme.ACCENT);
            g.method_51433(this.field_22793, String.valueOf(i + 1), x + 6, y + 9, sel ? Theme.ACCENT : Theme.FAINT, false);
            final String label = e == null ? "—" : e.display();
            g.method_51433(this.field_22793, this.field_22793.method_27523(label, TILE_W - 22), x + 16, y + 9,
                    sel ? Theme.TEXT : (e == null ? Theme.FAINT : Theme.MUTED), false);
        }

        // While swapping, the preview follows the hovered list row, using the row rectangles from
        // the previous frame, because renderList runs later.
        final Emote show = swapping >= 0 ? hoveredListEmote(mouseX, mouseY) : at(p, selected);
        EmotePlayer.setPreview(show); // the centre is this player, rendered live
        Theme.box(g, cx - card / 2, cy - card / 2, card, card, Theme.WINDOW, show != null ? Theme.ACCENT : Theme.WINDOW_EDGE);
        if (this.field_22787.field_1724 != null) {
            // Leaves a 6 px inset inside the card for the player model.
            final int b = card / 2 - 6;
            class_490.method_2486(g, cx - b, cy - b, cx + b, cy + b,
                    Math.max(18, b * 2 / 3), 0.0625F, cx, cy - b / 3f, this.field_22787.field_1724);
        }

        final String title = "◆ " + p.name();
        final int tw = this.field_22793.method_1727(title) + 16;
        // Places the title just above the top tile, using the same 0.82 squash as the tile
        // positions.
        final int ty = cy - (int) (radius * 0.82) - TILE_H - 4;
        Theme.box(g, cx - tw / 2, ty, tw, 16, Theme.HEADER, Theme.ACCENT_DARK);
        g.method_25300(this.field_22793, title, cx, ty + 4, Theme.ACCENT);
        // Page dots.
        final int dots = pages.size();
        // Centres the dots, which are spaced 8 px apart: the row starts dots*4 px left of the
        // centre.
        final int dx0 = cx - dots * 4;
        for (int i = 0; i < dots; i++) {
            g.method_25294(dx0 + i * 8, ty + 19, dx0 + i * 8 + 5, ty + 21, i == page ? Theme.ACCENT : Theme.FAINT);
        }

        final int fy = cy + (int) (radius * 0.82) + TILE_H / 2 + 8;
        g.method_25300(this.field_22793, show != null ? show.display() + "  ·  " + I18n.t(show.category()) : I18n.t("Emote wählen"), cx, fy, Theme.TEXT);
        g.method_25300(this.field_22793, I18n.t("Loslassen oder klicken spielt es ab · Mausrad blättert · Schleichen beendet es")
                + (page == 0 ? I18n.t(" · Rechtsklick tauscht") : ""), cx, fy + 12, Theme.MUTED);

        if (swapping >= 0) renderList(g, mouseX, mouseY);
    }

    private void renderList(final class_332 g, final int mouseX, final int mouseY) {
        listRows.clear();
        final java.util.List<Emote> all = Emotes.all();
        final int rowH = 11, w = 150;
        // Example: a screen height of 240 gives (240-40)/11 = 18 rows. There are at least 5.
        final int visible = Math.max(5, (this.field_22790 - 40) / rowH);
        // The scroll handler only floors listScroll at 0, so the upper clamp happens here on each
        // frame.
        listScroll = Math.max(0, Math.min(listScroll, all.size() - visible));
        final int h = Math.min(all.size(), visible) * rowH + 18;
        final int x = this.field_22789 - w - 8;
        final int y = Math.max(6, cy - h / 2);
        Theme.box(g, x, y, w, h, Theme.WINDOW, Theme.ACCENT);
        g.method_51433(this.field_22793, I18n.t("Platz ") + (swapping + 1) + I18n.t(" belegen:"), x + 5, y + 5, Theme.ACCENT, false);
        for (int i = listScroll; i < Math.min(all.size(), listScroll + visible); i++) {
            final int ry = y + 16 + (i - listScroll) * rowH;
            final boolean hover = mouseX >= x && mouseX < x + w && mouseY >= ry && mouseY < ry + rowH;
            if (hover) g.method_25294(x + 1, ry, x + w - 1, ry + rowH, Theme.CARD_HOVER);
            g.method_51433(this.field_22793, all.get(i).display(), x + 6, ry + 2, hover ? Theme.ACCENT : Theme.TEXT, false);
            listRows.add(new int[]{x, ry, w, rowH, i});
        }
    }

    private Emote hoveredListEmote(final int mx, final int my) {
        for (final int[] r : listRows) {
            // r[4] indexes Emotes.all() as it stood when the rows were drawn.
            if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) return Emotes.all().get(r[4]);
        }
        return null;
    }

    @Override
    public boolean method_25401(final double mx, final double my, final double h, final double v) {
        if (swapping >= 0) {
            // Scrolling up (v > 0) moves the list up 3 rows.
            this.listScroll = Math.max(0, this.listScroll - (int) Math.signum(v) * 3);
            return true;
        }
        // Scrolling down goes to the next tab and wraps: with 3 pages, page 2 and v < 0 give
        // floorMod(3, 3) = 0. The selection resets because the slots now hold other emotes.
        page = Math.floorMod(page + (v < 0 ? 1 : -1), pages().size());
        selected = -1;
        return true;
    }

    @Override
    public boolean method_25402(final class_11909 event, final boolean doubleClick) {
        if (swapping >= 0) {
            final Emote pick = hoveredListEmote((int) event.comp_4798(), (int) event.comp_4799());
            if (pick != null) {
                // Copies the shown favourites page. When no favourites are saved, this is the
                // default wheel.
                final java.util.List<Emote> fav = new java.util.ArrayList<>(pages().get(0).emotes());
                fav.remove(pick); // no duplicates on the wheel
                // Inserts at the chosen slot, shifting the later entries right. For [A..H] with
                // slot 2 and a new X, the result is [A,B,X,C,…,H]. If the pick was already on the
                // wheel, it only moves.
                fav.add(Math.min(swapping, fav.size()), pick);
                // Keeps at most SEG entries, so a new pick on a full wheel drops the last one.
                Emotes.setFavorites(fav.subList(0, Math.min(SEG, fav.size())));
            }
            swapping = -1;
            return true;
        }
        // Only a favourites tile that is selected can enter swap mode.
        if (event.method_74245() == 1 && page == 0 && selected >= 0) { // right-click a favourite to replace it
            swapping = selected;
            return true;
        }
        if (event.method_74245() == 0) {
            play();
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_16803(final class_11908 event) {
        // Releasing the key that opened the wheel plays the pick.
        if (this.key.method_1417(event) && swapping < 0) {
            play();
            return true;
        }
        return super.method_16803(event);
    }

    private void play() {
        final java.util.List<Page> pages = pages();
        // Resolves the emote before closing so that the selection is read from this screen's
        // state.
        final Emote e = at(pages.get(Math.floorMod(page, pages.size())), selected);
        this.method_25419();
        if (e != null) EmotePlayer.playLocal(e);
    }

    @Override
    public void method_25432() {
        // Clears the preview set during rendering so the centre player stops showing it once the
        // screen is gone.
        EmotePlayer.setPreview(null);
        super.method_25432();
    }
}
