/*
 * Reads the player's balance from the scoreboard sidebar. sidebar turns the visible sidebar
 * entries into trimmed plain-text lines. read searches those lines for "konto" and parses the
 * number after it, or on the next line. parse handles German or English number notation with
 * optional unit suffixes. format prints a value in German notation.
 */
package de.fenrilio.drophider.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

public final class Balance {
    /**
     * Group 1 is either a grouped number such as "1.234.567,89" or "1 234", or a plain one such as
     * "12,5" or "12.5"; group 2 is an optional suffix. Longer suffixes come before "b" and "m" so
     * "mio" is not cut to "m". A suffix counts only when no letter or digit follows it, so
     * "100 Münzen" stays 100.
     */
    private static final Pattern NUM = Pattern.compile(
        "(\\d{1,3}(?:[.\\s]\\d{3})+(?:,\\d+)?|\\d+(?:[.,]\\d+)?)\\s*(?:(mrd|bil|b|mio|m|tsd|k)(?![\\p{L}\\p{N}_]))?", Pattern.CASE_INSENSITIVE);

    private Balance() {}

    public static List<String> sidebar(class_310 mc) {
        List<String> lines = new ArrayList<>();
        // Without a world there is no scoreboard, so the result is an empty list.
        if (mc.field_1687 == null) return lines;
        class_269 sb = mc.field_1687.method_8428();
        class_266 obj = sb.method_1189(class_8646.field_45157);
        if (obj == null) return lines;

        List<class_9011> entries = new ArrayList<>();
        // Hidden entries are skipped, and the rest are sorted by score, highest first, with ties
        // broken by name ignoring case.
        for (class_9011 e : sb.method_1184(obj)) if (!e.method_55385()) entries.add(e);
        entries.sort(Comparator.<class_9011>comparingInt(class_9011::comp_2128).reversed()
            .thenComparing(class_9011::comp_2127, String.CASE_INSENSITIVE_ORDER));

        for (class_9011 e : entries) {
            class_268 team = sb.method_1164(e.comp_2127());
            // An entry's own display text wins; otherwise the text is built from the team looked
            // up by the entry's owner.
            String text = e.comp_2129() != null ? e.comp_2129().getString()
                : class_268.method_1142(team, e.method_55387()).getString();
            String clean = class_124.method_539(text);
            // Lines that are null or blank after cleanup are dropped.
            if (clean != null && !clean.isBlank()) lines.add(clean.trim());
        }
        return lines;
    }

    public static double read(class_310 mc) {
        try {
            List<String> lines = sidebar(mc);
            for (int i = 0; i < lines.size(); i++) {
                String l = lines.get(i);
                // Only the text after the five letters of "konto" is parsed first, so "Kontostand:
                // 1.234,5" gives 1234.5; if that part holds no number, the next line is tried.
                int k = l.toLowerCase(Locale.ROOT).indexOf("konto");
                if (k >= 0) {
                    double v = parse(l.substring(k + 5));
                    if (!Double.isNaN(v)) return v;
                    if (i + 1 < lines.size()) {
                        v = parse(lines.get(i + 1));
                        if (!Double.isNaN(v)) return v;
                    }
                }
            }
            return Double.NaN;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    public static double parse(String text) {
        if (text == null) return Double.NaN;
        Matcher m = NUM.matcher(text);
        if (!m.find()) return Double.NaN;
        // Spaces used as thousand separators are removed first, so "1 234" becomes 1234.
        String n = m.group(1).replace(" ", "");
        // Dot-grouped numbers are read as German: "1.234.567,89" gives 1234567.89 and "1.234"
        // alone gives 1234. Otherwise a comma is a decimal point, so "12,5" and "12.5" both give
        // 12.5.
        if (n.matches("\\d{1,3}(\\.\\d{3})+(,\\d+)?")) n = n.replace(".", "").replace(',', '.');
        else n = n.replace(',', '.');
        double v;
        try { v = Double.parseDouble(n); } catch (NumberFormatException e) { return Double.NaN; }
        String u = m.group(2) == null ? "" : m.group(2).toLowerCase(Locale.ROOT);
        // A suffix scales the value, so "2,5 mio" gives 2500000 and "3k" gives 3000.
        return switch (u) {
            case "k", "tsd" -> v * 1e3;
            case "m", "mio" -> v * 1e6;
            case "b", "mrd", "bil" -> v * 1e9;
            default -> v;
        };
    }

    public static String format(double v) {
        // German symbols put dots between thousands and a comma before the decimals, so
        // 1234567.891 prints as "1.234.567,89".
        DecimalFormat f = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        return f.format(v);
    }
}
