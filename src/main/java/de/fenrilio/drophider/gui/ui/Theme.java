package de.fenrilio.drophider.gui.ui;

import java.util.Locale;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Shared colours and drawing helpers for the flat, bordered look. The colour fields
 * are derived from a six-slot player palette via {@link #apply} / {@link #set}.
 */
public final class Theme {

    private Theme() {}

    // ── Palette (ARGB) ──
    // All derived colours are recomputed by apply() from the palette tiles —
    // the values here are the start state.
    public static int DIM = 0xC0050506;            // scrim

    public static int WINDOW = 0xFF111113;         // base window
    public static int WINDOW_EDGE = 0xFF26272C;    // window/frame edge
    public static int HEADER = 0xFF16161A;
    public static int SURFACE = 0xFF18181C;
    public static int INNER = 0xFF0D0D0F;          // inputs / inner fill
    public static int CARD = 0xFF1C1D21;           // card fill
    public static int CARD_EDGE = 0xFF2A2B31;      // faint 1px edge
    public static int CARD_HOVER = 0xFF24252A;     // hovered card
    public static int CARD_ON = 0xFF221E16;        // ON card
    public static int CARD_ON_EDGE = 0xFF6B5326;   // ON card edge
    public static int BUTTON = 0xFF202126;         // default button
    public static int BUTTON_HOVER = 0xFF2B2C33;   // hovered button
    public static int BUTTON_OFF = 0xFF16171A;     // disabled button
    public static int BUTTON_EDGE = 0xFF34353C;

    public static int TEXT = 0xFFEDEDEF;
    public static int MUTED = 0xFF8E9099;
    public static int FAINT = 0xFF55575F;

    public static int ACCENT = 0xFFFFB547;         // primary accent
    public static int ACCENT_DARK = 0xFF2A1F0C;    // armed key-bind fill
    public static int ACCENT_SOFT = 0xFFD9A35A;
    public static int BRAND_RED = 0xFFFF5F57;      // destructive red
    public static int GREEN = 0xFF5AD07A;          // positive
    public static int RED = 0xFFFF5F57;            // negative
    /** Pill track fill when on. */
    public static int PILL_ON = 0xFF8A6526;

    /** The swatch slots, in order — index into {@link #base}/{@link #set}. */
    public static final String[] KEYS = {"accent", "bg", "card", "text", "good", "bad"};
    /** Display names for the swatches. */
    public static final String[] NAMES = {"Akzent", "Hintergrund", "Flächen", "Text", "Positiv", "Negativ"};
    /** Factory tile colours (RGB). */
    public static final int[] DEFAULTS = {
            0xFFB547, 0x111113, 0x1C1D21, 0xEDEDEF, 0x5AD07A, 0xFF5F57};
    /**
     * Current RGB tiles without alpha, indexed like KEYS; starts as a copy so DEFAULTS stays
     * untouched.
     */
    private static final int[] cur = DEFAULTS.clone();
    /** The last raw string handed to {@link #apply}; an unchanged string is skipped. */
    private static String applied = null;

    /** Current tile colour (RGB) for a swatch index. */
    public static int base(int i) { return cur[i]; }

    /** Recompute the whole palette from the saved string: each entry is
     *  {@code key=rrggbb} joined by ','. Unknown keys / missing → factory defaults. */
    public static synchronized void apply(String raw) {
        // Null is handled like an empty string, which yields all defaults.
        if (raw == null) raw = "";
        if (raw.equals(applied)) return; // unchanged
        applied = raw;
        // Reset before parsing, so a key missing from raw falls back to its default instead of
        // keeping an earlier value.
        System.arraycopy(DEFAULTS, 0, cur, 0, DEFAULTS.length);
        for (String part : raw.split(",")) {
            int eq = part.indexOf('=');
            // Skips parts with no '=' or an empty key, such as "=ff0000".
            if (eq <= 0) continue;
            String k = part.substring(0, eq).trim();
            String v = part.substring(eq + 1).trim();
            // Keys match case-sensitively; the value must be exactly six hex digits. Example:
            // "accent=ff8800,text=zzz" changes only accent. A repeated key lets the later entry
            // win.
            for (int i = 0; i < KEYS.length; i++)
                if (KEYS[i].equals(k) && v.matches("[0-9a-fA-F]{6}")) cur[i] = Integer.parseInt(v, 16);
        }
        derive();
    }

    /** Serialise the current tiles back to the saved string (defaults omitted). */
    public static String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            // All tiles at default serialise to an empty string.
            if (cur[i] == DEFAULTS[i]) continue;
            if (sb.length() > 0) sb.append(',');
            // Lowercase and zero-padded: 0x0A0B0C becomes "0a0b0c", which apply reads back
            // unchanged.
            sb.append(KEYS[i]).append('=').append(String.format(Locale.ROOT, "%06x", cur[i]));
        }
        return sb.toString();
    }

    /** Set one tile (live, in the editor) and rederive everything. */
    public static synchronized void set(int i, int rgb) {
        // Alpha is stripped so the tile compares equal to DEFAULTS entries.
        cur[i] = rgb & 0xFFFFFF;
        applied = serialize(); // keep apply()'s change-detector in sync
        derive();
    }

    /** Recompute every derived colour from the current tiles.
     *
     *  Tiles still at their default keep the hand-picked shades; changed tiles
     *  derive their shades from the tile colour. */
    private static void derive() {
        int a = cur[0], bg = cur[1], card = cur[2], tx = cur[3];
        // Per-tile "is at default" — lets the design shades come back exactly for stock colours.
        boolean da = a == DEFAULTS[0], db = bg == DEFAULTS[1], dc = card == DEFAULTS[2],
                dt = tx == DEFAULTS[3];

        // ── Accent family ──
        ACCENT = 0xFF000000 | a;
        // Example: an accent of 0x808080 gives ACCENT_SOFT 0x6D6D6D, since 128 × 0.85 rounds to
        // 109.
        ACCENT_SOFT = da ? 0xFFD9A35A : 0xFF000000 | scale(a, 0.85f);
        ACCENT_DARK = da ? 0xFF2A1F0C : 0xFF000000 | scale(a, 0.165f);
        CARD_ON_EDGE = da ? 0xFF6B5326 : 0xFF000000 | scale(a, 0.42f);
        PILL_ON = da ? 0xFF8A6526 : 0xFF000000 | scale(a, 0.54f);
        // Depends on two tiles: the card colour moved 8% toward the accent, so it keeps its
        // hand-picked shade only while both are default.
        CARD_ON = (da && dc) ? 0xFF221E16 : 0xFF000000 | lerp(card, a, 0.08f);

        // ── Surface stack off the background ──
        WINDOW = 0xFF000000 | bg;
        // Shift adds the same amount to each channel, clamped: bg 0x101010 gives HEADER 0x151515
        // and INNER 0x0C0C0C, and bg 0x000000 keeps INNER at 0x000000.
        HEADER = db ? 0xFF16161A : 0xFF000000 | shift(bg, 5);
        SURFACE = db ? 0xFF18181C : 0xFF000000 | shift(bg, 7);
        INNER = db ? 0xFF0D0D0F : 0xFF000000 | shift(bg, -4);
        // The scrim keeps alpha 0xC0 whatever the background.
        DIM = db ? 0xC0050506 : 0xC0000000 | scale(bg, 0.35f);

        // ── Cards + controls off the card colour ──
        CARD = 0xFF000000 | card;
        CARD_EDGE = dc ? 0xFF2A2B31 : 0xFF000000 | shift(card, 14);
        CARD_HOVER = dc ? 0xFF24252A : 0xFF000000 | shift(card, 8);
        BUTTON = dc ? 0xFF202126 : 0xFF000000 | shift(card, 4);
        BUTTON_HOVER = dc ? 0xFF2B2C33 : 0xFF000000 | shift(card, 15);
        BUTTON_OFF = dc ? 0xFF16171A : 0xFF000000 | shift(card, -6);
        BUTTON_EDGE = dc ? 0xFF34353C : 0xFF000000 | shift(card, 24);
        WINDOW_EDGE = dc ? 0xFF26272C : 0xFF000000 | shift(card, 10);

        // ── Text + functional colours ──
        TEXT = 0xFF000000 | tx;
        // Example: bg 0x000000 and text 0xFFFFFF give MUTED 0x919191 and FAINT 0x4D4D4D.
        MUTED = (dt && db) ? 0xFF8E9099 : 0xFF000000 | lerp(bg, tx, 0.57f);
        FAINT = (dt && db) ? 0xFF55575F : 0xFF000000 | lerp(bg, tx, 0.30f);
        GREEN = 0xFF000000 | cur[4];
        // RED and BRAND_RED always end up equal here.
        RED = BRAND_RED = 0xFF000000 | cur[5];

        // Aliases kept in sync with the derived colours.
        PANEL = SURFACE;
        PANEL_EDGE = WINDOW_EDGE;
        ACCENT_2 = ACCENT_SOFT;
    }

    /** {@code c} (RGB used, its own alpha ignored) at explicit {@code alpha}. */
    public static int alpha(int c, int alpha) { return ((alpha & 0xFF) << 24) | (c & 0xFFFFFF); }

    private static int scale(int c, float f) {
        int r = ch((c >> 16 & 0xFF) * f), g = ch((c >> 8 & 0xFF) * f), b = ch((c & 0xFF) * f);
        return r << 16 | g << 8 | b;
    }

    private static int shift(int c, int d) {
        int r = ch((c >> 16 & 0xFF) + d), g = ch((c >> 8 & 0xFF) + d), b = ch((c & 0xFF) + d);
        return r << 16 | g << 8 | b;
    }

    private static int lerp(int a, int b, float t) {
        int r = ch((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int g = ch((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int bb = ch((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return r << 16 | g << 8 | bb;
    }

    /**
     * Rounds to the nearest integer, then clamps to 0..255.
     */
    private static int ch(float v) { return Math.max(0, Math.min(255, Math.round(v))); }

    /**
     * Draw {@code t} within {@code max} px, shrinking its scale when it doesn't fit and
     * truncating with an ellipsis if even the minimum scale is too wide.
     * Anchored so the LEFT edge stays put and the text stays vertically centred in its {@code y..y+8}.
     */
    public static void drawFit(class_332 g, class_327 font, String t, int x, int y, int max, int color) {
        int w = font.method_1727(t);
        // A non-positive max draws the text unscaled and uncut.
        if (w <= max || max <= 0) { g.method_51433(font, t, x, y, color, false); return; }
        float sc = Math.max(0.75f, (float) max / w); // floor keeps glyphs legible — never below 75%
        // The cut width is in unscaled px, since the scale is applied afterwards.
        if (w * sc > max) t = font.method_27523(t, (int) (max / sc) - font.method_1727("…")) + "…";
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x, y + 4f * (1f - sc)); // descend so the scaled ink stays centred on y+4
        pose.scale(sc, sc);
        g.method_51433(font, t, 0, 0, color, false);
        pose.popMatrix();
    }

    /** Aliases, updated by {@link #derive}. */
    public static int PANEL = SURFACE;
    public static int PANEL_EDGE = WINDOW_EDGE;
    public static int ACCENT_2 = ACCENT_SOFT;

    /** Solid fill + flat 1px edge, corners left open. */
    public static void box(class_332 g, int x, int y, int w, int h, int fill, int edge) {
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.method_25294(x + 1, y, x + w - 1, y + 1, edge);
        g.method_25294(x + 1, y + h - 1, x + w - 1, y + h, edge);
        g.method_25294(x, y + 1, x + 1, y + h - 1, edge);
        g.method_25294(x + w - 1, y + 1, x + w, y + h - 1, edge);
    }

    /**
     * Small pill switch. {@code anim} runs 0..1 and slides the knob right; from 0.5 on it
     * is drawn as ON with the {@code PILL_ON} track and an accent knob.
     */
    public static void pill(class_332 g, int x, int y, float anim, boolean hover) {
        // Knob travels 14px: anim 0 puts it at x + 1, anim 1 at x + 15, so the 8px knob ends one
        // px inside the 24px track.
        boolean on = anim >= 0.5f;
        int track = on ? PILL_ON : (hover ? 0xFF3A3B42 : 0xFF2D2E34);
        // Two overlapping rectangles clip the track corners by one px.
        g.method_25294(x + 1, y, x + 23, y + 10, track);
        g.method_25294(x, y + 1, x + 24, y + 9, track);
        int kx = x + 1 + Math.round(14 * anim);
        int knob = on ? ACCENT : 0xFF9A9CA4;
        g.method_25294(kx + 1, y + 1, kx + 7, y + 9, knob);
        g.method_25294(kx, y + 2, kx + 8, y + 8, knob);
    }
}
