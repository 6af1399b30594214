package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.MarketPrices;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_465;
import net.minecraft.class_471;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quick-sell on the OPSUCHT market: puts every sellable item kind from the inventory up as a market
 * sell offer via <code>/markt search &lt;item&gt;</code> → item → "Verkaufsangebot erstellen" → amount →
 * price → confirm. Decimal prices are rounded up and entered on an anvil or sign, otherwise the item
 * is skipped. Items left over after an offer get another round.
 */
public final class MarketSellFlow {
    private MarketSellFlow() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");

    private static boolean active;
    private static final Deque<String> queue = new ArrayDeque<>();
    private static String mat;       // material of the item currently being processed
    private static int stage;        // -1 leftover check, 0 search → 1 offer created → 2 amount → 3 price → 4 confirmed
    private static int wait, idle, confirms, sold, startCid;
    private static int pages;        // next-page clicks in the search results
    private static int itemClicks;   // item clicks that did not lead to "Verkaufsangebot erstellen"
    private static boolean triedName;
    private static final int CLICK_GAP = 6;
    private static final int STEP_TIMEOUT = 120;   // ~6 s without a new menu → abort
    private static final int START_GAP = 12;      // extra (0.6 s) before /markt search
    private static final java.util.regex.Pattern AMOUNT = java.util.regex.Pattern.compile("^([\\d.]+)\\s*x\\b",
            java.util.regex.Pattern.CASE_INSENSITIVE);
    private static final java.util.Map<String, Integer> rounds = new java.util.HashMap<>();
    private static net.minecraft.class_304 key;
    private static String signPrice;   // whole price still to be entered on the anvil or sign
    private static boolean signUsed;   // price input already used for the current material
    private static int anvilTicks;
    private static String checkMat;    // material waiting for the leftover check

    public static boolean active() { return active; }

    public static void register(net.minecraft.class_304 binding) {
        key = binding;
        ClientTickEvents.END_CLIENT_TICK.register(de.fenrilio.drophider.perf.Perf.tick("MarketSell", mc -> {
            // drain all queued hotkey presses; while running a press aborts
            while (key != null && key.method_1436()) {
                if (active) stop(I18n.t("Schnellverkauf abgebrochen."));
                else if (mc.field_1755 == null) start(mc);
                // hotkey while a screen is open: the press is only drained
            }
            if (active) tick(mc);
        }));
        // the server rejecting a decimal price in chat → skip the current item
        ClientReceiveMessageEvents.GAME.register((msg, overlay) -> {
            // Action-bar messages are ignored, and so is chat while no material is in progress.
            if (!active || overlay || mat == null) return;
            String t = msg.getString().toLowerCase(java.util.Locale.ROOT);
            // The price is unknown here, so the message leaves it out.
            if (t.contains("not valid decimal")) skipDecimal(class_310.method_1551(), null);
        });
    }

    /** colored chat message with the mod's prefix. */
    private static void say(String text, int color) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(
                class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                        .method_10852(class_2561.method_43470(text).method_54663(color)), false);
    }

    /** sellable stack: plain, not drop-blocked, allowed by the sell list and has a market price. */
    private static boolean sellable(class_1661 inv, class_1799 stack, int index) {
        if (stack.method_7960() || !de.fenrilio.drophider.ahprice.AhPrices.isPlain(stack)) return false;
        if (de.fenrilio.drophider.breakguard.BreakGuard.dropBlocked(stack)) return false;
        if (!SellList.allowed(MarketMenu.id(stack))) return false;
        // Items without a known market price are never offered.
        return MarketPrices.market(MarketMenu.material(stack)) != null;
    }

    private static void start(class_310 mc) {
        if (mc.field_1724 == null || mc.method_1562() == null || !DropHiderConfig.modEnabled) return;
        class_1661 inv = mc.field_1724.method_31548();
        java.util.Set<String> mats = new java.util.LinkedHashSet<>();
        // One excluded or marked stack blocks the whole material, since searches and offers go by
        // material.
        java.util.Set<String> blocked = new java.util.HashSet<>(); // material also present EXCLUDED → skip whole item kind
        // Slots 0–35 are the main inventory and hotbar; other slots are not sold.
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            String m = MarketMenu.material(st);
            if (de.fenrilio.drophider.guard.DropLock.slotMarked(i)) { blocked.add(m); continue; } // user: spare this slot
            if (sellable(inv, st, i)) mats.add(m); else blocked.add(m);
        }
        // Removing after the loop also drops materials that were added before a blocked stack
        // turned up.
        mats.removeAll(blocked);
        if (mats.isEmpty()) {
            say(SellList.whiteMode() && SellList.items().isEmpty()
                    ? I18n.t("Nichts zum Verkaufen – Whitelist ist leer (Handel → Schnellverkauf).")
                    : I18n.t("Nichts zum Verkaufen – keine markt-fähigen Items im Inventar."), 0xFF8E9099);
            return;
        }
        queue.clear();
        queue.addAll(mats);
        rounds.clear();
        mat = null;
        sold = 0;
        active = true;
        say(I18n.t("Schnellverkauf: ") + mats.size() + I18n.t(" Item-Arten werden als Verkaufsangebot eingestellt … (Taste nochmal = Abbruch)"),
                0xFFFFFFFF);
        next(mc);
    }

    /** sellable leftover of that material still in the inventory? */
    private static boolean leftover(class_310 mc, String m) {
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960() || !MarketMenu.material(stack).equals(m)) continue;
            if (sellable(inv, stack, i) && !de.fenrilio.drophider.guard.DropLock.slotMarked(i)) return true;
        }
        return false;
    }

    /** after a confirmed offer: wait, then check for leftovers (stage -1); otherwise go straight to the next material. */
    private static void next(class_310 mc) {
        // Only a confirmed offer (stage 4) gets the leftover check; skipped or aborted materials
        // go straight on.
        if (mat != null && stage >= 4) {
            checkMat = mat;
            stage = -1;
            // 20 ticks is about 1 s.
            wait = 20;   // let the server sync the inventory
            idle = 0;
            return;
        }
        advance(mc);
    }

    private static void advance(class_310 mc) {
        mat = queue.poll();
        if (mat == null) {
            // An empty queue ends the run with the success summary.
            stop(null);
            return;
        }
        stage = 0;
        idle = 0;
        signPrice = null;
        signUsed = false;
        anvilTicks = 0;
        confirms = 0;
        pages = 0;
        itemClicks = 0;
        triedName = false;
        wait = START_GAP;
        startCid = mc.field_1724.field_7512.field_7763;
        // close any open screen, then search
        if (mc.field_1755 != null) mc.field_1724.method_7346();
        mc.method_1562().method_45730("markt search " + mat);
    }

    /** price has decimals → skip the current material and move on to the next one. */
    private static void skipDecimal(class_310 mc, String price) {
        LOGGER.info("Schnellverkauf {}: Kommapreis {} → übersprungen", mat, price);
        say(mat + I18n.t(" übersprungen – Preis mit Komma")
                + (price != null ? " (" + price + ")" : "")
                + I18n.t(", OPSUCHT nimmt nur ganze Zahlen."), 0xFFE0B05A);
        // mat is cleared so the advance below polls a fresh material.
        mat = null;
        stage = 0;
        if (mc.field_1724 != null && mc.field_1755 != null) mc.field_1724.method_7346();
        advance(mc);
    }

    /** first number with one or two decimal places after '.' or ','. */
    private static final java.util.regex.Pattern DECIMAL =
            java.util.regex.Pattern.compile("(\\d[\\d.]*)[.,](\\d{1,2})(?!\\d)");

    /** whole price rounded up from a decimal amount; 0 if the line has none. */
    private static long ceilPrice(String line) {
        java.util.regex.Matcher m = DECIMAL.matcher(line);
        if (!m.find()) return 0L;
        long whole = Long.parseLong(m.group(1).replace(".", ""));
        // Any nonzero fraction rounds up: "$ 70,30" gives whole 70 and fraction 30, so 71;
        // "1.234,50" drops the dots and gives 1235; "70,00" stays 70.
        return Integer.parseInt(m.group(2)) > 0 ? whole + 1 : whole; // anything past 0,00 rounds up
    }

    /** decimal price line of a menu lore ("$ 70,30 ..."), plain name as a further attempt. */
    private static String decimalPrice(class_1799 it) {
        java.util.List<String> lines = new ArrayList<>(MarketMenu.lore(it));
        lines.add(MarketMenu.plain(it));
        for (String line : lines) {
            String low = line.toLowerCase(java.util.Locale.ROOT);
            // Only lines mentioning "$", "preis" or "angebot" count; the name is checked last.
            if (!low.contains("$") && !low.contains("preis") && !low.contains("angebot")) continue;
            if (DECIMAL.matcher(line).find()) return line.trim();
        }
        return null;
    }

    private static void stop(String why) {
        class_310 mc = class_310.method_1551();
        boolean was = active;
        active = false;
        queue.clear();
        mat = null;
        // Repeated calls are harmless: state is cleared each time, but the message and the screen
        // close only happen if the flow was running.
        if (!was) return;
        if (why != null) say(why, 0xFFE05A5A);
        else say(I18n.t("Schnellverkauf fertig: ") + sold + I18n.t(" Verkaufsangebote eingestellt."), 0xFF55D46A);
        if (mc.field_1724 != null && mc.field_1755 != null) mc.field_1724.method_7346();
    }

    /** dump screen title + every menu slot into the log on an abort. */
    private static void dump(class_310 mc) {
        // Any exception is swallowed so logging can never break an abort.
        try {
            StringBuilder sb = new StringBuilder("Schnellverkauf-Abbruch bei ").append(mat)
                    .append(" Stufe ").append(stage).append(" Seiten ").append(pages)
                    .append(" | Titel: ").append(mc.field_1755 == null ? "-" : mc.field_1755.method_25440().getString())
                    .append(" | Slots: ");
            for (class_1735 sl : mc.field_1724.field_7512.field_7761) {
                if (!(sl.method_7681()) || sl.field_7871 instanceof class_1661) continue;
                sb.append('[').append(sl.field_7874).append(' ').append(MarketMenu.material(sl.method_7677()))
                        .append(' ').append(MarketMenu.plain(sl.method_7677()));
                java.util.List<String> lore = MarketMenu.lore(sl.method_7677());
                // Only the first two lore lines are logged.
                if (!lore.isEmpty()) sb.append(" / ").append(String.join(" | ", lore.subList(0, Math.min(2, lore.size()))));
                sb.append("] ");
            }
            LOGGER.info(sb.toString());
        } catch (Exception ignored) {
        }
    }

    // ---- market menu routines ------------------------------------------

    private static String name(class_1799 s) { return MarketMenu.plain(s).toLowerCase(java.util.Locale.ROOT); }

    private static boolean loreHas(class_1799 s, String part) {
        for (String l : MarketMenu.lore(s)) if (l.toLowerCase(java.util.Locale.ROOT).contains(part)) return true;
        return false;
    }

    private static class_1735 find(class_1703 menu, java.util.function.Predicate<class_1799> p) {
        for (class_1735 s : menu.field_7761) {
            if (s.field_7871 instanceof class_1661 || !s.method_7681()) continue;
            if (p.test(s.method_7677())) return s;
        }
        return null;
    }

    private static void click(class_310 mc, class_1735 s) {
        mc.field_1761.method_2906(mc.field_1724.field_7512.field_7763, s.field_7874, 0,
                class_1713.field_7790, mc.field_1724);
        wait = CLICK_GAP;
        idle = 0;
    }

    private static void tick(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1761 == null) { stop(I18n.t("Schnellverkauf abgebrochen.")); return; }
        // Wait ticks return before idle is raised, so waiting never counts toward STEP_TIMEOUT.
        if (wait > 0) { wait--; return; }

        if (stage == -1) {   // inventory check round: sellable leftovers of this material still present?
            // cap per item: otherwise leftovers could loop rounds forever
            if (checkMat != null && leftover(mc, checkMat) && rounds.merge(checkMat, 1, Integer::sum) < 12)
                queue.addFirst(checkMat);
            checkMat = null;
            mat = null;
            if (mc.field_1755 != null) mc.field_1724.method_7346();
            advance(mc);
            return;
        }

        // 120 ticks without progress is about 6 s.
        if (++idle > STEP_TIMEOUT) { dump(mc); stop(I18n.t("Schnellverkauf abgebrochen – Markt-Menü kam nicht wie erwartet (") + mat + ")."); return; }

        // anvil price input: type signPrice as the item name, take the result once it shows the price
        if (mc.field_1755 instanceof class_471 screen && signPrice != null) {
            class_1706 anvil = (class_1706) (Object) screen.method_17577();
            // idle is reset on every anvil tick, so only the 60-tick limit below ends this step,
            // not STEP_TIMEOUT.
            idle = 0;
            // give the screen a few ticks before the first attempt
            if (++anvilTicks < 5) return;
            // the result slot carries the typed name once the server accepted it
            class_1799 res = anvil.method_7611(2).method_7677();
            boolean ok = !res.method_7960() && res.method_7964().getString().contains(signPrice);
            if (!ok) {
                // Typing is retried at tick 5 and then every 10 ticks until the result shows the
                // price.
                if (anvilTicks == 5 || anvilTicks % 10 == 0) {
                    // prefer the screen's text field; without one rename directly
                    boolean viaBox = false;
                    for (class_364 widget : screen.method_25396())
                        if (widget instanceof class_342 box) { box.method_1852(signPrice); viaBox = true; }
                    if (!viaBox) {
                        anvil.method_7625(signPrice);                              // local item name
                        mc.method_1562().method_52787(new net.minecraft.class_2855(signPrice)); // rename packet to the server
                    }
                }
                // About 3 s after opening (60 ticks at 20 per second) the item is skipped.
                if (anvilTicks > 60) { dump(mc); skipDecimal(mc, signPrice); } // price never accepted → skip the item
                return;
            }
            LOGGER.info("Schnellverkauf {}: Preis gesetzt {} pro Item", mat, signPrice);
            signPrice = null;
            anvilTicks = 0;
            // click the result slot
            mc.field_1761.method_2906(anvil.field_7763, 2, 0, class_1713.field_7790, mc.field_1724);
            wait = CLICK_GAP;
            return;
        }

        // sign editor price input: write the price into the first empty line, closing sends it
        if (mc.field_1755 instanceof net.minecraft.class_7743 signScreen) {
            // A sign screen not opened here does not reset idle, so it ends in the step timeout.
            if (signPrice == null) return;   // sign not opened by us
            String[] msg = ((de.fenrilio.drophider.mixin.SignEditAccess) signScreen).multimod$messages();
            int line = 0;
            // With no blank line the price overwrites line 0.
            for (int i = 0; i < msg.length; i++) if (msg[i] == null || msg[i].isBlank()) { line = i; break; }
            msg[line] = signPrice;
            LOGGER.info("Schnellverkauf {}: Schild Zeile {} = {}", mat, line + 1, signPrice);
            signPrice = null;
            mc.method_1507(null);    // closing the editor sends the sign update
            wait = CLICK_GAP;
            idle = 0;
            return;
        }

        class_1703 menu = mc.field_1724.field_7512;
        // A container id of 0 never counts as an open market menu, even when a container screen is
        // shown.
        boolean open = mc.field_1755 instanceof class_465 && menu.field_7763 != 0;

        if (!open) {
            // menu closed after a confirm → the offer counts as created
            if (stage >= 4 && confirms > 0) { sold++; next(mc); }
            return;
        }

        // confirm button, only after the price step
        class_1735 confirm = find(menu, s -> loreHas(s, "bestätigen") || loreHas(s, "bestaetigen"));
        // stage >= 3 keeps a confirm button in earlier menus from being pressed; more than 4
        // confirm clicks abort.
        if (confirm != null && stage >= 3) {
            if (confirms >= 4) { stop(I18n.t("Schnellverkauf abgebrochen – Bestätigung hängt (") + mat + ")."); return; }
            stage = 4;
            confirms++;
            click(mc, confirm);
            return;
        }
        // confirm button gone after confirming → offer was created: next item
        if (stage == 4 && confirm == null) { sold++; next(mc); return; }

        // price button: "bestes angebot", or "bestes angebot -…" when undercutting is enabled
        class_1735 price = find(menu, s -> {
            String n1 = name(s);
            return DropHiderConfig.marketSellUndercut ? n1.startsWith("bestes angebot -") : n1.equals("bestes angebot");
        });
        // price with decimals: use a plain "bestes angebot" without decimals if there is one,
        // otherwise enter the rounded-up price via the sign button
        if (price != null && stage >= 2 && decimalPrice(price.method_7677()) != null) {
            // A plain "bestes angebot" without decimals replaces the decimal one and avoids the
            // sign input.
            class_1735 plain = find(menu, s -> name(s).equals("bestes angebot") && decimalPrice(s) == null);
            if (plain == null) {
                String dec = decimalPrice(price.method_7677());
                // ceilPrice yields 0 for "0,00", so the price is raised to 1.
                long whole = Math.max(1, ceilPrice(dec));   // at least 1
                class_1735 sign = find(menu, s -> MarketMenu.id(s).endsWith("_sign"));
                LOGGER.info("Schnellverkauf {}: Kommapreis {} → {} pro Item über Schild ({})", mat, dec, whole, sign != null);
                // Only one sign attempt per material; a second decimal price after that skips the
                // item.
                if (sign != null && !signUsed) {
                    signPrice = Long.toString(whole);
                    signUsed = true;
                    stage = 3;
                    click(mc, sign);    // opens the price input, which gets signPrice
                } else { dump(mc); skipDecimal(mc, dec); }
                return;
            }
            price = plain;
        }
        if (price != null && stage >= 2) { stage = 3; click(mc, price); return; }
        // amount: whole inventory if offered, otherwise the largest "xN"
        class_1735 all = null;
        long best = -1;
        for (class_1735 sl : menu.field_7761) {
            if (!(sl.method_7681()) || sl.field_7871 instanceof class_1661) continue;
            class_1799 it = sl.method_7677();
            boolean whole = loreHas(it, "ganzes inventar") || loreHas(it, "gesamtes inventar") || name(it).contains("ganzes inventar");
            java.util.regex.Matcher m = AMOUNT.matcher(MarketMenu.plain(it));
            boolean isItem = MarketMenu.material(it).equals(mat) && m.find();
            if (!whole && !isItem) continue;
            // The whole-inventory choice gets Long.MAX_VALUE so it always beats any "xN"; dots are
            // dropped, so "1.024x" counts as 1024.
            long n = whole ? Long.MAX_VALUE : Long.parseLong(m.group(1).replace(".", ""));
            if (n > best) { best = n; all = sl; }
        }
        // log the chosen amount on the amount step
        if (all != null && stage >= 1 && stage < 2)
            LOGGER.info("Schnellverkauf {}: Menge gewählt [{}] {}", mat, MarketMenu.plain(all.method_7677()), MarketMenu.lore(all.method_7677()));
        // Amounts are only taken after "Verkaufsangebot erstellen" was clicked (stage 1).
        if (all != null && stage >= 1) { stage = 2; click(mc, all); return; }
        // create sell offer (only shown in expert mode)
        class_1735 create = find(menu, s -> name(s).contains("verkaufsangebot erstellen"));
        // No stage check: whenever this button shows, the flow restarts at stage 1.
        if (create != null) { stage = 1; click(mc, create); return; }
        // search results: click the item, else page forward, finally search by display name
        if (stage == 0) {
            class_1735 item = find(menu, s -> MarketMenu.material(s).equals(mat) && !MarketMenu.filler(s));
            if (item != null) {
                // A fourth click on the item without the create option aborts.
                if (++itemClicks > 3) {   // item clicked but no "create sell offer" option appeared
                    dump(mc);
                    stop(I18n.t("Schnellverkauf abgebrochen – kein „Verkaufsangebot erstellen“. Bitte im /markt den Expertenmodus aktivieren (nötig für Angebote und Aufträge)."));
                    return;
                }
                click(mc, item);
                return;
            }
            // next-page button, recognised by its name; door items are excluded
            class_1735 next = find(menu, s -> {
                String n = name(s);
                // Items whose id ends with "_door" never count as the next-page button.
                return !MarketMenu.id(s).endsWith("_door")
                        && (n.contains("weiter") || n.contains("nächste") || n.equals("next") || n.contains("next page"));
            });
            // idle > 4 lets the results load before paging; at most 20 pages per search.
            if (next != null && pages < 20 && idle > 4) { pages++; click(mc, next); return; }
            // no next page and still nothing found after waiting: search once more by the display name
            if (next == null && !triedName && idle > 40) {
                triedName = true;
                String n = MarketMenu.names().get(mat);
                if (n != null && !n.isBlank()) {
                    pages = 0;
                    mc.field_1724.method_7346();
                    mc.method_1562().method_45730("markt search " + n);
                    wait = START_GAP; idle = 0;
                }
            }
        }
    }
}
