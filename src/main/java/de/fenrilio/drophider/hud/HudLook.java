/*
 * Keeps a per-element appearance (hidden flag, color preset index, alpha percent, border flag) in
 * a static map that mirrors the semicolon-separated string in DropHiderConfig.hudLook. Every
 * reader goes through get, which calls sync to re-parse that string only when it differs from the
 * last one parsed or stored. Every mutator then calls store, which writes back the non-default
 * entries only and records the result as loaded, so the next sync skips parsing. background turns
 * a look into fills and a border, running the caller's own routine for the untouched default.
 */
package de.fenrilio.drophider.hud;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_332;

/**
 * Per-HUD appearance store. One entry per element:
 * {@code id=hidden:colorIdx:alpha:border}.
 * colorIdx 0 = theme default, 1 = transparent, 2.. = presets. Default looks are
 * not written out.
 */
public final class HudLook {
    public static final String[] COLOR_NAMES = {"Standard", "Kein", "Schwarz", "Anthrazit",
            "Blau", "Gr\u00fcn", "Rot", "Lila", "Orange", "Grau"};
    /**
     * Indices 0 and 1 hold placeholders, because the theme default never reads this table and
     * index 1 draws no fill. Its length of 10 is the wrap bound in sync and nextColor and must
     * match COLOR_NAMES, which colorName indexes with the same value.
     */
    private static final int[] COLORS = {0, 0, 0, 0x1A1B20, 0x14306B, 0x0F4D2A,
            0x5C1414, 0x3B1A5C, 0x6B4310, 0x4A4C55};

    public static final class Look {
        public boolean hidden;
        public int color;
        public int alpha = 70;
        public boolean border;

        /**
         * Matches a freshly constructed Look, so store drops such entries and keeps the config
         * string short.
         */
        boolean isDefault() {
            return !hidden && color == 0 && alpha == 70 && !border;
        }
    }

    private static final Map<String, Look> LOOKS = new LinkedHashMap<>();
    /**
     * Null at start, so the first sync always parses, even an empty config.
     */
    private static String loaded = null;

    private HudLook() {
    }

    // Re-parse the persisted string whenever the config field changed.
    private static synchronized void sync() {
        String raw = DropHiderConfig.hudLook == null ? "" : DropHiderConfig.hudLook;
        if (raw.equals(loaded)) return;
        LOOKS.clear();
        for (String part : raw.split(";")) {
            int eq = part.indexOf('=');
            // Skips entries with no '=' or an empty id before it.
            if (eq <= 0) continue;
            String[] v = part.substring(eq + 1).split(":");
            Look l = new Look();
            // On a bad number the fields already set stay and the rest keep Look defaults, and the
            // entry is still kept; "hp=1:x:40" gives hidden=true, color 0, alpha 70.
            try {
                l.hidden = v.length > 0 && v[0].equals("1");
                // Out-of-range indices wrap instead of failing: 12 becomes 2, and -1 becomes 9.
                l.color = v.length > 1 ? Math.floorMod(Integer.parseInt(v[1]), COLORS.length) : 0;
                l.alpha = v.length > 2 ? Math.max(0, Math.min(100, Integer.parseInt(v[2]))) : 70;
                l.border = v.length > 3 && v[3].equals("1");
            } catch (NumberFormatException ignored) {
            }
            // A repeated id overwrites the earlier look but keeps its first position in the map.
            LOOKS.put(part.substring(0, eq).trim(), l);
        }
        loaded = raw;
    }

    private static synchronized void store() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Look> e : LOOKS.entrySet()) {
            Look l = e.getValue();
            if (l.isDefault()) continue;
            if (sb.length() > 0) sb.append(';');
            sb.append(e.getKey()).append('=').append(l.hidden ? 1 : 0).append(':')
                    .append(l.color).append(':').append(l.alpha).append(':')
                    .append(l.border ? 1 : 0);
        }
        DropHiderConfig.hudLook = sb.toString();
        loaded = DropHiderConfig.hudLook;
    }

    public static synchronized Look get(String id) {
        sync();
        // Unknown ids get a default Look that is inserted and returned live; changes to it are
        // persisted only by a later store.
        return LOOKS.computeIfAbsent(id, k -> new Look());
    }

    public static boolean hidden(String id) {
        return get(id).hidden;
    }

    public static synchronized void toggleHidden(String id) {
        Look l = get(id);
        l.hidden = !l.hidden;
        store();
    }

    public static synchronized void nextColor(String id, int dir) {
        Look l = get(id);
        // Cycles both ways: 9 with dir 1 goes to 0, and 0 with dir -1 goes to 9.
        l.color = Math.floorMod(l.color + dir, COLORS.length);
        store();
    }

    public static synchronized void alpha(String id, int delta) {
        Look l = get(id);
        l.alpha = Math.max(0, Math.min(100, l.alpha + delta));
        store();
    }

    public static synchronized void toggleBorder(String id) {
        Look l = get(id);
        l.border = !l.border;
        store();
    }

    public static synchronized void resetLook(String id) {
        Look l = get(id);
        // The hidden flag survives a reset; only color, alpha and border return to defaults.
        boolean h = l.hidden;
        LOOKS.put(id, new Look());
        LOOKS.get(id).hidden = h;
        store();
    }

    public static String colorName(String id) {
        return I18n.t(COLOR_NAMES[get(id).color]);
    }

    public static boolean custom(String id) {
        // True for the transparent index 1 as well, not only for color presets.
        return get(id).color != 0;
    }

    /**
     * Draw the element background per its look. With the default look the original
     * {@code standard} draw runs unchanged; only non-default looks take over.
     */
    public static void background(class_332 g, String id, int x0, int y0, int x1, int y1,
                                  Runnable standard) {
        Look l = get(id);
        if (l.color == 0) {
            // Only the exact default pair runs the standard draw; any other alpha with the theme
            // color fills with a fixed dark tone instead.
            if (l.alpha == 70) {
                if (standard != null) standard.run();
            } else {
                // Converts percent to a 0–255 alpha byte: 100 gives 255, and 0 gives 0, which
                // skips the fill.
                int a = Math.round(l.alpha * 2.55f);
                if (a > 0) g.method_25294(x0, y0, x1, y1, (a << 24) | 0x101014);
            }
        } else if (l.color != 1) {
            int a = Math.round(l.alpha * 2.55f);
            if (a > 0) g.method_25294(x0, y0, x1, y1, (a << 24) | COLORS[l.color]);
        }
        if (l.border) {
            // Presets get a lighter edge of their own fill; black (index 2) becomes 0xFF464646,
            // while indices 0 and 1 use a fixed gray.
            int c = l.color >= 2 ? brighten(COLORS[l.color]) : 0xFF3A3C44;
            // Draws one-pixel strips along the top, bottom, left and right edges, treating x1 and
            // y1 as exclusive.
            g.method_25294(x0, y0, x1, y0 + 1, c);
            g.method_25294(x0, y1 - 1, x1, y1, c);
            g.method_25294(x0, y0, x0 + 1, y1, c);
            g.method_25294(x1 - 1, y0, x1, y1, c);
        }
    }

    /**
     * Adds 70 to each channel, capped at 255, with full alpha; 0x14306B becomes 0xFF5A76B1.
     */
    private static int brighten(int rgb) {
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 70);
        int gn = Math.min(255, ((rgb >> 8) & 0xFF) + 70);
        int b = Math.min(255, (rgb & 0xFF) + 70);
        return 0xFF000000 | (r << 16) | (gn << 8) | b;
    }
}
