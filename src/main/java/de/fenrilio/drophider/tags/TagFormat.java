package de.fenrilio.drophider.tags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_11719;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

/**
 * Parse + validate an emotetag string into a styled Text.
 *
 * Tokens (no spaces needed between them):
 *   &a  &l  &o  &n     legacy colour / style (also § letter codes)
 *   &#rrggbb           flat colour (resets styles)
 *   <#rrggbb>          flat colour (resets styles)
 *   <gradient:#a:#b>…</gradient>
 *   <font:tag_uniform> ...   leading font switch (keys from TagGlyphs.FONTS)
 *   catalog emoji / item glyphs   drawn white in the glyph font
 *
 * Hard limits: RAW source length <= 256  and  visible <= 32 code points.
 */
public final class TagFormat {
    public static final int MAX_RAW = 256;
    public static final int MAX_VISIBLE = 32;

    /**
     * Stripped tokens give the visible text. "&a<#ff0000>Hi" becomes "Hi", which is 2 visible code
     * points.
     */
    private static final Pattern STRIP = Pattern.compile(
            "<font:[a-z_]{1,20}>|<gradient(:#[0-9a-fA-F]{6})+>|</gradient>|"
            + "<#[0-9a-fA-F]{6}>|&#[0-9a-fA-F]{6}|[&§][0-9a-fk-orA-FK-OR]|\uFE0F");

    /** A tag may lead with <font:name> to pick the glyph font (default = tag default). */
    public static final Pattern FONT =
            Pattern.compile("^<font:([a-z_]{1,20})>");
    /** Which font a tag uses ("tag" = Minecraft default). */
    public static String fontOf(String raw) {
        if (raw == null) return "tag";
        Matcher fm = FONT.matcher(raw);
        // A font name not listed in TagGlyphs.FONTS falls back to "tag", although withoutFont
        // still removes the prefix.
        if (fm.find()) for (String[] f : TagGlyphs.FONTS) if (f[0].equals(fm.group(1))) return f[0];
        return "tag";
    }
    /** Strip a leading <font:..> so only colour/symbols are parsed. */
    public static String withoutFont(String raw) {
        // Only a prefix at position 0 is removed. Later font tokens remain.
        return raw == null ? "" : FONT.matcher(raw).replaceFirst("");
    }

    public static boolean isPicture(String glyph) {
        if (glyph == null || glyph.isEmpty()) return false;
        int cp = glyph.codePointAt(0);
        // Only the first code point is checked. Items cover 0xE100 up to ITEM_BASE + ITEMS.length,
        // which is 0xE113 for 20 items.
        return EMOJI_CPS.contains(cp) || (cp >= TagGlyphs.ITEM_BASE && cp < TagGlyphs.ITEM_BASE + TagGlyphs.ITEMS.length);
    }

    /**
     * Filled from the first code point of each entry. Surrogate-pair emoji therefore match as one
     * code point.
     */
    private static final Set<Integer> EMOJI_CPS = new HashSet<>();
    static { for (String e : TagGlyphs.EMOJIS) EMOJI_CPS.add(e.codePointAt(0)); }

    private TagFormat() {}

    /** Raw with all tokens stripped. */
    public static String visible(String raw) {
        return raw == null ? "" : STRIP.matcher(raw).replaceAll("");
    }

    public static int visibleLength(String raw) {
        // This counts code points, so a surrogate-pair emoji counts 1, not 2.
        return visible(raw).codePointCount(0, visible(raw).length());
    }

    /** Whether the tag shows something and fits both length limits. */
    public static boolean valid(String raw) {
        if (raw == null) return false;
        // MAX_RAW counts UTF-16 chars, not code points.
        if (raw.length() > MAX_RAW) return false;
        // Tags made only of tokens or whitespace, such as "&a&l", are invalid.
        return !visible(raw).isBlank() && visibleLength(raw) <= MAX_VISIBLE;
    }

    private static final Pattern GRADIENT = Pattern.compile(
            "<gradient((?::#[0-9a-fA-F]{6})+)>(.*?)</gradient>", Pattern.DOTALL);

    /** Build the styled component; picture glyphs are split off and drawn white. */
    public static class_5250 parse(String raw) {
        class_5250 out = class_2561.method_43473();
        if (raw == null || raw.isEmpty()) return out;

        // The <font:..> prefix picks the glyph font.
        class_11719 glyphFont = new class_11719.class_11721(
                class_2960.method_60655("drophider", fontOf(raw)));
        // The font must be read before the prefix is stripped, because fontOf needs it.
        raw = withoutFont(raw);

        // Drop emoji variation selectors (FE0F) wherever they appear.
        raw = raw.replace("\uFE0F", "");

        class_5250 body = parseBody(raw);
        final class_11719 finalGlyphFont = glyphFont;
        // Each styled segment is re-appended to out with the glyph font added. Pictures become
        // separate components.
        body.method_27658((style, text) -> {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                String one = new String(Character.toChars(cp));
                if (isPicture(one)) {
                    // Text collected before a picture is flushed first, so the order is kept.
                    if (!buf.isEmpty()) out.method_10852(class_2561.method_43470(buf.toString())
                            .method_27696(style.method_27704(finalGlyphFont)));
                    buf.setLength(0);
                    // pictures are always drawn pure white and not bold
                    out.method_10852(class_2561.method_43470(one).method_27696(
                            style.method_27704(finalGlyphFont)
                                    .method_36139(0xFFFFFF)
                                    .method_36141(false)));
                } else buf.appendCodePoint(cp);
                // Advancing by code point keeps surrogate pairs together.
                i += Character.charCount(cp);
            }
            if (!buf.isEmpty()) out.method_10852(class_2561.method_43470(buf.toString())
                    .method_27696(style.method_27704(finalGlyphFont)));
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** Text with its colour/style tokens applied. */
    private static class_5250 parseBody(String raw) {
        class_5250 out = class_2561.method_43473();

        // 1) expand gradients into flat <#..> per-visible-char sequences (formatting kept)
        Matcher g = GRADIENT.matcher(raw);
        StringBuilder sb = new StringBuilder();
        while (g.find()) {
            // ":#aaaaaa:#bbbbbb" becomes ["#aaaaaa", "#bbbbbb"], and substring(1) then drops the
            // '#'.
            String[] cols = g.group(1).substring(1).split(":");
            int[] stops = new int[cols.length];
            for (int i = 0; i < cols.length; i++) stops[i] = Integer.parseInt(cols[i].substring(1), 16);
            String inner = g.group(2);

            StringBuilder fmt = new StringBuilder(); List<Integer> cps = new ArrayList<>();
            for (int i = 0; i < inner.length(); ) {
                int cp = inner.codePointAt(i);
                // Only k–o style codes are collected. Every other character is coloured as a
                // visible code point.
                if ((cp == '&' || cp == '§') && i + 1 < inner.length() && "klmnoKLMNO".indexOf(inner.charAt(i + 1)) >= 0) {
                    // collect style codes; every character gets them again after its
                    // colour token, because a colour token resets the style.
                    fmt.append('&').append(Character.toLowerCase(inner.charAt(i + 1)));
                    i += 2; continue;
                }
                cps.add(cp); i += Character.charCount(cp);
            }
            int n = cps.size();
            StringBuilder rep = new StringBuilder();
            for (int k = 0; k < n; k++) {
                // With n = 5, t is 0, .25, .5, .75, 1, so the first and last characters hit the
                // end stops exactly. n = 1 uses the first stop, and n = 0 gives an empty
                // replacement.
                float t = n <= 1 ? 0f : (float) k / (n - 1);
                // The colour token comes before the style codes, because a colour token resets the
                // style.
                rep.append(String.format("<#%06x>", lerp(stops, t))).append(fmt).appendCodePoint(cps.get(k));
            }
            // quoteReplacement is needed because the text may contain '$' or '\'.
            g.appendReplacement(sb, Matcher.quoteReplacement(rep.toString()));
        }
        g.appendTail(sb);
        String s = sb.toString();

        // 2) walk and style
        class_2583 style = class_2583.field_24360;
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            // "<#rrggbb>" is 9 chars long and needs '>' at i + 8.
            if (c == '<' && s.startsWith("<#", i) && i + 9 <= s.length() && s.charAt(i + 8) == '>' && hex(s, i + 2)) {
                flush(out, buf, style);
                // A hex colour starts a fresh style, so bold, italic and similar styles are
                // dropped.
                style = class_2583.field_24360.method_36139(Integer.parseInt(s.substring(i + 2, i + 8), 16));
                i += 9; continue;
            }
            // "&#rrggbb" or "§#rrggbb" is 8 chars long, with no closing bracket.
            if ((c == '&' || c == '§') && i + 8 <= s.length() && s.charAt(i + 1) == '#' && hex(s, i + 2)) {
                flush(out, buf, style);
                style = class_2583.field_24360.method_36139(Integer.parseInt(s.substring(i + 2, i + 8), 16));
                i += 8; continue;
            }
            if ((c == '&' || c == '§') && i + 1 < s.length()) {
                // An unknown code letter is not consumed and stays as literal text.
                class_124 f = class_124.method_544(Character.toLowerCase(s.charAt(i + 1)));
                if (f != null) {
                    flush(out, buf, style);
                    // A reset code clears the style. When f.method_543() is true the style
                    // restarts with only f. Otherwise f is added to the current style.
                    if (f == class_124.field_1070) style = class_2583.field_24360;
                    else style = f.method_543() ? class_2583.field_24360.method_27706(f) : style.method_27706(f);
                    i += 2; continue;
                }
            }
            buf.append(c); i++;
        }
        flush(out, buf, style);
        return out;
    }

    private static boolean hex(String s, int from) {
        // Too few chars left means this is not a colour token.
        if (from + 6 > s.length()) return false;
        for (int i = from; i < from + 6; i++) if (Character.digit(s.charAt(i), 16) < 0) return false;
        return true;
    }

    private static void flush(class_5250 out, StringBuilder buf, class_2583 style) {
        if (buf.isEmpty()) return;
        out.method_10852(class_2561.method_43470(buf.toString()).method_27696(style));
        buf.setLength(0);
    }

    private static int lerp(int[] stops, float t) {
        if (stops.length == 1) return stops[0];
        float pos = t * (stops.length - 1);
        // The clamp keeps t = 1 in the last segment. With 3 stops, pos = 2 gives i = 1 and f = 1,
        // which is stops[2].
        int i = Math.min(stops.length - 2, (int) pos);
        float f = pos - i;
        int a = stops[i], b = stops[i + 1];
        // Each channel is interpolated and rounded. 0xFF0000 to 0x0000FF at f = 0.5 gives
        // 0x800080.
        int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * f);
        int gg = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * f);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * f);
        return (r << 16) | (gg << 8) | bl;
    }
}
