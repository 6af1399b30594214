/*
 * Splits a parsed tag into one glyph per code point once, then works out per-glyph colours or
 * vertical offsets for each frame from the wall-clock time alone. flatten builds the glyph list
 * that a Shown carries. colors and wave map a Shown and a millisecond time to one int per glyph,
 * both through phase, which clamps the speed and reduces the time to a fraction of the period.
 * glyph applies a colours array to one glyph, and frame joins the icon and all recoloured glyphs
 * into one text; the wave is drawn glyph by glyph from the wave offsets instead. Nothing is kept
 * between frames, so the calls can come in any order.
 */
package de.fenrilio.drophider.tags;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Animation of a name tag. A tag is split once into single glyphs (one code point each, with the
 * style it was parsed with); every frame then recolours or lifts the glyphs from the wall clock,
 * so all clients show the same phase without any ticking.
 *
 * Effects (the value of {@code tagAnim}, also sent to the relay as {@code an}):
 *   ""          none, the tag as written
 *   "rainbow"   hue runs along the text
 *   "wave"      glyphs bob up and down (drawn glyph by glyph by TagNameMixin)
 *   "pulse"     the own colours breathe between dim and full
 *   "glint"     a white shine sweeps across the text
 * Speed ({@code tagAnimSpeed}, relay {@code as}): 0 slow, 1 normal, 2 fast.
 * Picture glyphs (emoji, item glyphs) always stay white and are never recoloured.
 */
public final class TagAnim {

    /** Known effect ids, in the order the tag editor cycles through them ("" = none first). */
    public static final List<String> ANIMS = List.of("", "rainbow", "wave", "pulse", "glint");
    /** Display names for {@link #ANIMS}; shown through I18n.t. */
    public static final List<String> NAMES = List.of("Aus", "Regenbogen", "Welle", "Pulsieren", "Glanz");
    /** Display names for the three speeds. */
    public static final List<String> SPEEDS = List.of("Langsam", "Normal", "Schnell");

    /** Base period of one animation cycle in ms, per speed 0/1/2. */
    private static final long[] PERIOD = {4000L, 2000L, 1000L};
    /** Wave height in text pixels (the name tag is drawn at text scale). */
    private static final float WAVE_PX = 2.5f;

    private TagAnim() {}

    /**
     * One visible character of a tag.
     *
     * @param text    one code point
     * @param style   its parsed style (colour, bold, font …)
     * @param picture an emoji or item glyph: drawn white, never recoloured
     */
    public record Glyph(String text, class_2583 style, boolean picture) {}

    /**
     * A tag as it is shown: role icon (may be empty), its glyphs, the effect id ("" = none) and the
     * speed 0..2.
     */
    public record Shown(class_2561 icon, List<Glyph> glyphs, String anim, int speed) {
        /** Glyphs need their own vertical offsets, so the tag is drawn glyph by glyph. */
        public boolean wave() {
            // An empty glyph list has nothing to lift, so it is drawn as a whole even with the
            // wave effect.
            return "wave".equals(anim) && !glyphs.isEmpty();
        }
    }

    /** Split a parsed tag into single-code-point glyphs that keep their style. */
    public static List<Glyph> flatten(class_5250 text) {
        // Each glyph keeps the style of the text piece it came from, so a tag coloured in parts
        // stays coloured glyph by glyph.
        List<Glyph> out = new ArrayList<>();
        // A null text gives an empty list; every other result is an unmodifiable copy of the
        // collected glyphs.
        if (text == null) return out;
        text.method_27658((style, s) -> {
            // Steps by code point, not by char, so a surrogate pair such as an emoji becomes one
            // glyph: i advances by two for it and by one otherwise.
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                String one = new String(Character.toChars(cp));
                out.add(new Glyph(one, style, TagFormat.isPicture(one)));
                i += Character.charCount(cp);
            }
            // An empty Optional is returned for each piece; the glyphs are collected only through
            // the side effect on out.
            return Optional.empty();
        }, class_2583.field_24360);
        return List.copyOf(out);
    }

    /** Whether {@code anim} names an effect ("" and unknown ids are not effects). */
    public static boolean valid(String anim) {
        // The empty check keeps "" out even though ANIMS lists it, so the no-effect entry never
        // counts as an effect; null is false too.
        return anim != null && !anim.isEmpty() && ANIMS.contains(anim);
    }

    /** Phase 0..1 of the running cycle for this speed. */
    private static double phase(Shown s, long now) {
        // Speeds outside 0..2 are clamped instead of failing: 7 uses the 1000 ms period and -1 the
        // 4000 ms one.
        long p = PERIOD[Math.max(0, Math.min(2, s.speed()))];
        // floorMod keeps the phase in [0, 1) even for negative times: at speed 1 and now = 4500
        // the remainder is 500 of 2000, a phase of 0.25.
        return (double) Math.floorMod(now, p) / p;
    }

    /**
     * Colour per glyph for this moment as RGB, or -1 where the glyph keeps its own colour.
     * Always one entry per glyph.
     */
    public static int[] colors(Shown s, long now) {
        int n = s.glyphs().size();
        int[] out = new int[n];
        // -1 marks "keep own colour"; real colours are masked to 24 bits and so are never
        // negative.
        java.util.Arrays.fill(out, -1);
        // With no effect or no glyphs, the all -1 array is returned at once and still has one
        // entry per glyph.
        if (!valid(s.anim()) || n == 0) return out;
        double ph = phase(s, now);
        for (int i = 0; i < n; i++) {
            Glyph g = s.glyphs().get(i);
            // Picture glyphs keep -1 under every effect.
            if (g.picture()) continue;
            int own = own(g);
            // HSBtoRGB uses only the fractional part of the hue, so ph + i * 0.08 may pass 1, and
            // the mask drops the alpha byte it sets. For pulse at phase 0.5 the cosine is -1, so a
            // channel of 200 becomes 110.
            out[i] = switch (s.anim()) {
                // The hue shifts 8% per glyph, so about twelve glyphs show the whole spectrum.
                case "rainbow" -> java.awt.Color.HSBtoRGB((float) (ph + i * 0.08), 0.75f, 1f) & 0xFFFFFF;
                // Brightness swings between 55% and 100% of the own colour.
                case "pulse" -> scale(own, 0.775f + 0.225f * (float) Math.cos(ph * 2 * Math.PI));
                case "glint" -> {
                    // The shine travels from 3 glyphs before the start to 3 after the end, and
                    // lights up to 2 glyphs on either side of its centre.
                    double pos = ph * (n + 6) - 3;
                    // With four glyphs at phase 0.5, pos is 0.5 × 10 − 3 = 2: glyph 2 turns fully
                    // white, glyph 1 is mixed half-way, and glyph 0, at distance 2, keeps its own
                    // colour.
                    double d = Math.abs(i - pos);
                    yield d >= 2 ? -1 : mix(own, 0xFFFFFF, (float) (1 - d / 2));
                }
                default -> -1; // wave: own colours
            };
        }
        return out;
    }

    /**
     * Vertical offset per glyph in text pixels (negative = up). Zero for every effect but the wave.
     * Always one entry per glyph.
     */
    public static int[] wave(Shown s, long now) {
        int n = s.glyphs().size();
        int[] out = new int[n];
        // Every other effect returns the zero-filled array, so tags without the wave never move.
        if (!"wave".equals(s.anim())) return out;
        double ph = phase(s, now);
        // Math.round rounds halves upward, so the offsets run from −2 at the top of the swing to 3
        // at the bottom rather than symmetrically.
        for (int i = 0; i < n; i++) {
            // Neighbouring glyphs lag 0.6 rad behind each other, which reads as a travelling wave.
            out[i] = (int) Math.round(-WAVE_PX * Math.sin(ph * 2 * Math.PI - i * 0.6));
        }
        return out;
    }

    /** Glyph {@code index} as text, recoloured where {@code colors} has an entry other than -1. */
    public static class_2561 glyph(Shown s, int index, int[] colors) {
        Glyph g = s.glyphs().get(index);
        class_2583 st = g.style();
        // A null or too short colours array leaves the glyph in its own style instead of failing
        // on the index.
        int c = colors != null && index < colors.length ? colors[index] : -1;
        // Pictures are checked again here, so a caller-built array cannot tint them.
        if (c >= 0 && !g.picture()) st = st.method_36139(c);
        return class_2561.method_43470(g.text()).method_27696(st);
    }

    /**
     * The whole tag for this moment as one text: icon, a space, then the (recoloured) glyphs. The
     * wave cannot be expressed in one text and shows as the plain tag here.
     */
    public static class_2561 frame(Shown s, long now) {
        class_5250 out = class_2561.method_43473();
        // The icon and its space are added only when the icon renders to a non-empty string, so a
        // tag without an icon starts directly with its first glyph.
        if (s.icon() != null && !s.icon().getString().isEmpty())
            out.method_10852(s.icon()).method_10852(class_2561.method_43470(" "));
        // The colours are computed once per frame, so every glyph uses the same time value.
        int[] cols = colors(s, now);
        for (int i = 0; i < s.glyphs().size(); i++) out.method_10852(glyph(s, i, cols));
        return out;
    }

    /** The glyph's own colour, white when it has none. */
    private static int own(Glyph g) {
        class_5251 c = g.style().method_10973();
        // The mask keeps only the RGB bits. A glyph without a colour counts as white, so pulse
        // dims white and glint mixes white into white.
        return c == null ? 0xFFFFFF : c.method_27716() & 0xFFFFFF;
    }

    /**
     * Multiplies each channel by f and caps it at 255; pulse passes 0.55 to 1, so the cap only
     * matters for larger factors.
     */
    private static int scale(int rgb, float f) {
        int r = Math.min(255, Math.round((rgb >> 16 & 0xFF) * f));
        int g = Math.min(255, Math.round((rgb >> 8 & 0xFF) * f));
        int b = Math.min(255, Math.round((rgb & 0xFF) * f));
        return r << 16 | g << 8 | b;
    }

    /**
     * Linear blend per channel from a (t = 0) to b (t = 1): mixing 0xFF0000 with white at t = 0.5
     * gives 0xFF8080 after rounding.
     */
    private static int mix(int a, int b, float t) {
        int r = Math.round((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int g = Math.round((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return r << 16 | g << 8 | bl;
    }
}
