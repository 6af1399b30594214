package de.fenrilio.drophider.ahprice;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.perf.Perf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_471;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Records the player's path through the auction house (anvil searches, hopper
 * sorting, list clicks) and, once an opened listing's screen is closed,
 * replays that path via /ah.
 */
public final class AhReturn {
    private AhReturn() {
    }

    /**
     * Steps are kept in the order the player made them; start copies them into plan and replays
     * that copy.
     */
    private sealed interface Step permits Click, Search, Sort {
    }

    private record Click(int slot, int button, class_1713 type) implements Step {
    }

    private record Search(String text) implements Step {
    }

    /**
     * label stays null until track sees the list react to the hopper click; start drops Sorts
     * whose label is still null.
     */
    private static final class Sort implements Step {
        String label; // hopper lore target, resolved later
    }

    /**
     * LOADING is an auction-titled container whose own slots are all still empty; it never becomes
     * prev.
     */
    private enum Kind { NONE, LIST, AH_OTHER, ANVIL, OTHER, LOADING }

    /**
     * The Click path trims this to 80 entries, dropping the oldest first.
     */
    private static final List<Step> steps = new ArrayList<>();
    /**
     * Last non-LOADING kind seen; recording reacts only when this changes.
     */
    private static Kind prev = Kind.NONE;
    private static boolean lastClickAuction;
    private static boolean bidOpen;
    private static boolean anvilSearched;

    // menu and state id at the time of the manual sort click
    private static class_1703 sortMenu;
    /**
     * Compared in track: the sort label is read only once the menu or its state id differs from
     * this.
     */
    private static int sortState;

    private static boolean replaying;
    private static List<Step> plan;
    private static int idx;
    /**
     * 0 waits for the list after /ah, 1 picks the next step, 2 checks the last click's effect, 3
     * runs an anvil search.
     */
    private static int stage;
    private static int wait;
    private static int stateBefore;
    private static int sortClicks;
    private static int searchTries;
    private static class_437 screenBefore;
    /**
     * Wall-clock limit; when passed, the replay ends whatever the stage.
     */
    private static long deadline;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("AhReturn", AhReturn::tick));
    }

    private static boolean ahTitle(class_437 s) {
        return s.method_25440().getString().toLowerCase(Locale.ROOT).contains("auktionshaus");
    }

    /**
     * True for slots not backed by class_1661.
     */
    private static boolean own(class_1735 slot) {
        return !(slot.field_7871 instanceof class_1661);
    }

    /**
     * First own slot holding the hopper item, or null, which makes kind() return AH_OTHER.
     */
    private static class_1735 hopper(class_1703 menu) {
        for (class_1735 s : menu.field_7761) {
            if (own(s) && s.method_7677().method_31574(class_1802.field_8239)) {
                return s;
            }
        }
        return null;
    }

    private static Kind kind(class_437 s) {
        if (s == null) return Kind.NONE;
        if (s instanceof class_471) return Kind.ANVIL;
        if (s instanceof class_465<?> cs && ahTitle(s)) {
            // a half-loaded list screen (only player-inventory slots so far) must
            // not read as a position
            boolean any = false;
            for (class_1735 slot : cs.method_17577().field_7761) {
                if (own(slot) && !slot.method_7677().method_7960()) {
                    any = true;
                    break;
                }
            }
            if (!any) return Kind.LOADING;
            return hopper(cs.method_17577()) != null ? Kind.LIST : Kind.AH_OTHER;
        }
        return Kind.OTHER;
    }

    private static List<String> lore(class_1799 st) {
        class_9290 l = st.method_58694(class_9334.field_49632);
        if (l == null) return List.of();
        List<String> out = new ArrayList<>();
        // Strips §-codes so keyword and » checks see plain text.
        for (class_2561 c : l.comp_2400()) out.add(c.getString().replaceAll("§.", "").trim());
        return out;
    }

    /** A real auction listing vs a tab/control icon. */
    private static boolean auctionItem(class_1799 st) {
        // The hopper is the sort control, never a listing.
        if (st.method_7960() || st.method_31574(class_1802.field_8239)) return false;
        for (String l : lore(st)) {
            String t = l.toLowerCase(Locale.ROOT);
            if (t.contains("sofortkauf") || t.contains("verkäufer")
                    || t.contains("höchstgebot") || t.contains("gebot")) return true;
        }
        return false;
    }

    /** Active (»-marked) hopper lore entry. */
    private static String sortLabel(class_1703 menu) {
        class_1735 h = hopper(menu);
        if (h == null) return null;
        for (String l : lore(h.method_7677())) {
            // "»Price" gives "Price".
            if (l.startsWith("»")) return l.substring(1).trim();
        }
        return null;
    }

    /** Records a player click in the auction house. */
    public static void onClick(int containerId, int slotId, int button, class_1713 type) {
        if (replaying || !DropHiderConfig.ahReturn) return;
        class_310 mc = class_310.method_1551();
        class_437 s = mc.field_1755;
        // Slot 2 is the anvil result; clicking it submits the search, and only then is it
        // recorded.
        if (s instanceof class_471 anvil && prev == Kind.ANVIL && slotId == 2) {
            // the last text box's value wins; blank searches are not recorded
            String text = "";
            var ws = anvil.method_25396();
            for (class_364 w : ws) {
                if (w instanceof class_342 box) text = box.method_1882();
            }
            if (!text.isBlank()) {
                steps.add(new Search(text.trim()));
                anvilSearched = true;
            }
            return;
        }
        if (prev != Kind.LIST || !(s instanceof class_465<?> cs)) return;
        // Negative ids and ids beyond this menu are ignored.
        if (slotId < 0 || slotId >= cs.method_17577().field_7761.size()) return;
        class_1735 slot = cs.method_17577().field_7761.get(slotId);
        if (!own(slot)) return;
        class_1799 st = slot.method_7677();
        lastClickAuction = auctionItem(st);
        if (st.method_31574(class_1802.field_8239)) {
            // only the user's own manual hopper clicks land here,
            // replay clicks are skipped (replaying flag)
            if (!steps.isEmpty() && steps.get(steps.size() - 1) instanceof Sort old) {
                steps.remove(old);
            }
            steps.add(new Sort());
            sortMenu = cs.method_17577();
            sortState = sortMenu.method_37421();
            return;
        }
        if (st.method_7960()) return;
        // field_7794 is stored as field_7790, so replay never sends field_7794.
        steps.add(new Click(slotId, button,
                type == class_1713.field_7794 ? class_1713.field_7790 : type));
        if (steps.size() > 80) steps.remove(0);
    }

    // ---- tracking ----

    private static void track(class_310 mc) {
        Kind k = kind(mc.field_1755);
        // prev is left alone, so a loading flicker is not a transition.
        if (k == Kind.LOADING) return; // never key off a half-loaded screen
        // resolve the sort's target label once the list has reacted to the hopper click
        if (k == Kind.LIST && !steps.isEmpty()
                && steps.get(steps.size() - 1) instanceof Sort so && so.label == null
                && mc.field_1755 instanceof class_465<?> cs
                && (cs.method_17577() != sortMenu || cs.method_17577().method_37421() != sortState)) {
            so.label = sortLabel(cs.method_17577());
        }
        // The switch below runs once per kind change.
        if (k == prev) return;
        Kind from = prev;
        prev = k;
        switch (k) {
            case NONE -> {
                // Replay starts only when a listing opened from the list closes to no screen.
                if (from == Kind.AH_OTHER && bidOpen && DropHiderConfig.ahReturn
                        && DropHiderConfig.modEnabled) {
                    start(mc); // trigger = the auction screen closing
                }
                bidOpen = false;
            }
            case LIST -> {
                // Coming into the list from outside the auction house starts a new path.
                if (from == Kind.NONE || from == Kind.OTHER) steps.clear();
                // The anvil closed without a submitted search, so the click that opened it is
                // dropped.
                if (from == Kind.ANVIL && !anvilSearched) popLastClick();
                bidOpen = false;
            }
            case AH_OTHER -> {
                if (from == Kind.LIST && lastClickAuction) {
                    popLastClick(); // the click that opened the listing is not replayed
                    bidOpen = true;
                }
            }
            case ANVIL -> anvilSearched = false;
            default -> bidOpen = false;
        }
        // lastClickAuction applies only to the next transition.
        lastClickAuction = false;
    }

    private static void popLastClick() {
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i) instanceof Click) {
                steps.remove(i);
                return;
            }
        }
    }

    // ---- replay ----

    private static void start(class_310 mc) {
        if (mc.method_1562() == null || mc.field_1724 == null) return;
        plan = new ArrayList<>(steps);
        plan.removeIf(s -> s instanceof Sort so && so.label == null); // unresolved
        replaying = true;
        idx = 0;
        sortClicks = 0;
        stage = 0;
        wait = 0;
        // 4 steps give 8000 + 4 * 1500 = 14000 ms.
        deadline = System.currentTimeMillis() + 8000 + plan.size() * 1500L;
        mc.method_1562().method_45730("ah");
    }

    private static void stop() {
        replaying = false;
        plan = null;
        prev = kind(class_310.method_1551().field_1755);
        // track never keeps LOADING in prev, so a loading page resumes tracking as LIST without
        // clearing steps.
        if (prev == Kind.LOADING) prev = Kind.LIST;
    }

    private static void tick(class_310 mc) {
        if (!replaying) {
            track(mc);
            return;
        }
        if (System.currentTimeMillis() > deadline || mc.field_1724 == null
                || mc.field_1761 == null) {
            stop();
            return;
        }
        class_437 s = mc.field_1755;
        Kind k = kind(s);
        if (stage == 0) {
            // wait for the list screen AFTER /ah, then a few ticks of settle
            if (k != Kind.LIST) return;
            // Returns while wait is 0 to 3, so stage 1 starts on the fifth LIST tick.
            if (wait++ < 3) return;
            stage = 1;
            wait = 0;
            return;
        }
        // In stages 1 to 3, a non-auction screen is tolerated for about 40 ticks, then the replay
        // ends.
        if (k == Kind.NONE || k == Kind.OTHER) {
            if (wait++ > 40) stop(); // stray screen -> bail
            return;
        }

        if (stage == 2) { // verify reaction to the last click
            // A click counts as answered if the screen object changed or the menu's state id
            // moved.
            boolean changed = s != screenBefore
                    || (s instanceof class_465<?> cs
                        && cs.method_17577().method_37421() != stateBefore);
            // no reaction after ~2 s: move on anyway
            if (k == Kind.LOADING) return;
            if (!changed && wait++ < 40) return;
            // give the changed screen a few ticks to settle
            if (changed && wait++ < 3) return;
            wait = 0;
            stage = 1;
            // a sort step only advances once the hopper shows its label
            if (!(plan.get(idx) instanceof Sort) || sortDone(s)) {
                idx++;
                sortClicks = 0;
            }
            return;
        }
        if (stage == 3) { // anvil search, then type+verify
            if (!(s instanceof class_471 anvil)) {
                if (wait++ > 40) stop();
                return;
            }
            String q = ((Search) plan.get(idx)).text();
            // The text is typed once, on the fifth anvil tick.
            if (wait++ == 4) { // let the anvil screen settle
                AhSearch.type(anvil, (class_1706) anvil.method_17577(), q, mc);
                searchTries = 0;
                return;
            }
            if (wait < 6) return;
            class_1799 res = ((class_1706) anvil.method_17577()).method_7611(2).method_7677();
            boolean ok = !res.method_7960()
                    && res.method_7964().getString().toLowerCase(Locale.ROOT)
                        .contains(q.toLowerCase(Locale.ROOT));
            if (!ok && searchTries++ < 12) return; // wait for the result slot to show the query
            // This moves to stage 2; idx advances there once the screen reacts.
            click(mc, (class_465<?>) s, 2, 0, class_1713.field_7790);
            return;
        }

        if (k == Kind.LOADING) return; // page still filling: never pick/click its slots
        if (idx >= plan.size()) {
            stop();
            return;
        }
        Step step = plan.get(idx);
        if (step instanceof Search) {
            stage = 3;
            wait = 0;
            return;
        }
        // The anvil is excluded because stage 3 handles it.
        if (!(s instanceof class_465<?> cs) || s instanceof class_471) {
            return; // wrong screen for this step; the deadline ends the replay
        }
        if (step instanceof Sort so) {
            // click the hopper until it shows the recorded sort, with a click limit
            if (!sortDone(s) && sortClicks <= 10) {
                class_1735 h = hopper(cs.method_17577());
                if (h == null) {
                    idx++;
                    return;
                }
                sortClicks++;
                click(mc, cs, h.field_7874, 0, class_1713.field_7790);
                return;
            }
            idx++;
            sortClicks = 0;
            return;
        }
        Click c = (Click) step;
        if (c.slot() >= cs.method_17577().field_7761.size()) {
            idx++; // slot not in this menu -> skip
            return;
        }
        click(mc, cs, c.slot(), c.button(), c.type());
    }

    /** Is the hopper already showing the sort this step needs? */
    private static boolean sortDone(class_437 s) {
        if (!(plan.get(idx) instanceof Sort so)
                || !(s instanceof class_465<?> cs)) return true;
        String now = sortLabel(cs.method_17577());
        // No »-marked entry counts as done, so an unmarked hopper cannot loop.
        return now == null || now.equalsIgnoreCase(so.label);
    }

    private static void click(class_310 mc, class_465<?> cs,
                              int slot, int button, class_1713 type) {
        // Snapshot that stage 2 compares against.
        AhReturn.screenBefore = cs;
        AhReturn.stateBefore = cs.method_17577().method_37421();
        stage = 2;
        wait = 0;
        int id = cs.method_17577().field_7763;
        mc.field_1761.method_2906(id, slot, button, type, mc.field_1724);
    }
}
