package de.fenrilio.drophider.gui.ui;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The dark item card used by listing rows: a 26px box with a bottom accent line,
 * an inset item slot, item name + sub-line, and a right-aligned badge.
 * Pure drawing — the caller owns the hover/selection state and passes it in.
 */
public final class ItemChip {

    public static final int H = 26;
    /** Column minimum; {@link #cols} packs as many as fit. */
    public static final int MIN_W = 150;
    public static final int GAP = 6;

    private ItemChip() {}

    /** How many {@link #MIN_W}-wide chips fit into {@code w}. */
    public static int cols(int w) {
        // Example: w 318 gives 324 / 156 = 2 columns. Any w below MIN_W still yields 1, so one
        // chip may be narrower than MIN_W.
        return Math.max(1, (w + GAP) / (MIN_W + GAP));
    }

    /** Width of one chip when {@code cols} columns span {@code w}. */
    public static int width(int w, int cols) {
        // Example: w 318 and 2 columns give (318 - 6) / 2 = 156. Integer division can leave up to
        // cols - 1 px unused at the right.
        return (w - (cols - 1) * GAP) / cols;
    }

    public static void draw(class_332 g, class_327 f, int x, int y, int w,
                            class_1799 stack, String name, String sub, int accent,
                            String badge, boolean hover, boolean selected) {
        int fill = selected ? 0xFF23201A : hover ? 0xFF222329 : 0xFF19191D;
        g.method_25294(x, y, x + w, y + H, fill);
        // Accent edge along the bottom: full width on hover/selection, a teaser otherwise.
        int line = (hover || selected) ? w : Math.min(w, 18);
        g.method_25294(x, y + H - 2, x + line, y + H, accent);

        // Inset item slot: recessed frame + the actual item icon.
        g.method_25294(x + 4, y + 4, x + 4 + 18, y + 4 + 18, 0xFF0E0E11);
        g.method_25294(x + 3, y + 6, x + 4, y + 6 + 14, 0xFF0E0E11);
        g.method_25294(x + 22, y + 6, x + 22 + 1, y + 6 + 14, 0xFF0E0E11);
        g.method_51427(stack, x + 5, y + 5);

        int tx = x + 28;
        // 32 is the 28px text inset plus a 4px right margin; a badge reserves its text width plus
        // 10 more so the name stops short of it.
        int maxW = w - 32 - (badge == null ? 0 : f.method_1727(badge) + 10);
        String n = f.method_1727(name) > maxW
                ? f.method_27523(name, maxW - f.method_1727("…")) + "…" : name;
        g.method_51433(f, n, tx, y + 5, hover || selected ? Theme.TEXT : 0xFFC9CAD1, false);
        if (sub != null) {
            String s = f.method_1727(sub) > maxW
                    ? f.method_27523(sub, maxW - f.method_1727("…")) + "…" : sub;
            g.method_51433(f, s, tx, y + 15, Theme.FAINT, false);
        }

        if (badge != null) {
            int bw = f.method_1727(badge) + 8;
            int bx = x + w - bw - 4;
            // Badge background is the accent RGB at alpha 0x40; the accent's own alpha is dropped.
            g.method_25294(bx, y + 7, bx + bw, y + 18, 0x40000000 | (accent & 0x00FFFFFF));
            g.method_51433(f, badge, bx + 4, y + 9, accent, false);
        }
    }
}
