/*
 * Draws the emote settings tab: a stack of config switches, a rebindable wheel key, help text, a
 * category sidebar and a scrollable emote grid with a hover preview. Selected category and scroll
 * row are static, so they carry over when the tab is opened again. Each render frame rebuilds the
 * sidebar, tile and star hit rectangles. The click handler tests only these rectangles, so clicks
 * match what was last drawn. Hovering a tile passes that emote to EmotePlayer as the preview, and
 * closing the screen clears it.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.emote.Emote;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.emote.EmotePlayer;
import de.fenrilio.drophider.emote.Emotes;
import de.fenrilio.drophider.gui.ui.KeyBindButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;

/**
 * Emotes tab: master toggle, showing others' emotes, third-person camera, effects and music toggles,
 * the wheel key plus the relay status, and the browsable emote list with a hover preview.
 */
public class EmotesTab extends DropHiderTabScreen {

    /**
     * Pixel sizes for the sidebar width, the grid tiles and their spacing, and the preview popup.
     */
    private static final int SIDE_W = 104, TILE_W = 112, TILE_H = 22, GAP = 5;
    private static final int PREVIEW_W = 96, PREVIEW_H = 128;
    /**
     * Indexes cats(): 0 and 1 are the fixed "all" and "favourites" entries, and n >= 2 maps to
     * Emotes.CATEGORIES[n - 2].
     */
    private static int cat = 0;                 // 0 = Alle, 1 = ★ Favoriten, 2+ = category
    /**
     * First visible grid row; the lower bound is applied on scroll and the upper bound is clamped
     * in render.
     */
    private static int scroll = 0;

    /**
     * Filled during render with each visible tile's rectangle and emote, and read by the click
     * handler; stars holds the same for the favourite-star areas.
     */
    private final List<Object[]> tiles = new ArrayList<>();   // {int[]{x,y,w,h}, Emote}
    private final List<Object[]> stars = new ArrayList<>();   // {int[]{x,y,w,h}, Emote}
    /**
     * Each entry is {x, y, w, h, category index} for one sidebar row.
     */
    private final List<int[]> side = new ArrayList<>();
    private int top;
    /**
     * Empty means nothing is drawn; it holds an error text after a favourite toggle fails.
     */
    private String status = "";
    private KeyBindButton keyButton;

    public EmotesTab(class_437 parent) { super(parent, Category.EMOTES); }

    @Override
    protected void method_25426() {
        addTabs();
        // The five switches sit 14 pixels apart in a column 24 pixels from the content's right
        // edge.
        int x = cl() + cw() - 24, y = ct() + 2;   // toggles stacked at the content top right
        method_37063(new ToggleSwitch(x, y, class_2561.method_43470(I18n.t("Emotes")),
                () -> DropHiderConfig.emotesEnabled, v -> { DropHiderConfig.emotesEnabled = v; DropHiderConfig.save(); }));
        method_37063(new ToggleSwitch(x, y + 14, class_2561.method_43470(I18n.t("Andere sehen")),
                () -> DropHiderConfig.emoteShowOthers, v -> { DropHiderConfig.emoteShowOthers = v; DropHiderConfig.save(); }));
        method_37063(new ToggleSwitch(x, y + 28, class_2561.method_43470(I18n.t("3. Person")),
                () -> DropHiderConfig.emoteThirdPerson, v -> { DropHiderConfig.emoteThirdPerson = v; DropHiderConfig.save(); }));
        method_37063(new ToggleSwitch(x, y + 42, class_2561.method_43470(I18n.t("Effekte")),
                () -> DropHiderConfig.emoteEffects, v -> { DropHiderConfig.emoteEffects = v; DropHiderConfig.save(); }));
        method_37063(new ToggleSwitch(x, y + 56, class_2561.method_43470(I18n.t("Musik")),
                () -> DropHiderConfig.emoteMusic, v -> { DropHiderConfig.emoteMusic = v; DropHiderConfig.save(); }));
        // Width is capped at 220 and also shrinks to leave 184 pixels clear for the switch column
        // and its labels.
        keyButton = method_37063(new KeyBindButton(cl(), ct() + 42,
                Math.min(220, cw() - 24 - 160), DropHider.emoteKey()));
        // The sidebar and grid start 74 pixels below the content top, under the header text and
        // the key button.
        top = ct() + 74;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // While the key button is capturing a key, the key press goes straight to it.
        if (keyButton != null && keyButton.isListening()) return keyButton.method_25404(event);
        return super.method_25404(event);
    }

    private static String[] cats() {
        // Two extra slots put the fixed entries first, so array indices line up with cat.
        String[] out = new String[Emotes.CATEGORIES.length + 2];
        out[0] = "Alle";
        out[1] = "★ Favoriten";
        System.arraycopy(Emotes.CATEGORIES, 0, out, 2, Emotes.CATEGORIES.length);
        return out;
    }

    private static List<Emote> shown() {
        if (cat == 0) return Emotes.all();
        if (cat == 1) return Emotes.favorites();
        // Any cat >= 2 is taken as a category index shifted by two.
        return Emotes.inCategory(Emotes.CATEGORIES[cat - 2]);
    }

    private String keyName() {
        // Looks up the key mapping with id "key.drophider.emote_wheel" in the client options and
        // shows its bound key name, or "B" if no mapping has that id.
        return Arrays.stream(field_22787.field_1690.field_1839)
                .filter(k -> k.method_1431().equals("key.drophider.emote_wheel")).findFirst()
                .map(k -> k.method_16007().getString()).orElse("B");
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        // labels right-aligned to the toggle column
        int tx = cl() + cw() - 24 - 6;
        String[] lbl = {I18n.t("Emotes an"), I18n.t("Emotes anderer zeigen"), I18n.t("Kamera nach außen"),
                I18n.t("Effekte & Geräusche"), I18n.t("Musik (Regler „Musikblöcke“)")};
        // rmax caps a label at half the content width minus the switch column; rw becomes the
        // widest label after that cap.
        int rmax = cw() / 2 - 24 - 6, rw = 0;
        for (String l : lbl) rw = Math.max(rw, Math.min(rmax, field_22793.method_1727(l)));
        for (int i = 0; i < 5; i++) {
            int w = Math.min(rmax, field_22793.method_1727(lbl[i]));
            drawFit(g, lbl[i], tx - w, ct() + 3 + i * 14, rmax, Theme.MUTED);
        }
        // Width left for the left-hand header lines: with cw() = 400 and rw = 120, lmax = 400 - 30
        // - 120 - 10 = 240.
        int lmax = cw() - 24 - 6 - rw - 10;
        drawFit(g, I18n.t("Emote-Rad: ") + keyName() + I18n.t(" halten · Relay: ") + I18n.t(EmoteLink.status()),
                cl(), ct() + 3, lmax, Theme.TEXT);
        drawFit(g, Emotes.all().size() + I18n.t(" Emotes · nur Spieler mit MULTIMOD sehen sie"), cl(), ct() + 15, lmax, Theme.FAINT);
        drawFit(g, I18n.t("★ = Favorit (Rad, max. 8) · Doppelklick = abspielen"), cl(), ct() + 27, lmax, Theme.FAINT);

        side.clear();
        String[] cs = cats();
        // Rows are 18 pixels apart and 16 high; the count shown on the right uses the same
        // category mapping as shown().
        for (int i = 0; i < cs.length; i++) {
            int y = top + i * 18;
            boolean on = i == cat;
            boolean hover = mouseX >= cl() && mouseX < cl() + SIDE_W && mouseY >= y && mouseY < y + 16;
            Theme.box(g, cl(), y, SIDE_W, 16, on ? Theme.CARD_ON : hover ? Theme.CARD_HOVER : Theme.CARD,
                    on ? Theme.ACCENT : Theme.CARD_EDGE);
            if (on) g.method_25294(cl(), y, cl() + 2, y + 16, Theme.ACCENT);
            int n = i == 0 ? Emotes.all().size()
                    : i == 1 ? Emotes.favorites().size() : Emotes.inCategory(Emotes.CATEGORIES[i - 2]).size();
            g.method_51433(field_22793, I18n.t(cs[i]), cl() + 6, y + 4, on ? Theme.ACCENT : Theme.TEXT, false);
            String ns = String.valueOf(n);           // count right-aligned inside the entry
            g.method_51433(field_22793, ns, cl() + SIDE_W - GAP - field_22793.method_1727(ns), y + 4, Theme.FAINT, false);
            side.add(new int[]{cl(), y, SIDE_W, 16, i});
        }

        // ── tile grid of the active category ─────────────────────────────────────
        tiles.clear();
        stars.clear();
        int gx = cl() + SIDE_W + 10;
        int gw = cl() + cw() - gx;
        int bottom = cb() - 12;
        // Columns that fit at the minimum tile width: gw = 300 gives (300 + 5) / 117 = 2, and at
        // least one column is kept.
        int cols = Math.max(1, (gw + GAP) / (TILE_W + GAP));
        // Leftover space is shared out: gw = 300 with 2 columns gives tiles (300 - 5) / 2 = 147
        // wide.
        int tileW = (gw - (cols - 1) * GAP) / cols;
        List<Emote> list = shown();
        int rows = (list.size() + cols - 1) / cols;
        int visRows = Math.max(1, (bottom - top) / (TILE_H + GAP));
        // This is the only upper bound on scroll, since the wheel handler only stops at 0; 10 rows
        // with 4 visible allow scroll values 0 to 6.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows - visRows)));

        Emote hover = null;
        int hx = 0, hy = 0;
        // Only indices of the visible rows are drawn and recorded, so clicks cannot reach tiles
        // that are scrolled out of view.
        for (int i = scroll * cols; i < list.size() && i < (scroll + visRows) * cols; i++) {
            Emote e = list.get(i);
            int x = gx + (i % cols) * (tileW + GAP);
            int y = top + (i / cols - scroll) * (TILE_H + GAP);
            boolean h = mouseX >= x && mouseX < x + tileW && mouseY >= y && mouseY < y + TILE_H;
            if (h) { hover = e; hx = x; hy = y; }
            Theme.box(g, x, y, tileW, TILE_H, h ? Theme.CARD_HOVER : Theme.CARD, h ? Theme.ACCENT_SOFT : Theme.CARD_EDGE);
            // The name is cut to leave 22 pixels on the right for the star.
            g.method_51433(field_22793, field_22793.method_27523(e.display(), tileW - 22), x + 6, y + 7,
                    h ? Theme.ACCENT : Theme.TEXT, false);
            boolean fav = Emotes.isFavorite(e);
            g.method_51433(field_22793, "★", x + tileW - 12, y + 7, fav ? Theme.ACCENT : 0x40FFFFFF, false);
            // The star's hit area lies inside the tile's right edge; the click handler checks
            // stars first, so clicking there toggles the favourite and does not play the emote.
            stars.add(new Object[]{new int[]{x + tileW - 14, y + 3, 12, 16}, e});
            tiles.add(new Object[]{new int[]{x, y, tileW, TILE_H}, e});
        }
        if (list.isEmpty())
            g.method_51433(field_22793, I18n.t("Noch keine Favoriten – ★ an einem Emote anklicken."), gx, top + 4, Theme.MUTED, false);
        // scrollbar pinned to the right edge of the grid
        if (rows > visRows) {
            int trackH = visRows * (TILE_H + GAP);
            // Thumb height is proportional to the visible share, with a minimum of 12: 10 rows
            // with 4 visible gives trackH 108 and thumbH 43.
            int thumbH = Math.max(12, trackH * visRows / rows);
            // At the last scroll position the thumb bottom meets the track end: (108 - 43) * 6 / 6
            // puts it 65 pixels below top.
            int thumbY = top + (trackH - thumbH) * scroll / Math.max(1, rows - visRows);
            g.method_25294(cl() + cw() + 3, thumbY, cl() + cw() + 5, thumbY + thumbH, Theme.FAINT);
        }

        // ── hovered-emote preview: the player model in a popup ──
        EmotePlayer.setPreview(hover);
        if (hover != null && field_22787.field_1724 != null) {
            // The popup opens to the right of the tile, and flips to the left side when it would
            // pass the content's right edge.
            int px = hx + TILE_W + 6 + PREVIEW_W > cl() + cw() ? hx - PREVIEW_W - 6 : hx + Math.min(TILE_W, tileW) + 6;
            // Placed 42 pixels above the hovered tile, but kept between the grid top and 4 pixels
            // above the content bottom.
            int py = Math.max(top, Math.min(hy - 42, cb() - PREVIEW_H - 4));
            Theme.box(g, px, py, PREVIEW_W, PREVIEW_H, Theme.WINDOW, Theme.ACCENT);
            g.method_25294(px, py, px + PREVIEW_W, py + 2, Theme.ACCENT);
            class_490.method_2486(g, px + 6, py + 6, px + PREVIEW_W - 6, py + PREVIEW_H - 30, 34,
                    0.0625F, px + PREVIEW_W / 2f, py + 26, field_22787.field_1724);
            g.method_25300(field_22793, field_22793.method_27523(hover.display(), PREVIEW_W - 6),
                    px + PREVIEW_W / 2, py + PREVIEW_H - 24, Theme.ACCENT);
            // Uses the German locale, so 2.5 seconds shows as "2,5 s"; a length of zero or less
            // shows the loop text instead.
            String sub = hover.seconds() > 0 ? String.format(Locale.GERMANY, "%.1f s", hover.seconds()) : I18n.t("Schleife");
            g.method_25300(field_22793, I18n.t(hover.category()) + " · " + sub, px + PREVIEW_W / 2, py + PREVIEW_H - 12, Theme.FAINT);
        }

        if (!status.isEmpty()) g.method_51433(field_22793, status, cl(), cb() - 9, Theme.RED, false);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // Each wheel step moves one row; a positive vertical value scrolls up, and render clamps
        // the upper end.
        scroll = Math.max(0, scroll - (int) Math.signum(vertical));
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only button 0 is handled here; other buttons, and clicks that hit no rectangle, go to
        // the superclass.
        if (event.method_74245() == 0) {
            for (int[] b : side)
                if (event.comp_4798() >= b[0] && event.comp_4798() < b[0] + b[2] && event.comp_4799() >= b[1] && event.comp_4799() < b[1] + b[3]) {
                    cat = b[4];
                    // Switching category returns to the first row, since the old offset may not
                    // fit the new list.
                    scroll = 0;
                    return true;
                }
            for (Object[] s : stars) {                 // favorite toggle wins over tile click
                int[] r = (int[]) s[0];
                if (event.comp_4798() >= r[0] && event.comp_4798() < r[0] + r[2] && event.comp_4799() >= r[1] && event.comp_4799() < r[1] + r[3]) {
                    // A successful toggle clears any earlier error; the error is shown when the
                    // favourites already hold 8.
                    status = Emotes.toggleFavorite((Emote) s[1]) ? "" : I18n.t("Favoriten sind voll (8) – erst einen Stern entfernen.");
                    return true;
                }
            }
            for (Object[] c : tiles) {
                int[] r = (int[]) c[0];
                if (event.comp_4798() >= r[0] && event.comp_4798() < r[0] + r[2] && event.comp_4799() >= r[1] && event.comp_4799() < r[1] + r[3]) {
                    // A single click on a tile is consumed without effect; only a double click
                    // closes the screen and then plays the emote locally.
                    if (doubleClick) {
                        field_22787.method_1507(null);
                        EmotePlayer.playLocal((Emote) c[1]);
                    }
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void method_25432() {            // leaving the screen clears the hover preview
        EmotePlayer.setPreview(null);
        super.method_25432();
    }
}
