/*
 * Draws a small box of label/value lines for RTP timers from RtpTracker and shard rates from
 * ShardRates, each section gated by its own config flag. render is the in-game entry and returns
 * early when there is no player, an option flag is set, the mod is off, the "info" look is hidden
 * or the edit screen is open. lines serves cached rows for up to 200 ms per preview mode. bounds
 * sizes and places the box from those rows and config fractions, and draw paints the background
 * through HudLook before writing the rows 10 units apart inside a translated, scaled pose.
 */
package de.fenrilio.drophider.hud;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.ShardRates;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.rtp.RtpTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Mini-HUD with two optional sections: RTP timers and the AH shard rates. Each
 * section has its own toggle; with both off nothing is drawn.
 */
public final class InfoHud {
    private InfoHud() {
    }

    public static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842 || !DropHiderConfig.modEnabled) return;
        if (HudLook.hidden("info")) return;
        if (mc.field_1755 instanceof HudEditScreen) return;
        draw(g, false);
    }

    /**
     * A null label marks a section header, which is drawn bold and on its own.
     */
    private record Line(String label, String value, int color) {
    }

    // Lines are rebuilt at most every 200 ms and cached in between.
    private static List<Line> cacheLines = List.of();
    private static boolean cachePreview;
    private static long cacheAt;

    private static List<Line> lines(boolean preview) {
        long now = System.currentTimeMillis();
        // Switching preview mode forces a rebuild; cacheAt starts at 0, so the first call always
        // computes.
        if (preview == cachePreview && now - cacheAt < 200) return cacheLines;
        cacheLines = computeLines(preview);
        cachePreview = preview;
        cacheAt = now;
        return cacheLines;
    }

    private static List<Line> computeLines(boolean preview) {
        List<Line> out = new ArrayList<>();
        if (DropHiderConfig.rtpHud) {
            List<String[]> rtp = RtpTracker.lines();
            // Preview shows sample timers so that an empty tracker still yields a visible box.
            if (preview && rtp.isEmpty()) {
                rtp = List.of(new String[]{I18n.t("RTP wieder in"), "4:12", "bad"},
                        new String[]{I18n.t("Spawn-Schutz"), "0:25", "good"});
            }
            // Each tracker row is label, value and tone: "good" maps to green, "bad" to red and
            // anything else to accent.
            for (String[] r : rtp) {
                out.add(new Line(r[0], r[1],
                        r[2].equals("good") ? Theme.GREEN
                                : r[2].equals("bad") ? Theme.RED : Theme.ACCENT));
            }
        }
        if (DropHiderConfig.shardHud) {
            List<ShardRates.Rate> rates = ShardRates.rates();
            // The header appears only when there are rates to show or in preview.
            if (!rates.isEmpty() || preview) {
                out.add(new Line(null, I18n.t("Shard-Kurse"), Theme.ACCENT));
            }
            int n = 0;
            for (ShardRates.Rate r : rates) {
                // Lists at most 14 rates.
                if (n++ >= 14) break;
                double ch = r.change();
                // A NaN change or one under 0.05 in size shows no arrow and uses the accent color;
                // otherwise the German locale formats it, so 3.26 gives " ▲+3,3%".
                String v = ShardRates.fmt(r.rate())
                        + (Double.isNaN(ch) || Math.abs(ch) < 0.05 ? ""
                        : String.format(Locale.GERMANY, " %s%+.1f%%", ch > 0 ? "\u25b2" : "\u25bc", ch));
                out.add(new Line(r.name(), v,
                        Double.isNaN(ch) || Math.abs(ch) < 0.05 ? Theme.ACCENT : (ch > 0 ? Theme.GREEN : Theme.RED)));
            }
            if (preview && rates.isEmpty()) {
                out.add(new Line(I18n.t("Diamantblock"), "6,51 \u25bc-7,0%", Theme.RED));
            }
        }
        return out;
    }

    private static String text(Line l) {
        return l.label() == null ? l.value() : l.label() + ": " + l.value();
    }

    /** Box geometry in screen px: x, y, width, height. */
    public static int[] bounds(class_310 mc, boolean preview) {
        List<Line> lines = lines(preview);
        int w = 60;
        for (Line l : lines) {
            // Width is the widest line, at least 60; headers get 6 extra pixels.
            w = Math.max(w, mc.field_1772.method_1727(text(l)) + (l.label() == null ? 6 : 0));
        }
        float s = DropHiderConfig.infoHudScale;
        // Position is stored as fractions multiplied by the window dimensions these calls return,
        // so the box keeps its relative place on resize.
        int x = Math.round(DropHiderConfig.infoHudX * mc.method_22683().method_4486());
        int y = Math.round(DropHiderConfig.infoHudY * mc.method_22683().method_4502());
        // Three lines at scale 1.5 give a height of (6+30)*1.5 = 54.
        return new int[]{x, y, Math.round((w + 10) * s),
                Math.round(Math.max(10, 6 + lines.size() * 10) * s)};
    }

    public static void draw(class_332 g, boolean preview) {
        class_310 mc = class_310.method_1551();
        List<Line> lines = lines(preview);
        // Nothing is drawn when both sections are off or empty outside preview.
        if (lines.isEmpty()) return;
        class_327 font = mc.field_1772;
        int[] b = bounds(mc, preview);
        float s = DropHiderConfig.infoHudScale;

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(b[0], b[1]);
        pose.scale(s, s);
        // The pose is scaled, so the width is divided back into unscaled units; with at least one
        // line the height is 16 or more, above the 10 minimum.
        int bw = Math.round(b[2] / s);
        int bh = 6 + lines.size() * 10;
        HudLook.background(g, "info", 0, 0, bw, bh, () -> {
            // The standard background is a translucent black fill, skipped in text-only mode.
            if (!DropHiderConfig.textOnlyHud) g.method_25294(0, 0, bw, bh, 0x59000000);
        });
        int y = 4;
        for (Line l : lines) {
            if (l.label() == null) {
                g.method_51439(font, class_2561.method_43470(l.value()).method_27692(class_124.field_1067),
                        5, y, l.color(), true);
            } else {
                String label = l.label() + ": ";
                g.method_51433(font, label, 5, y, Theme.TEXT, true);
                // The value starts right after the measured label, in its own tone color.
                g.method_51433(font, l.value(), 5 + font.method_1727(label), y, l.color(), true);
            }
            y += 10;
        }
        // Restores the pose pushed above, so later HUD drawing is not offset or scaled.
        pose.popMatrix();
    }
}
