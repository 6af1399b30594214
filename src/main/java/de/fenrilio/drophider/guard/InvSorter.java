package de.fenrilio.drophider.guard;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.ScreenKind;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Sortieren per Taste für den Inventar-Hauptteil und echte Kisten.
 * <p>Es wird nicht lokal umsortiert: die nötigen Linksklicks (PICKUP) werden
 * vorab simuliert und dann an den Server geschickt.</p>
 * <ol>
 * <li>gleiche Stacks zusammenschieben (Bundles ausgenommen),</li>
 * <li>Zielreihenfolge nach Name oder Gesamtmenge bestimmen,</li>
 * <li>Gruppen der Reihe nach an ihren Platz holen; Bundles werden dabei über
 * einen freien Slot umgeräumt. Bleibt am Ende etwas am Cursor, wird nicht geklickt.</li>
 * </ol>
 * <p>Hotbar und gesperrte Slots werden im Inventar nicht angefasst.</p>
 */
public final class InvSorter {

    private InvSorter() {}

    private static class_304 key;

    public static void register(class_304 sortKey) {
        key = sortKey;
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_465<?> cs)
                    || screen instanceof class_481) return;
            ScreenMouseEvents.allowMouseClick(screen).register((scr, e) ->
                    !(key != null && key.method_1433(e) && trigger(cs)));
            ScreenKeyboardEvents.allowKeyPress(screen).register((scr, e) ->
                    !(key != null && key.method_1417(e) && trigger(cs)));
        });
        ClientTickEvents.END_CLIENT_TICK.register(InvSorter::tick);
    }

    private static boolean active() {
        return DropHiderConfig.sortEnabled && DropHiderConfig.modEnabled;
    }

    private static boolean trigger(class_465<?> cs) {
        // Only one sort runs at a time; a second press during a running sort is not consumed.
        if (!active() || pendingSlots != null) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1761 == null) return false;
        class_1735 hovered = ((ContainerScreenAccess) cs).multimod$hoveredSlot();
        if (hovered == null) return false;
        class_1703 menu = cs.method_17577();
        if (!menu.method_34255().method_7960()) return false;            // nicht sortieren, solange etwas am Cursor hängt
        ScreenKind kind = ScreenKind.of(cs);
        List<Integer> slots = new ArrayList<>();
        if (hovered.field_7871 instanceof class_1661) {
            // Inventar-Bereich: nur im Inventar oder Lager-Screen, nur Slots 9-35
            // (Hotbar bleibt stehen, gesperrte Slots werden nicht angefasst).
            if (kind != ScreenKind.INVENTORY && kind != ScreenKind.STORAGE) return false;
            for (class_1735 s : menu.field_7761) {
                int ci = s.method_34266();
                // Collects the menu-wide slot numbers that the clicks and Sim use; the container
                // index only decides eligibility, so hotbar 0-8 and locked slots stay put.
                if (s.field_7871 instanceof class_1661
                        && ci >= 9 && ci <= 35 && !SlotLock.isLocked(ci)) {
                    slots.add(s.field_7874);
                }
            }
        } else {
            // Behälter: nur echte Kisten (Titel ohne „tresor“) - nie Server-Menüs.
            if (kind != ScreenKind.STORAGE
                    || cs.method_25440().getString().toLowerCase(Locale.ROOT).contains("tresor")) {
                notice(I18n.t("Sortieren geht nur in echten Kisten, nicht in Server-Menüs"));
                // Returning true consumes the key even though nothing is sorted.
                return true;
            }
            class_1263 container = hovered.field_7871;
            for (class_1735 s : menu.field_7761) if (s.field_7871 == container) slots.add(s.field_7874);
        }
        // With fewer than two slots there is nothing to reorder, but the key is still consumed.
        if (slots.size() < 2) return true;
        pendingSlots = slots;
        // The menu id lets tick abort if another screen replaces this one between rounds.
        pendingMenu = menu.field_7763;
        passes = 3;                                                    // 3 Runden = komplett
        delay = 0;
        run(mc, menu);
        return true;
    }

    // ---- Verarbeitung ----

    private static boolean bundle(class_1799 st) {
        return st.method_57826(class_9334.field_49650);
    }

        private static List<Integer> pendingSlots;
        private static int pendingMenu = -1;
    private static int passes;
    private static int delay;

    /** Feuert alle geplanten Klicks einer Runde auf einmal; nach 8 Ticks folgt
     *  die nächste Runde (insgesamt bis zu 3). */
    private static void run(class_310 mc, class_1703 menu) {
        List<Integer> clicks = plan(menu, pendingSlots);
        if (clicks.isEmpty()) {                            // fertig / schon sortiert
            // An empty plan on the first round counts as "already sorted"; this includes a plan
            // dropped because something would remain on the cursor.
            if (passes == 3) notice(I18n.t("Schon sortiert"));
            pendingSlots = null;
            return;
        }
        for (int idx : clicks) mc.field_1761.method_2906(
                menu.field_7763, idx, 0, class_1713.field_7790, mc.field_1724);
        if (passes == 3) mc.method_1483().method_4873(class_1109.method_4757(
                class_3417.field_15015.comp_349(), 1.6f, 0.4f));
        passes--;
        delay = 8;                                         // nächste Runde nach ~0,4s
        // The last round's clicks are already sent; clearing here stops tick from planning another
        // round.
        if (passes <= 0) pendingSlots = null;              // die letzte darf durchsacken
    }

    private static void tick(class_310 mc) {
        if (pendingSlots == null) return;
        if (mc.field_1724 == null || mc.field_1761 == null
                || !(mc.field_1755 instanceof class_465<?> cs)
                || cs.method_17577().field_7763 != pendingMenu) {
            pendingSlots = null;
            return;
        }
        // delay is 8, so the next round runs on the eighth tick, about 0.4 s at 20 ticks per
        // second.
        if (--delay > 0) return;                           // Pause zwischen den Runden
        class_1703 menu = cs.method_17577();
        // A stack on the cursor would break the simulated start state, so the sort stops.
        if (!menu.method_34255().method_7960()) { pendingSlots = null; return; }
        run(mc, menu);
    }

    /** Simuliert Linksklicks (PICKUP) auf die Slots samt Cursor und sammelt die Klickfolge. */
    private static final class Sim {
        final List<class_1799> s = new ArrayList<>();
        final List<Integer> idx;
        final List<Integer> out = new ArrayList<>();
        class_1799 cursor = class_1799.field_8037;

        Sim(class_1703 menu, List<Integer> idx) {
            this.idx = idx;
            for (int i : idx) s.add(menu.field_7761.get(i).method_7677().method_7972());
        }

        /**
         * Models one left click; out records the menu slot number so the clicks can be replayed in
         * order.
         */
        void click(int i) {
            out.add(idx.get(i));
            class_1799 slot = s.get(i);
            if (cursor.method_7960()) { cursor = slot; s.set(i, class_1799.field_8037); }
            else if (slot.method_7960()) { s.set(i, cursor); cursor = class_1799.field_8037; }
            else if (class_1799.method_31577(slot, cursor)) {
                // Moves as many as fit; e.g. slot 50 of 64 and cursor 20 gives move 14, leaving 6
                // on the cursor.
                int move = Math.min(cursor.method_7947(), slot.method_7914() - slot.method_7947());
                slot.method_7933(move);
                cursor.method_7934(move);
                if (cursor.method_7960()) cursor = class_1799.field_8037;
            } else { s.set(i, cursor); cursor = slot; }        // tauschen
        }
    }

    private static List<Integer> plan(class_1703 menu, List<Integer> slots) {
        Sim sim = new Sim(menu, slots);
        int n = sim.s.size();

        // Gleiche Stacks zusammenschieben (Bundles und volle Stacks ausgenommen).
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                class_1799 a = sim.s.get(i), b = sim.s.get(j);
                // Break instead of continue: once a is empty, a bundle or full, no later stack can
                // merge into it.
                if (a.method_7960() || bundle(a) || a.method_7947() >= a.method_7914()) break;
                if (b.method_7960() || !class_1799.method_31577(a, b)) continue;
                sim.click(j); sim.click(i);
                if (!sim.cursor.method_7960()) sim.click(j);       // Überschuss zurück
            }
        }

        // Zielreihenfolge bestimmen
        List<class_1799> stacks = new ArrayList<>();
        for (class_1799 st : sim.s) if (!st.method_7960()) stacks.add(st);
        Map<String, Integer> totals = new HashMap<>();
        for (class_1799 st : stacks) totals.merge(groupKey(st), st.method_7947(), Integer::sum);
        Comparator<class_1799> byName = Comparator
                .comparing((class_1799 st) -> st.method_7964().getString().toLowerCase(Locale.ROOT))
                .thenComparing(InvSorter::groupKey);
        // Typ-Gruppen zusammen - nach Menge ODER Name, innerhalb größte Stacks zuerst
        Comparator<class_1799> cmp = DropHiderConfig.sortMode == 1
                ? Comparator.<class_1799>comparingInt(
                        st -> -totals.getOrDefault(groupKey(st), 0)).thenComparing(byName)
                : byName;
        // Ties go to the larger stack first.
        stacks.sort(cmp.thenComparing((class_1799 st) -> -st.method_7947()));

        List<String> target = new ArrayList<>();
        for (class_1799 st : stacks) target.add(groupKey(st));

        // Gruppen der Reihe nach an ihre Zielposition holen
        for (int i = 0; i < target.size(); i++) {
            class_1799 cur = sim.s.get(i);
            String want = target.get(i);
            // Already the wanted group here; the slot stays untouched.
            if (!cur.method_7960() && groupKey(cur).equals(want)) continue;
            int j = -1;
            for (int k = i + 1; k < n; k++) {
                class_1799 cand = sim.s.get(k);
                if (!cand.method_7960() && groupKey(cand).equals(want)) { j = k; break; }
            }
            if (j < 0) continue;
            class_1799 cand = sim.s.get(j);
            if (cur.method_7960()) { sim.click(j); sim.click(i); continue; }
            // Each of the six clicks below only picks up or lays into an empty slot, so a bundle
            // never meets an occupied slot.
            if (bundle(cur) || bundle(cand)) {
                // Bundle beteiligt: über einen freien Slot umräumen statt direkt zu tauschen.
                int empty = -1;
                // Searches from the end and above i so the sorted prefix and the candidate slot
                // stay untouched.
                for (int k = n - 1; k > i; k--)
                    if (k != j && sim.s.get(k).method_7960()) { empty = k; break; }
                // Without a free slot this position simply stays out of order.
                if (empty < 0) continue;
                sim.click(i); sim.click(empty); sim.click(j); // cur→Leer, cand aufnehmen
                sim.click(i); sim.click(empty); sim.click(j); // cand→Ziel, cur→Kandidatenplatz
            } else {
                sim.click(j); sim.click(i);                 // cand ins Ziel
                if (!sim.cursor.method_7960()) sim.click(j);    // Rest zurück an den Kandidatenplatz
            }
        }

        // Bleibt am Ende etwas am Cursor, lieber gar nicht klicken
        return sim.cursor.method_7960() ? sim.out : List.of();
    }

    private static String groupKey(class_1799 s) {
        // Stacks share a group only when both item id and component hash match.
        return class_7923.field_41178.method_10221(s.method_7909()) + "|" + s.method_57380().hashCode();
    }

    private static void notice(String text) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(text)
                .method_27692(class_124.field_1080), true);
    }
}
