package de.fenrilio.drophider.look;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5251;

/**
 * Tints tooltip backgrounds with a gradient taken from the colors in the item name.
 */
public final class BetterTooltips {

    /** The stack whose tooltip was last built, captured by the tooltip
     *  callback since the background renderer doesn't get the stack. */
    private static class_1799 pending;
    /**
     * nanoTime of the capture. stops() ignores captures older than 50 ms.
     */
    private static long pendingAt;

    private BetterTooltips() {
    }

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            pending = stack;
            pendingAt = System.nanoTime();
        });
    }

    /** Color stops for the pending stack, cached per stack; null when
     *  disabled or no tooltip was built within the last 50 ms. */
    private static int[] stops() {
        if (!DropHiderConfig.tooltipColors || !DropHiderConfig.modEnabled
                || DropHiderConfig.tooltipIntensity <= 0) return null;
        class_1799 s = pending;
        if (s == null || System.nanoTime() - pendingAt > 50_000_000L) return null;
        // The cache is keyed by stack identity. A different but equal stack recomputes, while the
        // same instance reuses its stops.
        if (s == stopsStack) return stopsCache;
        stopsStack = s;
        stopsCache = computeStops(s);
        return stopsCache;
    }

    private static class_1799 stopsStack;
    private static int[] stopsCache;

    /** One stop per color change across the item name's characters,
     *  defaulting to the item's rarity color; null if the name only uses
     *  the rarity color. */
    private static int[] computeStops(class_1799 s) {
        // The default is the rarity color, or white when the rarity has none.
        int def = s.method_7932().method_58413().method_532() != null
                ? s.method_7932().method_58413().method_532() : 0xFFFFFF;
        List<Integer> out = new ArrayList<>();
        s.method_7964().method_27658((style, text) -> {
            class_5251 tc = style.method_10973(); // segment's own color
            // Each segment starts from its own color or the default. A §r code returns to that
            // segment base.
            int base = tc != null ? tc.method_27716() : def, cur = base;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // A lone § at the end of a segment is counted as a visible character.
                if (c == '\u00a7' && i + 1 < text.length()) {
                    class_124 f = class_124.method_544(text.charAt(++i));
                    if (f == class_124.field_1070) cur = base; // §r — root color, not white
                    else if (f != null && f.method_543() && f.method_532() != null)
                        cur = f.method_532();
                } else if (!Character.isWhitespace(c)) {
                    // Append on change.
                    if (out.isEmpty() || out.get(out.size() - 1) != cur) out.add(cur);
                    // break leaves only this segment; later segments can still append.
                    if (out.size() >= 64) break; // cap the number of stops
                }
            }
            // Returning empty keeps the visitor going through all segments.
            return Optional.empty();
        }, class_2583.field_24360);
        // Only own colors create stops — names in the default color stay untouched.
        if (out.isEmpty() || out.stream().allMatch(c -> c == def)) return null;
        int[] r = new int[out.size()];
        for (int i = 0; i < r.length; i++) r[i] = out.get(i);
        return r;
    }

    private static int sample(int[] stops, float t) {
        // A single stop gives a solid color.
        if (stops.length == 1) return stops[0];
        // t is clamped to [0, 1]. E.g. 3 stops with t = 0.75 give pos 1.5, i = 1, f = 0.5, halfway
        // between stops[1] and stops[2].
        float pos = Math.max(0, Math.min(1, t)) * (stops.length - 1);
        // At t = 1, pos equals length - 1. The min keeps i + 1 inside the array.
        int i = Math.min(stops.length - 2, (int) pos);
        float f = pos - i;
        int a = stops[i], b = stops[i + 1];
        int r = Math.round(((a >> 16) & 0xFF) * (1 - f) + ((b >> 16) & 0xFF) * f);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - f) + ((b >> 8) & 0xFF) * f);
        int bl = Math.round((a & 0xFF) * (1 - f) + (b & 0xFF) * f);
        // The result has no alpha; callers OR in their own.
        return r << 16 | g << 8 | bl;
    }

    /** Draws the tooltip background with a color frame and wash from the
     *  stops; returns false to leave the background to vanilla. */
    public static boolean render(class_332 g, int x, int y, int w, int h,
            class_2960 style) {
        // Items with their own tooltip style keep it.
        if (style != null) return false;
        int[] stops = stops();
        // Cleared before the null check, so a later tooltip without a fresh callback can't reuse
        // this stack.
        pending = null; // captured values are only valid for THIS callback
        if (stops == null) return false;
        // Vanilla background first.
        g.method_52706(class_10799.field_56883,
                class_2960.method_60656("tooltip/background"), x - 12, y - 12, w + 24, h + 24);
        // Gradient frame around the tooltip, background washed with the
        // interpolated color at the matching x position.
        int l = x - 3, t = y - 3, r = x + w + 3, b = y + h + 3;
        // Intensity 10 maps to alpha 255. E.g. intensity 4 gives 102, and the wash gets 31.
        int frameA = Math.round(DropHiderConfig.tooltipIntensity / 10f * 255);
        int washA = Math.round(frameA * 0.3f);
        // At least 1 to avoid dividing by zero for a degenerate width.
        int width = Math.max(1, r - l - 1);
        // Border + wash in 2px slices (halves the quads), horizontally interpolated
        for (int px = l; px < r; px += 2) {
            int px2 = Math.min(r, px + 2);
            int c = sample(stops, (float) (px - l) / width);
            // The wash is inset one pixel from the side edges so it doesn't overlap the frame
            // columns.
            int wl = Math.max(px, l + 1), wr = Math.min(px2, r - 1);
            if (wr > wl) g.method_25294(wl, t + 1, wr, b - 1, washA << 24 | c);
            g.method_25294(px, t, px2, t + 1, frameA << 24 | c);
            g.method_25294(px, b - 1, px2, b, frameA << 24 | c);
        }
        g.method_25294(l, t, l + 1, b, frameA << 24 | stops[0]); // left edge, first color
        g.method_25294(r - 1, t, r, b, frameA << 24 | stops[stops.length - 1]); // right edge, last color
        // true tells the caller the vanilla background was replaced.
        return true;
    }
}
