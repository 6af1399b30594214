package de.fenrilio.drophider.ahprice;

import de.fenrilio.drophider.perf.Perf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2855;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_465;
import net.minecraft.class_471;

/**
 * Opens /ah and searches a name via the anvil rename. When the auction house
 * answers with "Ungültige Suche", shorter parts of the name are tried before
 * giving up.
 */
public final class AhSearch {
    private AhSearch() {
    }

    /**
     * Non-null while a search runs; setting it to null ends the search.
     */
    private static List<String> queries;
    private static int qi;
    private static int stage;
    private static int wait;
    private static int tries;
    private static long deadline;

    /** The cleaned name (at most 30 chars), then its longest word, then its
     *  longest A-Z/0-9 word; words shorter than 3 chars are skipped. */
    static List<String> candidates(String text) {
        List<String> out = new ArrayList<>();
        // "§aDiamond-Sword of Fire!" becomes "Diamond Sword of Fire", giving the candidates
        // ["Diamond Sword of Fire", "Diamond"].
        String clean = text.replaceAll("§.", "")
                .replaceAll("[^A-Za-z0-9ÄÖÜäöüß ]", " ")
                .replaceAll("\\s+", " ").trim();
        // Trimming again removes a space left at the cut.
        if (clean.length() > 30) clean = clean.substring(0, 30).trim();
        add(out, clean);
        String longest = "", ascii = "";
        for (String w : clean.split(" ")) {
            // The strict > keeps the first word on ties.
            if (w.length() > longest.length()) longest = w;
            // This is the longest word without ÄÖÜäöüß, used as a last fallback.
            if (w.matches("[A-Za-z0-9]+") && w.length() > ascii.length()) ascii = w;
        }
        if (longest.length() >= 3) add(out, longest);
        if (ascii.length() >= 3) add(out, ascii);
        return out;
    }

    private static void add(List<String> l, String s) {
        // Empty and duplicate entries are skipped, so the list can end up empty.
        if (!s.isEmpty() && !l.contains(s)) l.add(s);
    }

    /** Run the /ah + anvil-search (+ verify-broadening) sequence for one name. */
    public static void start(String text) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1562() == null) return;
        List<String> c = candidates(text);
        // Nothing searchable, so /ah is not sent.
        if (c.isEmpty()) return;
        queries = c;
        qi = 0;
        stage = 0;
        wait = 0;
        tries = 0;
        // 15 s overall; an invalid-search retry can extend it.
        deadline = System.currentTimeMillis() + 15000;
        mc.method_1562().method_45730("ah");
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("AhSearch", AhSearch::tick));
    }

    private static boolean invalid(class_1799 st) {
        return !st.method_7960()
                && st.method_7964().getString().toLowerCase(Locale.ROOT).contains("ungültige suche");
    }

    /** AH verdict on a search: input or output slot titled "Ungültige Suche". */
    private static boolean anvilInvalid(class_1706 m) {
        return invalid(m.method_7611(0).method_7677()) || invalid(m.method_7611(2).method_7677());
    }

    /** Enters the name into the anvil. */
    static void type(class_471 a, class_1706 menu, String q, class_310 mc) {
        // set the text of every rename box on the screen
        var ws = a.method_25396();
        boolean viaBox = false;
        for (class_364 w : ws) {
            if (w instanceof class_342 box) {
                box.method_1852(q);
                viaBox = true;
            }
        }
        if (!viaBox) { // no rename box: set the name on the menu directly
            menu.method_7625(q);
            // and send the rename packet ourselves
            mc.method_1562().method_52787(new class_2855(q));
        }
    }

    private static void tick(class_310 mc) {
        if (queries == null) return;
        if (System.currentTimeMillis() > deadline || mc.field_1724 == null
                || mc.field_1761 == null || mc.method_1562() == null) {
            queries = null;
            return;
        }
        String q = queries.get(qi);
        if (stage == 0) {
            // the AH list screen after /ah
            if (!(mc.field_1755 instanceof class_465<?> s)
                    || mc.field_1755 instanceof class_471
                    || !s.method_25440().getString().toLowerCase(Locale.ROOT).contains("auktionshaus")) return;
            // The list must carry the auction title and not be an anvil, then settle for 4 ticks.
            if (wait++ < 3) return;
            // Clicks the first non-player slot holding field_27070; if there is none, stage 0
            // repeats until the deadline.
            for (class_1735 slot : s.method_17577().field_7761) {
                if (slot.field_7871 != mc.field_1724.method_31548()
                        && slot.method_7677().method_31574(class_1802.field_27070)) {
                    mc.field_1761.method_2906(s.method_17577().field_7763, slot.field_7874, 0,
                            class_1713.field_7790, mc.field_1724);
                    stage = 1;
                    wait = 0;
                    return;
                }
            }
        } else if (stage == 1) {
            // anvil opened: type the name after a few ticks of settle
            if (!(mc.field_1755 instanceof class_471 a)) return;
            if (wait++ < 4) return;
            type(a, (class_1706) a.method_17577(), q, mc);
            stage = 2;
            wait = 0;
            tries = 0;
        } else if (stage == 2) {
            // check the output slot's name; retype up to twice if it doesn't
            // match, then take the result
            if (!(mc.field_1755 instanceof class_471 a)) return;
            class_1706 menu = (class_1706) a.method_17577();
            class_1799 res = menu.method_7611(2).method_7677();
            // §-codes are stripped, then a case-insensitive substring check is made.
            boolean ok = !res.method_7960() && res.method_7964().getString()
                    .replaceAll("§.", "").toLowerCase(Locale.ROOT)
                    .contains(q.toLowerCase(Locale.ROOT));
            if (!ok && tries < 2) {
                // Retypes on the 8th and 16th tick; after 2 tries the result is clicked even
                // without a match.
                if (++wait % 8 == 0) { // every 8 ticks -> retype
                    tries++;
                    type(a, menu, q, mc);
                }
                return;
            }
            // wait keeps its count from the retries, so this delay only matters right after
            // typing.
            if (wait++ < 2) return;
            mc.field_1761.method_2906(menu.field_7763, 2, 0,
                    class_1713.field_7790, mc.field_1724);
            stage = 3;
            wait = 0;
        } else {
            // watch for an "Ungültige Suche" answer and try the next candidate;
            // otherwise stop watching after 30 ticks
            if (mc.field_1755 instanceof class_471 a
                    && anvilInvalid((class_1706) a.method_17577())) {
                if (qi + 1 < queries.size()) {
                    qi++; // broadened retry: shorter words of the same name
                    stage = 1;
                    wait = 0;
                    // Math.max never shortens the deadline and grants at least 6 s for the next
                    // candidate.
                    deadline = Math.max(deadline, System.currentTimeMillis() + 6000);
                } else {
                    // The last candidate was also rejected, so the search gives up.
                    queries = null;
                }
                return;
            }
            // No rejection within 30 ticks counts as an accepted search.
            if (++wait > 30) queries = null;
        }
    }
}
