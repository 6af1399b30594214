/*
 * Gathers daily job quests, a trade item and a job item from server chest menus and draws them as
 * a scalable HUD card. Menus reach the scanners in two ways: menus the player opens are read every
 * 10 ticks, and tick sends one queued command at a time whose reply onOpenScreen captures into an
 * invisible menu that tick scans and then closes. Parsed results live in DATA and are only ever
 * overwritten, never removed. Per-day delivery counts in DELIVERED come from quest lore,
 * trade-menu limits or inventory drops, and are saved to a JSON file. render and draw rebuild the
 * line list from DATA on every call.
 */
package de.fenrilio.drophider.jobs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.hud.HudLook;
import de.fenrilio.drophider.opsucht.MarketSellFlow;
import de.fenrilio.drophider.perf.Perf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HUD-Karte mit den Job-Aufgaben: liest die Quests aus den Menüs von /farmer,
 * /hunter, /merchant und /jobitem (auch unsichtbar im Hintergrund geöffnet) und
 * zählt die Abgaben pro Tag mit.
 */
public final class JobQuests {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");

    /** Gelesene Quest: Job, Titel, Lore, Lesezeitpunkt, Ablauf (0 = keiner), Tag und ob Bonus-Quest. */
    record Entry(String job, String title, List<String> lore, long at, long until, LocalDate day, boolean bonus) {}

    /** Bekannte Quest-Titel (Teilstring, klein) → Job. */
    private static final String[][] KNOWN = {
            {"farmkorb des tages", "farmer"},
            {"crops des tages", "farmer"},
            {"mobdrops des tages", "jäger"},
            {"mobs der farmweltwoche", "jäger"},
    };

    /**
     * Job quests are keyed by the matched KNOWN substring, the trade item by MERCHANT and the job
     * item by JOBITEM. The insertion order matters because lines() sorts with a stable comparator,
     * so quests of equal bonus status keep the order in which they were first stored.
     */
    private static final Map<String, Entry> DATA = new LinkedHashMap<>();

    /**
     * A match marks an entry as a bonus quest, and group 1 is the multiplier shown in the
     * headline, e.g. "2-fache" gives "2×".
     */
    private static final Pattern FACTOR = Pattern.compile("(\\d+)-fache");                              // Bonus-Faktor, z. B. "2-fache"
    /**
     * Group 1 keeps dots as thousands separators, and num() removes them, so "bis zu 2.500 Items"
     * becomes 2500.
     */
    private static final Pattern LIMIT = Pattern.compile("bis zu ([\\d.]+) items", Pattern.CASE_INSENSITIVE);
    /**
     * The lazy group takes just the duration text between the two phrases, which expiry() then
     * splits with UNIT.
     */
    private static final Pattern SPAN = Pattern.compile("für die nächsten (.+?) erhältst", Pattern.CASE_INSENSITIVE);
    /**
     * The literal "tag" also matches inside "Tage", and "stunde" inside "Stunden", so singular and
     * plural forms both match. Group 2 holds only the matched stem.
     */
    private static final Pattern UNIT = Pattern.compile("(\\d+)\\s*(tag|stunde|minute|sekunde)", Pattern.CASE_INSENSITIVE);
    /**
     * Both groups take an amount with its dollar sign, e.g. "statt 2,6$ ... ganze 5,2$" gives
     * "2,6$" and "5,2$". This works across lore lines only because callers join the lines with
     * spaces first.
     */
    private static final Pattern RATE = Pattern.compile("statt\\s+([\\d.,]+\\s*\\$).*?ganze\\s+([\\d.,]+\\s*\\$)", Pattern.CASE_INSENSITIVE);

    /** "17:10-22:00: Dreifaches Jobgeld für Bäume und Flora" (Zeile endet ggf. mit (!)). */
    private static final Pattern PLAN = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2}):\\s*(.+?)\\s*(\\(.*\\))?$");

    /**
     * The file holds one JSON object with a "day" string and a "given" object that maps each quest
     * key to its count.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("job-abgabe.json");
    /**
     * Counts are valid only for deliveredDay. today() empties the map whenever the date differs,
     * so every reader must go through delivered() or setDelivered().
     */
    private static final Map<String, Integer> DELIVERED = new HashMap<>();                              // Quest-Schlüssel -> heute abgegeben
    /**
     * This stays null until today() runs for the first time, and then always holds a date.
     */
    private static java.time.LocalDate deliveredDay;
    /**
     * A value of -1 means there is no baseline yet, so the first tick with a quest menu open only
     * records the count and adds nothing.
     */
    private static int lastInvTotal = -1;                                                                // Inventar-Stückzahl im letzten Tick
    /**
     * This caps how much a rise in inventory may subtract again. It is reset whenever no quest
     * menu is open.
     */
    private static int sessionGiven;                                                                     // was diese Session abgegeben wurde
    /**
     * This keeps the quest key while the player moves on into a follow-up container screen that
     * shows no quest item. It is cleared as soon as no screen is open.
     */
    private static String stickyKey;                                                                     // Quest zum offenen Menü
    /**
     * This guards today() so the file is read at most once per run.
     */
    private static boolean loaded;
    /**
     * This value must match the job string passed to stale() in tick and the key used in DATA.
     */
    private static final String MERCHANT = "händler";
    /** Das Tauschitem des Händlers, als Icon fürs HUD. */
    private static net.minecraft.class_1799 merchantStack = net.minecraft.class_1799.field_8037;
    /** Zeitpunkt des letzten selbst getippten /merchant. */
    private static long merchantCmdAt;
    /**
     * This is the DATA key of the job item. Its entry never gets an expiry, so only the date
     * decides whether it is stale.
     */
    private static final String JOBITEM = "jobitem";
    /** Das /jobitem-Item als Icon fürs HUD + der gewählte Job. */
    private static net.minecraft.class_1799 jobItemStack = net.minecraft.class_1799.field_8037;
    /**
     * This is null when no slot name ends in " ausgewählt". Then the HUD shows the lore warning
     * instead of a chosen job.
     */
    private static String jobItemJob;
    /** Das gerade unsichtbar geöffnete Menü. */
    private static net.minecraft.class_1703 hidden;

    /** Fehlversuche in Folge (Befehl hat kein Menü geöffnet). */
    private static int fails;
    /** Tick-Zähler: offene Menüs werden alle 10 Ticks gescannt. */
    private static int scanTicks;

    private JobQuests() {}

    /**
     * The end-of-tick hook drives scanning and fetching. The join hook resets the fetch state and
     * holds off fetching for 12 s. The command hook only records typed merchant commands. The HUD
     * hook draws the card.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("JobQuests", JobQuests::tick));
        // The join hook drops the queue, the hidden menu reference, the pending command and the
        // failure count, so nothing from a previous connection carries over.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.register((h, s, mc) -> {
            queue.clear();
            hidden = null;
            pendingCmd = null;
            fails = 0;
            // erst 12 s nach dem Joinen abfragen
            nextFetch = System.currentTimeMillis() + 12_000L;
        });
        // Only commands the player sends count here. The background fetch in tick goes through a
        // different call, and its reply is routed by hiddenCmd instead.
        net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents.COMMAND.register(cmd -> {
            String c = cmd.trim().toLowerCase(Locale.ROOT);
            if (c.equals("merchant") || c.startsWith("merchant ")) merchantCmdAt = System.currentTimeMillis();
        });
        HudRenderCallback.EVENT.register(Perf.hud("JobQuests", JobQuests::render));
    }

    /**
     * This needs method_1562() to be non-null and the field_3761 text of method_1558() to contain
     * the checked literal, ignoring case. Without that data it returns false, and tick then never
     * fetches.
     */
    private static boolean onOpsucht() {
        var mc = net.minecraft.class_310.method_1551();
        if (mc.method_1562() == null) return false;
        var data = mc.method_1558();
        return data != null && data.field_3761.toLowerCase(Locale.ROOT).contains("opsucht");
    }

    // ===== Inventar-Scan =====

    private static String plain(net.minecraft.class_1799 s) {
        // The name goes through class_124.method_539, null becomes the empty string, and the
        // result is trimmed, so callers can safely lowercase it and match substrings.
        String t = net.minecraft.class_124.method_539(s.method_7964().getString());
        return t == null ? "" : t.trim();
    }

    /**
     * This returns an empty list when the stack has no lore component. Each line is converted like
     * plain() and trimmed, and null results are dropped.
     */
    private static List<String> lore(net.minecraft.class_1799 s) {
        List<String> out = new ArrayList<>();
        var l = s.method_58694(net.minecraft.class_9334.field_49632);
        if (l == null) return out;
        for (var c : l.comp_2400()) {
            String t = net.minecraft.class_124.method_539(c.getString());
            if (t != null) out.add(t.trim());
        }
        return out;
    }

    /** Scannt Slots des Menüs (Spieler-Slots ausgeschlossen) nach bekannten Quests. */
    private static boolean scan(net.minecraft.class_1703 menu) {
        // This checks every occupied slot that is not backed by class_1661. A slot whose name
        // matches a KNOWN substring has its entry rebuilt with the current time, its expiry,
        // today's date and a bonus flag set from FACTOR. It returns true if at least one known
        // quest was found.
        String job = null;
        List<net.minecraft.class_1735> others = new ArrayList<>();
        boolean found = false;
        long now = System.currentTimeMillis();
        for (var s : menu.field_7761) {
            if (s.field_7871 instanceof net.minecraft.class_1661 || !s.method_7681()) continue;
            String n = plain(s.method_7677());
            String low = n.toLowerCase(Locale.ROOT);
            String[] k = null;
            // The loop never breaks, so when a name contains several substrings the last matching
            // KNOWN row wins.
            for (String[] kk : KNOWN) if (low.contains(kk[0])) k = kk;
            if (k == null) {
                others.add(s);
                continue;
            }
            job = k[1];
            found = true;
            List<String> l = lore(s.method_7677());
            // The key is the KNOWN substring, not the title, so "Farmkorb des Tages" is stored
            // under "farmkorb des tages". That is the same key the delivery counter uses.
            DATA.put(k[0], new Entry(k[1], n, l, now, expiry(l, now), java.time.LocalDate.now(),
                    FACTOR.matcher(String.join(" ", l)).find()));
            // Only lines with "abgegeben" and without "klicke" or "bis zu" count. GIVEN is tried
            // first and takes the left number, otherwise the first number wins, e.g. "Abgegeben:
            // 1.200/2.500" gives 1200. This overwrites any count made by trackDelivery.
            for (String line : l) {  // Abgabe-Zeile: "x/y", "x von y" oder nur eine Zahl
                String low2 = line.toLowerCase(Locale.ROOT);
                if (!low2.contains("abgegeben") || low2.contains("klicke") || low2.contains("bis zu")) continue;
                java.util.regex.Matcher g = GIVEN.matcher(line);
                java.util.regex.Matcher one = NUM.matcher(line);
                if (g.find()) setDelivered(k[0], num(g.group(1)));
                else if (one.find()) setDelivered(k[0], num(one.group(1)));
            }
        }
        return found;
    }

    /**
     * Rohstoffhändler-Menü: das Item mit "Tauschitem des Tages" in der Lore; bei
     * mehreren das in der linkesten Spalte, dann das oberste.
     */
    private static boolean scanMerchant(net.minecraft.class_1703 menu) {
        // The slot index is turned into column and row assuming 9 slots per row, counted from the
        // start of the slot list. The best slot has the lowest column, and on a tie the lowest
        // row.
        net.minecraft.class_1735 best = null;
        int bi = 0;
        for (int i = 0; i < menu.field_7761.size(); i++) {
            var s = menu.field_7761.get(i);
            if (s.field_7871 instanceof net.minecraft.class_1661 || !s.method_7681()) continue;
            if (!String.join(" ", lore(s.method_7677())).toLowerCase(Locale.ROOT).contains("tauschitem des tages")) continue;
            // Example: a match at i=10 is column 1, row 1, and a later match at i=18 is column 0,
            // row 2, so i=18 replaces it because its column is further left.
            int col = i % 9, row = i / 9;
            if (best == null || col < bi % 9 || col == bi % 9 && row < bi / 9) { best = s; bi = i; }
        }
        if (best == null) return false;
        long now = System.currentTimeMillis();
        List<String> l = lore(best.method_7677());
        // The HUD icon is the method_46651(1) result of the stack. merchantLines uses it whenever
        // it is not empty.
        merchantStack = best.method_7677().method_46651(1);
        Entry old = DATA.get(MERCHANT);
        Entry e = new Entry(MERCHANT, plain(best.method_7677()), l, now, expiry(l, now), java.time.LocalDate.now(), false);
        // This logs only when the title or lore changed, since the scan repeats every 10 ticks
        // while the menu stays open.
        if (old == null || !old.title().equals(e.title()) || !old.lore().equals(e.lore())) {
            LOGGER.info("Rohstoffhändler: {} {}", e.title(), l);
        }
        DATA.put(MERCHANT, e);
        return true;
    }

    /** /jobitem-Menü: das Item mit "Jobitem-XP" in der Lore, dazu der gewählte Job. */
    private static boolean scanJobItem(net.minecraft.class_1703 menu) {
        // welcher Job gewählt ist: ein Item-Name endet auf " ausgewählt"
        String job = null;
        // The first pass finds the chosen job, and the last slot whose name ends in " ausgewählt"
        // wins. Cutting 11 characters removes exactly that suffix with its space, so "Farmer
        // ausgewählt" gives "Farmer".
        for (var s : menu.field_7761) {
            if (s.field_7871 instanceof net.minecraft.class_1661 || !s.method_7681()) continue;
            String n = plain(s.method_7677()).trim();
            if (n.toLowerCase(Locale.ROOT).endsWith(" ausgewählt")) job = n.substring(0, n.length() - 11).trim();
        }
        // The first occupied slot with "jobitem-xp" anywhere in its lore is taken. Its expiry is
        // always 0.
        for (var s : menu.field_7761) {
            if (s.field_7871 instanceof net.minecraft.class_1661 || !s.method_7681()) continue;
            List<String> l = lore(s.method_7677());
            if (!String.join(" ", l).toLowerCase(Locale.ROOT).contains("jobitem-xp")) continue;
            jobItemStack = s.method_7677().method_46651(1);
            jobItemJob = job;
            Entry old = DATA.get(JOBITEM);
            Entry e = new Entry(JOBITEM, plain(s.method_7677()), l, System.currentTimeMillis(), 0L, java.time.LocalDate.now(), false);
            if (old == null || !old.title().equals(e.title()) || !old.lore().equals(e.lore())) {
                LOGGER.info("Jobitem: {} {}", e.title(), l);
            }
            DATA.put(JOBITEM, e);
            return true;
        }
        return false;
    }

    /** Ist der offene Screen der Rohstoffhändler (Titel oder gerade /merchant getippt)? */
    private static boolean isMerchant(net.minecraft.class_437 scr) {
        // An empty or null title counts as not matching, so only the 4000 ms window after a typed
        // merchant command can still make this true.
        String t = net.minecraft.class_124.method_539(scr.method_25440().getString());
        t = t == null ? "" : t.toLowerCase(Locale.ROOT);
        return t.contains("rohstoffh") || System.currentTimeMillis() - merchantCmdAt < 4000L;
    }

    // ===== Aufgaben-Fenster finden & öffnen =====

    /** "für die nächsten 12 Tage 9 Stunden erhältst" → Ablaufzeitpunkt (0 = keiner). */
    private static long expiry(List<String> lore, long now) {
        // This returns 0 when the SPAN phrase is missing or names no unit. Otherwise it sums all
        // units, e.g. "12 Tage 9 Stunden" gives 12×86,400,000 + 9×3,600,000 = 1,069,200,000 ms
        // added to now.
        var m = SPAN.matcher(String.join(" ", lore));
        if (!m.find()) return 0L;
        long ms = 0;
        var u = UNIT.matcher(m.group(1));
        while (u.find()) {
            long v = Long.parseLong(u.group(1));
            // Group 2 holds only the stem, so "Tage" arrives here as "tag". Any stem other than
            // the first three is "sekunde" and is counted in seconds.
            ms += switch (u.group(2).toLowerCase(java.util.Locale.ROOT)) {
                case "tag" -> v * 86_400_000L;
                case "stunde" -> v * 3_600_000L;
                case "minute" -> v * 60_000L;
                default -> v * 1_000L;
            };
        }
        return ms > 0 ? now + ms : 0L;
    }

    // ===== Tick: Menü verstecken + Daten holen =====

    /** Noch abzufragende Befehle. */
    private static final Deque<String> queue = new ArrayDeque<>();
    /**
     * This is the deadline for the pending command's menu to appear, set 4 s after sending.
     */
    private static long pendingUntil;
    /**
     * This is the earliest time tick may send the next command. Each branch in tick pushes it
     * forward by its own delay.
     */
    private static long nextFetch;
    /** Seit wann das versteckte Menü offen ist (Timeout). */
    private static long hiddenAt;
    /** Welches Menü gerade im Hintergrund aufploppen darf ({@code null} = keines). */
    private static String pendingCmd;
    /** Welche Befehls-Antwort gerade unsichtbar offen ist. */
    private static String hiddenCmd;

    /**
     * Wird vom Screen-Mixin aufgerufen: läuft gerade ein Hintergrund-Befehl, wird
     * das erschienene Menü stattdessen unsichtbar geöffnet — der ganze Quatsch
     * poppt nie auf. {@code true} = Menü unterdrückt.
     */
    public static boolean onOpenScreen(int id, net.minecraft.class_3917<?> type, net.minecraft.class_2561 title) {
        // The menu stays normal unless a background command is pending within its deadline, a
        // player exists and no screen is open. An unknown menu type also stays normal.
        if (pendingCmd == null || System.currentTimeMillis() > pendingUntil) return false;
        var mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1755 != null) return false;  // nur ohne offenen Screen
        int rows = rowsOf(type);
        if (rows <= 0) return false;                                        // unbekannt → normal anzeigen
        try {
            // The sync id from the packet is kept so that later content packets for that id fill
            // this menu once it is assigned to the player below.
            hidden = new net.minecraft.class_1707(type, id, mc.field_1724.method_31548(),
                    new net.minecraft.class_1277(rows * 9), rows);
            mc.field_1724.field_7512 = hidden;                             // Items kommen per Paket, welcher Screen — egal
            hiddenAt = System.currentTimeMillis();
            LOGGER.info("Job-Aufgaben: /{} unsichtbar geöffnet ({} Reihen)", pendingCmd, rows);
            // Moving the command from pendingCmd to hiddenCmd means only one menu is captured per
            // command, and it tells tick which scanner to use.
            hiddenCmd = pendingCmd;
            pendingCmd = null;
            return true;
        } catch (Throwable t) {
            // After a failure pendingCmd is cleared here, so the timeout branch in tick never sees
            // it and it does not add to fails.
            pendingCmd = null;
            return false;
        }
    }

    /**
     * Six specific class_3917 constants map to 1 to 6 rows of 9 slots. Every other type returns 0,
     * and onOpenScreen then lets the menu show normally.
     */
    private static int rowsOf(net.minecraft.class_3917<?> t) {
        if (t == net.minecraft.class_3917.field_18664) return 1;
        if (t == net.minecraft.class_3917.field_18665) return 2;
        if (t == net.minecraft.class_3917.field_17326) return 3;
        if (t == net.minecraft.class_3917.field_18666) return 4;
        if (t == net.minecraft.class_3917.field_18667) return 5;
        if (t == net.minecraft.class_3917.field_17327) return 6;
        return 0;
    }

    /**
     * The class_2815 message is built from the hidden menu's field_7763. The player's field_7512
     * is reset to field_7498 only while it still points at the hidden menu, so a menu the server
     * opened in the meantime stays in place.
     */
    private static void closeHidden(net.minecraft.class_310 mc) {
        if (hidden == null) return;
        if (mc.field_1724 != null) {
            mc.field_1724.field_3944.method_52787(new net.minecraft.class_2815(hidden.field_7763));
            if (mc.field_1724.field_7512 == hidden) mc.field_1724.field_7512 = mc.field_1724.field_7498;
        }
        hidden = null;
    }

    /** Fehlen für diesen Job heutige oder noch gültige Daten? */
    private static boolean stale(String job, long now) {
        if (job.equals(MERCHANT) || job.equals(JOBITEM)) {
            Entry e = DATA.get(job);
            return e == null || !e.day().equals(java.time.LocalDate.now())
                    || e.until() > 0 && now > e.until() + 15_000;
        }
        boolean any = false;
        for (String[] k : KNOWN) {
            if (!k[1].equals(job)) continue;
            Entry e = DATA.get(k[0]);
            if (e == null || !e.day().equals(java.time.LocalDate.now())
                    || e.until() > 0 && now > e.until() + 15_000) return true;
            any = true;
        }
        return !any;  // unbekannter Job
    }

    /**
     * The order of steps is passive reading, then delivery counting, then the hidden menu, then
     * the timeout check, and only then sending a new command. Sending is skipped whenever an
     * earlier step returns or a command is still pending.
     */
    private static void tick(net.minecraft.class_310 mc) {
        long now = System.currentTimeMillis();
        if (mc.field_1724 == null) return;

        // 0) Offene Menüs passiv mitlesen (alle 10 Ticks).
        if (mc.field_1755 instanceof net.minecraft.class_465<?> scr && ++scanTicks % 10 == 0) {
            // The scanners are tried in a fixed order: job item first, then the merchant scan, but
            // only when isMerchant agrees, and finally the generic quest scan. The trade-limit
            // scan runs in every case.
            if (!scanJobItem(scr.method_17577()) && (!isMerchant(scr) || !scanMerchant(scr.method_17577()))) {
                scan(scr.method_17577());
            }
            scanTrade(scr.method_17577());
        }
        trackDelivery(mc);

        // 1) Ein versteckt geöffnetes Menü wird gescannt + geschlossen:
        // /merchant → Tauschitem, /jobitem → Item + Job, sonst die Job-Quests
        if (hidden != null) {
            boolean got = "merchant".equals(hiddenCmd) ? scanMerchant(hidden)
                    : JOBITEM.equals(hiddenCmd) ? scanJobItem(hidden) : scan(hidden);
            if (got || now - hiddenAt > 3_000L || mc.field_1755 != null) {
                if (!got) LOGGER.info("Job-Aufgaben: Menü ohne bekannte Items");
                closeHidden(mc);
                nextFetch = now + 2_500L;  // Paket-Flut abwarten, dann die nächste Quelle
            }
            return;
        }
        // Antwort blieb aus → pending löschen; nach 3 Fehlschlägen 30 min Pause, sonst in 10 s weiter
        if (pendingCmd != null && now > pendingUntil) {
            LOGGER.info("Job-Aufgaben: /{} hat kein Menü geöffnet", pendingCmd);
            pendingCmd = null;
            if (++fails >= 3) { queue.clear(); nextFetch = now + 1_800_000L; fails = 0; }
            else nextFetch = now + 10_000L;
        }

        // Only one command is ever outstanding, and onOpenScreen clears this once its menu
        // arrives.
        if (pendingCmd != null) return;
        if (!DropHiderConfig.jobQuestAuto || !DropHiderConfig.jobQuestHud || now < nextFetch || !onOpsucht()) return;
        // nur auf CB-Servern abfragen
        String srv = de.fenrilio.drophider.storage.WorldKey.subServer(mc);
        // On any other sub-server this checks again after 5 s without touching the queue.
        if (!srv.startsWith("CB")) { nextFetch = now + 5_000L; return; }
        // veraltete Quellen in die Warteschlange
        if (queue.isEmpty()) {
            if (stale("farmer", now)) queue.add("farmer");
            if (stale("jäger", now)) queue.add("hunter");
            if (stale("händler", now)) queue.add("merchant");
            if (stale("jobitem", now)) queue.add("jobitem");
            if (queue.isEmpty()) { nextFetch = now + 20_000L; return; }
        }
        // nur wenn kein Screen, kein Verkaufs- oder Navigationsablauf und kein fremdes Menü offen ist
        if (mc.field_1755 != null || MarketSellFlow.active() || JobNav.active()
                || mc.field_1724.field_7512 != mc.field_1724.field_7498) {
            nextFetch = now + 3_000L;
            return;
        }
        // The command name goes to method_45730 without a slash, and the reply must arrive within
        // 4 s or the timeout branch counts a failure.
        pendingCmd = queue.poll();
        pendingUntil = now + 4_000L;
        mc.field_1724.field_3944.method_45730(pendingCmd);
    }

    // ===== Abgaben-Zählung =====

    private static int num(String s) {
        // Dots are treated as thousands separators, so "2.500" gives 2500 and "1.234.567" gives
        // 1234567. Text that cannot be parsed or is too large gives 0.
        try {
            return Integer.parseInt(s.replace(".", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Lädt die Abgaben einmal aus der Datei und setzt sie bei Tageswechsel zurück. */
    private static void today() {
        // The file is read only on the first call. A missing or unreadable file leaves the map
        // empty and the day null, and the date check below then sets today.
        if (!loaded) {
            loaded = true;
            try {
                JsonObject o = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
                deliveredDay = LocalDate.parse(o.get("day").getAsString());
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("given").entrySet()) DELIVERED.put(e.getKey(), e.getValue().getAsInt());
            } catch (Exception e) {
                // keine oder unlesbare Datei → leer starten
            }
        }
        // This also clears counts loaded from a file saved on an earlier day. The cleared state is
        // written only with the next setDelivered.
        if (!LocalDate.now().equals(deliveredDay)) {
            deliveredDay = LocalDate.now();
            DELIVERED.clear();
        }
    }

    /**
     * The count defaults to 0 for a key with nothing recorded today.
     */
    private static int delivered(String key) {
        today();
        return DELIVERED.getOrDefault(key, 0);
    }

    /**
     * The default of -1 means a first value of 0 is still stored. Equal values return early, so
     * the repeated scans do not rewrite the file each time.
     */
    private static void setDelivered(String key, int v) {
        today();
        if (DELIVERED.getOrDefault(key, -1) == v) return;
        DELIVERED.put(key, v);
        saveDelivered();
    }

    /**
     * This writes the whole map with the current day and creates the folder if needed. On any
     * error it only logs a warning, and the in-memory counts stay as they are.
     */
    private static void saveDelivered() {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("day", deliveredDay.toString());
            JsonObject g = new JsonObject();
            DELIVERED.forEach(g::addProperty);
            o.add("given", g);
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, o.toString());
        } catch (Exception e) {
            LOGGER.warn("Job-Abgabe speichern: {}", e.toString());
        }
    }

    /**
     * Tausch-Menü ("X eintauschen"): der Tageslimit-Stand wird den Quests
     * zugeordnet, die X als Item führen (höchster Wert gewinnt).
     */
    private static void scanTrade(net.minecraft.class_1703 menu) {
        // For each slot named "X eintauschen", the x from a "tageslimit" line with x/y is given to
        // every farmkorb or mobdrops quest whose "- X" lore line names the same item, ignoring
        // case. Example: 300 for one farmkorb item and 120 for another sets farmkorb to 300. This
        // overwrites the count and can lower it.
        Map<String, Integer> best = new HashMap<>();
        for (var s : menu.field_7761) {
            if (s.field_7871 instanceof net.minecraft.class_1661 || !s.method_7681()) continue;
            String n = plain(s.method_7677());
            String low = n.toLowerCase(Locale.ROOT);
            if (!low.endsWith(" eintauschen")) continue;
            String item = low.substring(0, low.length() - " eintauschen".length()).trim();
            Integer given = null;
            for (String line : lore(s.method_7677())) {
                if (!line.toLowerCase(Locale.ROOT).contains("tageslimit")) continue;
                Matcher g = GIVEN.matcher(line);
                // When several lore lines mention the daily limit, the last one with a GIVEN match
                // wins.
                if (g.find()) given = num(g.group(1));
            }
            if (given == null) continue;
            // Only these two quest keys take part. Crops and weekly mob entries never get trade
            // counts.
            for (String key : new String[] {"farmkorb des tages", "mobdrops des tages"}) {
                Entry e = DATA.get(key);
                if (e == null) continue;
                for (String l : e.lore()) {
                    if (l.startsWith("-") && l.substring(1).trim().toLowerCase(Locale.ROOT).equals(item)) {
                        best.merge(key, given, Math::max);
                    }
                }
            }
        }
        best.forEach(JobQuests::setDelivered);
    }

    /**
     * Zählt Abgaben selbst: sinkt bei offenem Quest-Menü die Stückzahl im Inventar
     * (samt Cursor-Item), gilt die Differenz als abgegeben; Zurücknehmen zieht
     * höchstens das ab, was diese Session abgegeben wurde.
     */
    private static void trackDelivery(net.minecraft.class_310 mc) {
        // Quest aus dem offenen Menü; bleibt gemerkt, bis kein Screen mehr offen ist
        String key = null;
        // The key comes from the open container. If more than one slot name contains a quest
        // title, the last matching slot decides.
        if (mc.field_1755 instanceof net.minecraft.class_465<?> scr) {
            for (var s : scr.method_17577().field_7761) {
                if (s.field_7871 instanceof net.minecraft.class_1661 || !s.method_7681()) continue;
                String low = plain(s.method_7677()).toLowerCase(java.util.Locale.ROOT);
                if (low.contains("farmkorb des tages")) key = "farmkorb des tages";
                else if (low.contains("mobdrops des tages")) key = "mobdrops des tages";
            }
        }
        // With no screen the sticky key is cleared. A new match replaces it. A container screen
        // without a quest item reuses it, while any other screen leaves the key null and resets
        // the baseline.
        if (mc.field_1755 == null) stickyKey = null;
        else if (key != null) stickyKey = key;
        else if (mc.field_1755 instanceof net.minecraft.class_465) key = stickyKey;  // irgendein Menü
        if (key == null) {
            lastInvTotal = -1;
            sessionGiven = 0;
            return;
        }
        // The total is the carried stack of the current menu, which the javadoc calls the cursor
        // item, plus slots 0 to 35 of the player inventory. Counting the carried stack means
        // picking items up does not look like a delivery.
        int total = mc.field_1724.field_7512.method_34255().method_7947();
        var inv = mc.field_1724.method_31548();
        for (int i = 0; i < 36; i++) total += inv.method_5438(i).method_7947();
        // Example: the baseline is 640 and the total is now 576, so 64 are added and sessionGiven
        // becomes 64. If the total later rises to 600, back is min(64, 24) = 24, so the count
        // drops by 24, never below 0, and sessionGiven becomes 40.
        if (lastInvTotal >= 0 && total < lastInvTotal) {
            setDelivered(key, delivered(key) + (lastInvTotal - total));
            sessionGiven += lastInvTotal - total;
            LOGGER.info("Job-Abgabe {}: +{} (heute {})", key, lastInvTotal - total, delivered(key));
        } else if (lastInvTotal >= 0 && total > lastInvTotal && sessionGiven > 0) {
            // Items zurückgenommen → "abgegeben" schrumpft nur um das, was diese
            // Session selbst abgegeben wurde (nie unter 0)
            int back = Math.min(sessionGiven, total - lastInvTotal);
            sessionGiven -= back;
            setDelivered(key, Math.max(0, delivered(key) - back));
        }
        // The baseline is refreshed every tick while a quest key is known, so each change is
        // counted only once.
        lastInvTotal = total;
    }

    // ===== HUD =====

    /** "x / y" oder "x von y". */
    private static final java.util.regex.Pattern GIVEN = java.util.regex.Pattern.compile("([\\d.]+)\\s*(?:/|von)\\s*([\\d.]+)");
    /** Erste Zahl einer Zeile, z. B. "abgegeben: 85". */
    private static final java.util.regex.Pattern NUM = java.util.regex.Pattern.compile("([\\d][\\d.]*)");

    /**
     * icon is an item name that is looked up while drawing, while stack is a ready item stack that
     * takes priority. head draws the text bold at the left edge, and strike draws it struck
     * through.
     */
    private record Line(String text, int color, boolean head, boolean strike, String icon, net.minecraft.class_1799 stack) {
        Line(String t, int c, boolean h) { this(t, c, h, false, null, null); }
        Line(String t, int c, boolean h, boolean s) { this(t, c, h, s, null, null); }
        Line(String t, int c, boolean h, boolean s, String i) { this(t, c, h, s, i, null); }
        /**
         * A line with an icon name always gets the icon indent, even when the lookup later returns
         * nothing.
         */
        boolean hasIcon() { return stack != null || icon != null; }
    }

    /** Item-Zeile: mit Gegenstands-Icon, oder als Aufzählung wenn der Name keins hat. */
    private static Line item(String name, int color) {
        // With a known icon, the name doubles as the lookup key and the text. Otherwise the name
        // gets a bullet prefix and no icon.
        return ItemNames.icon(name) != null ? new Line(name, color, false, false, name)
                : new Line(" • " + name, color, false);
    }

    /** Aufzählungszeilen ("- X") als kommagetrennte Liste. */
    private static String bullets(List<String> lore) {
        // The leading dash is dropped and the rest trimmed, so "- Roter Pilz" and "- Schaf" give
        // "Roter Pilz, Schaf".
        List<String> out = new ArrayList<>();
        for (String l : lore) if (l.startsWith("-")) out.add(l.substring(1).trim());
        return String.join(", ", out);
    }

    /** Erste Lore-Zeile, die den Teil enthält. */
    private static String find(List<String> lore, String part) {
        // Only the lore line is lowercased, so part must already be lowercase. The result is null
        // when no line contains it.
        for (String l : lore) if (l.toLowerCase(Locale.ROOT).contains(part)) return l;
        return null;
    }

    /** "56 T 23 h" / "18 h 5 min" / "7 min" — verbleibende Zeit. */
    static String left(long ms) {
        // Example: 1,069,200,000 ms is 17,820 min, shown as "12 T 9 h", and 65 min is shown as "1
        // h 5 min". Negative and sub-minute values show "1 min".
        long min = Math.max(0, ms) / 60_000;
        if (min >= 1440) return (min / 1440) + " T " + (min % 1440 / 60) + " h";
        if (min >= 60) return (min / 60) + " h " + (min % 60) + " min";
        return Math.max(1, min) + " min";
    }

    /** Sucht in den Plan-Zeilen den aktuellen Block + den, der danach kommt. */
    private static String[] plan(List<String> lore) {
        // This uses minutes since local midnight. A block is current when start ≤ now < end, with
        // an end of 00:00 read as 1440. next is the first matching block listed after the current
        // one, e.g. at 18:00 "17:10-22:00: A" is current and "22:00-00:00: B" gives "B ab 22:00".
        // Blocks with an end time before their start never become current.
        var t = java.time.LocalTime.now();
        int nowMin = t.getHour() * 60 + t.getMinute();
        String cur = null, next = null;
        for (String l : lore) {
            var m = PLAN.matcher(l.replace("»", "").trim());
            if (!m.find()) continue;
            int a = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
            int b = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
            if (b == 0) b = 1440;
            if (nowMin >= a && nowMin < b) cur = m.group(5);
            else if (cur != null && next == null) next = m.group(5) + " ab " + m.group(1) + ":" + m.group(2);
        }
        return new String[] {cur, next};
    }

    /**
     * In preview mode, when nothing has been read yet, the sample data is shown instead. Farmer
     * comes before hunter, and each group gets its heading only once, before its first shown
     * entry, so a job with only filtered entries gets no heading.
     */
    private static List<Line> lines(boolean preview) {
        List<Line> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        Map<String, Entry> data = preview && DATA.isEmpty() ? sample(now) : DATA;
        String lastJob = null;
        for (String job : new String[] {"farmer", "jäger"}) {
            // Bonus-Quests (Faktor) nach den normalen in der Job-Gruppe
            List<Entry> list = new ArrayList<>(data.values());
            // A stable sort on Boolean puts false before true, so bonus quests follow the normal
            // ones and each part keeps the map order.
            list.sort(java.util.Comparator.comparing(Entry::bonus));
            for (Entry e : list) {
                if (!e.job().equals(job)) continue;
                if (e.bonus() && !DropHiderConfig.jobQuestBonus) continue;  // Bonus-Quest ausgeblendet
                // nur Quests von heute oder solche mit Ablaufzeit
                if (!(e.day().equals(java.time.LocalDate.now()) || e.until() > 0L)) continue;
                if (!job.equals(lastJob)) {
                    out.add(new Line(job.equals("farmer") ? I18n.t("FARMER") : I18n.t("JÄGER"), Theme.ACCENT, true));
                    lastJob = job;
                }
                out.addAll(entryLines(e, now));
            }
        }
        // The trade item also stays visible on a later day as long as its expiry lies ahead.
        Entry m = data.get(MERCHANT);
        if (m != null && (m.day().equals(java.time.LocalDate.now()) || m.until() > 0 && now < m.until())) {
            out.add(new Line(I18n.t("HÄNDLER"), Theme.ACCENT, true));
            out.addAll(merchantLines(m, now, preview && DATA.isEmpty()));
        }
        // The job item has no expiry, so it is shown only on the day it was read.
        Entry j = data.get(JOBITEM);
        if (j != null && j.day().equals(java.time.LocalDate.now())) {
            out.add(new Line(I18n.t("JOBITEM"), Theme.ACCENT, true));
            out.addAll(jobItemLines(j, preview && DATA.isEmpty()));
        }
        return out;
    }

    /** Rohstoffhändler: Tauschitem, Kurs, Restzeit und Tageslimit (voll → durchgestrichen). */
    private static List<Line> merchantLines(Entry e, long now, boolean sample) {
        // The name loses a trailing " eintauschen", ignoring case. An empty stored stack, checked
        // with method_7960, falls back to a name-based icon or a bullet.
        List<Line> out = new ArrayList<>();
        // live das gemerkte Tauschitem, in der Vorschau ein Beispiel-Item
        var st = sample ? new net.minecraft.class_1799(net.minecraft.class_1802.field_8892) : merchantStack;
        String name = e.title().replaceAll("(?i)\\s*eintauschen$", "").trim();
        out.add(st.method_7960() ? item(name, 0xFF8FE3FF) : new Line(name, 0xFF8FE3FF, false, false, null, st));
        int given = -1, limit = 0;
        for (String l : e.lore()) {
            String low = l.toLowerCase(Locale.ROOT);
            int wz = low.indexOf("wird zu ");                 // Kurs: "1x X wird zu 1 OPShard"
            // The 8 skips "wird zu ", so "1x Gemälde wird zu 1 Y" shows "  1 Y" plus the per-item
            // suffix, added only when the line starts with "1x".
            if (wz >= 0) out.add(new Line("  " + l.substring(wz + 8).trim() + (low.startsWith("1x") ? I18n.t(" pro Item") : ""), Theme.MUTED, false));
            if (low.contains("tageslimit")) {
                var g = GIVEN.matcher(l);
                if (g.find()) {
                    given = num(g.group(1));
                    limit = num(g.group(2));
                }
            }
        }
        if (e.until() > 0) out.add(new Line("  " + I18n.t("noch ") + left(e.until() - now), Theme.MUTED, false));
        // When the limit is full, every line turns red and struck through, and the icons are kept.
        // given stays -1 and limit stays 0 without a limit line, so nothing is shown for them.
        if (limit > 0 && given >= limit) {  // Limit voll → durchgestrichen
            List<Line> done = new ArrayList<>();
            for (Line l : out) done.add(new Line(l.text(), 0xFFFF5555, false, true, l.icon(), l.stack()));
            return done;
        }
        // German grouping gives "1.200 / 2.500" for 1200 and 2500. The line is green once anything
        // was delivered.
        if (limit > 0) out.add(new Line("  " + I18n.t("abgegeben ") + String.format(java.util.Locale.GERMANY, "%,d / %,d", given, limit),
                given > 0 ? 0xFF7CFC9A : Theme.MUTED, false));
        return out;
    }

    /** Jobitem des Tages: Item, gewählter Job, Jobitem-XP und Hinweise aus der Lore. */
    private static List<Line> jobItemLines(Entry e, boolean sample) {
        List<Line> out = new ArrayList<>();
        // The preview uses a fixed sample item and hides the chosen job.
        var st = sample ? new net.minecraft.class_1799(net.minecraft.class_1802.field_8861) : jobItemStack;
        out.add(st.method_7960() ? item(e.title(), 0xFF8FE3FF) : new Line(e.title(), 0xFF8FE3FF, false, false, null, st));
        // der gewählte Job (nicht in der Vorschau)
        if (!sample && jobItemJob != null) out.add(new Line("  → " + jobItemJob, 0xFF7CFC9A, false));
        // Group 1 is the XP amount with its dots kept, e.g. "Bringt heute 5 zusätzliche
        // Jobitem-XP." shows "+5".
        var xp = java.util.regex.Pattern.compile("(\\d[\\d.]*)\\s+zusätzliche jobitem-xp", Pattern.CASE_INSENSITIVE);
        // Each lore line gives at most one HUD line. XP comes first, then the warning, shown only
        // in the preview or while no job is known, and then any x/y progress line that is not a
        // click hint or a progress-bar label.
        for (String l : e.lore()) {
            String low = l.toLowerCase(Locale.ROOT);
            var m = xp.matcher(l);
            if (m.find()) out.add(new Line("  +" + m.group(1) + I18n.t(" Jobitem-XP"), Theme.MUTED, false));
            // Warnung, solange kein Job gewählt ist
            else if (low.contains("wähle zuerst einen job") && (sample || jobItemJob == null))
                out.add(new Line("  " + I18n.t("erst einen Job wählen!"), 0xFFFF5555, false));
            else if (!low.contains("klicke") && !low.contains("fortschrittsanzeige") && GIVEN.matcher(l).find())
                out.add(new Line("  " + l.trim(), 0xFF7CFC9A, false));  // Fortschritt "x / y"
        }
        return out;
    }

    /** Zeilen für eine Quest (Titel, Items, Kurs/Zeitfenster oder Abgabe). */
    private static List<Line> entryLines(Entry e, long now) {
        // Items are the dash-prefixed lore lines. The headline replacements are case-sensitive, so
        // "Farmkorb des Tages" becomes "Farmkorb" and "Mobs der Farmweltwoche" becomes "Mobs
        // (Woche)".
        List<Line> out = new ArrayList<>();
        String all = String.join(" ", e.lore());
        List<String> items = new ArrayList<>();
        for (String l : e.lore()) if (l.startsWith("-")) items.add(l.substring(1).trim());
        var f = FACTOR.matcher(all);
        boolean factor = f.find();
        String head = e.title().replace(" des Tages", "").replace(" der Farmweltwoche", " (Woche)");
        // Zeitfenster schon vorbei → nur der Tagesplan + "abgelaufen"
        boolean over = factor && e.until() > 0 && now > e.until();
        if (over) {
            var p = plan(e.lore());
            out.add(new Line(head + " " + f.group(1) + "×", Theme.TEXT, false));
            out.add(p[0] != null ? item(p[0], 0xFF8FE3FF)
                    : new Line(" • " + I18n.t("abgelaufen"), 0xFF8FE3FF, false));
            if (p[1] != null) out.add(new Line("  " + I18n.t("danach ") + p[1], Theme.MUTED, false));
            return out;
        }
        // f.group(1) is valid here only because f.find() already succeeded when factor is true.
        out.add(new Line(factor ? head + " " + f.group(1) + "×" : head, Theme.TEXT, false));
        for (String it : items) out.add(item(it, 0xFF8FE3FF));
        if (factor) {
            var r = RATE.matcher(all);                       // "statt 2,6$ ... ganze 5,2$"
            // Spaces are removed from both amounts, so "2,6 $" and "5,2 $" become "2,6$ → 5,2$",
            // followed by the per-action suffix.
            if (r.find()) out.add(new Line("  " + r.group(1).replace(" ", "") + " → " + r.group(2).replace(" ", "") + I18n.t(" pro Aktion"), Theme.MUTED, false));
            if (e.until() > 0) out.add(new Line("  " + I18n.t("noch ") + left(e.until() - now), Theme.MUTED, false));
            var p = plan(e.lore());                          // "<Block> ab 22:00"
            if (p[1] != null) out.add(new Line("  " + I18n.t("danach ") + p[1], Theme.MUTED, false));
        } else {
            // The first lore line containing "pro item" is shown, with " oder " turned into " / ".
            String reward = find(e.lore(), "pro item");
            if (reward != null) out.add(new Line("  " + reward.replace(" oder ", " / "), Theme.MUTED, false));
            var lim = LIMIT.matcher(all);
            int limit = lim.find() ? num(lim.group(1)) : 0;
            // Abgegeben wird selbst mitgezählt
            String key = e.title().toLowerCase(Locale.ROOT).contains("farmkorb") ? "farmkorb des tages" : "mobdrops des tages";
            int given = delivered(key);
            // Struck-through lines keep their icons, but the delivered line is not added once the
            // limit is reached.
            if (limit > 0 && given >= limit) {  // Limit voll → alles durchgestrichen
                List<Line> done = new ArrayList<>();
                for (Line l : out) done.add(new Line(l.text(), 0xFFFF5555, false, true, l.icon(), l.stack()));
                return done;
            }
            if (limit > 0) out.add(new Line("  " + I18n.t("abgegeben ")
                    + String.format(java.util.Locale.GERMANY, "%,d / %,d", given, limit), given > 0 ? 0xFF7CFC9A : Theme.MUTED, false));
        }
        return out;
    }

    /**
     * The keys "a" to "d" exist only for ordering. Bonus expiries lie 18,000,000 ms (5 h) and
     * 518,400,000 ms (6 days) ahead, so the preview shows remaining time and rates.
     */
    private static Map<String, Entry> sample(long now) {
        Map<String, Entry> m = new LinkedHashMap<>();
        java.time.LocalDate d = java.time.LocalDate.now();
        m.put("a", new Entry("farmer", "Farmkorb des Tages", List.of(
                "- Großes Tropfblatt", "- Roter Pilz",
                "3 Redcoins oder 1 OPShard pro Item",
                "Zusammen bis zu 2.500 Items pro Tag"), now, 0, d, false));
        m.put("b", new Entry("farmer", "Crops des Tages", List.of(
                "Das 2-fache an Jobgeld gibt es für:", "- Rote Bete",
                "erhältst du dafür statt 2,6$", "ganze 5,2$ pro Aktion."), now, now + 18_000_000L, d, true));  // Bonus
        m.put("c", new Entry("jäger", "Mobdrops des Tages", List.of(
                "- Sculk-Katalysator", "- Leuchtsteinstaub",
                "3 Redcoins oder 1 OPShard pro Item",
                "Zusammen bis zu 2.500 Items pro Tag"), now, 0, d, false));
        m.put(MERCHANT, new Entry(MERCHANT, "Gemälde eintauschen", List.of(
                "Tauschitem des Tages", "", "1x Gemälde wird zu 1 OPShard", "",
                "Tageslimit: 0/2.500 Items"), now, 0, d, false));
        m.put(JOBITEM, new Entry(JOBITEM, "Weizen", List.of(
                "Bringt heute 5 zusätzliche Jobitem-XP."), now, 0, d, false));
        m.put("d", new Entry("jäger", "Mobs der Farmweltwoche", List.of(
                "Das 3-fache an Jobgeld gibt es für:", "- Schaf", "- Schwein",
                "erhältst du dafür statt 29,95$", "ganze 89,85$ pro Aktion."), now, now + 518_400_000L, d, true));
        return m;
    }

    /** Breite aus den Zeilen (inkl. Icon-Indent) — fürs Quest-Banner dynamisch. */
    private static int width(List<Line> lines) {
        // The width is the widest text plus 14 for an icon, at least 60, and then 10 of padding.
        var font = net.minecraft.class_310.method_1551().field_1772;
        int w = 60;
        for (Line l : lines) w = Math.max(w, font.method_1727(l.text()) + (l.hasIcon() ? 14 : 0));
        return w + 10;
    }

    /**
     * The result is {x, y, width, height}. The position is the config fraction times method_4486()
     * and method_4502(), and the size uses 10 per line plus 6, multiplied by the HUD scale. An
     * empty list still reports width 120 and height 10, so the editor always has a box.
     */
    public static int[] bounds(net.minecraft.class_310 mc, boolean preview) {
        List<Line> lines = lines(preview);
        float s = DropHiderConfig.jobQuestHudScale;
        int x = Math.round(DropHiderConfig.jobQuestHudX * mc.method_22683().method_4486());
        int y = Math.round(DropHiderConfig.jobQuestHudY * mc.method_22683().method_4502());
        int h = Math.max(10, 6 + lines.size() * 10);
        return new int[] {x, y, Math.round((lines.isEmpty() ? 120 : width(lines)) * s), Math.round(h * s)};
    }

    /**
     * Drawing stops when there is no player, field_1842 is set, the card or the mod is switched
     * off, HudLook hides "jobquests", or the HUD editor screen is open.
     */
    public static void render(net.minecraft.class_332 g, net.minecraft.class_9779 delta) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        if (!DropHiderConfig.jobQuestHud || !DropHiderConfig.modEnabled || de.fenrilio.drophider.hud.HudLook.hidden("jobquests")) return;
        if (mc.field_1755 instanceof de.fenrilio.drophider.hud.HudEditScreen) return;  // Editor rendert das Banner selbst
        draw(g, false);
    }

    /** Zeichnet das Banner — live im Spiel (preview=false) und im Gestalten-Editor (true). */
    public static void draw(net.minecraft.class_332 g, boolean preview) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // w and h are unscaled because the pose is scaled afterwards. They match bounds() only
        // after the scale is applied.
        List<Line> lines = lines(preview);
        if (lines.isEmpty()) return;
        var font = mc.field_1772;
        int w = width(lines);
        int h = 6 + lines.size() * 10;
        int[] b = bounds(mc, preview);
        var pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(b[0], b[1]);
        pose.scale(DropHiderConfig.jobQuestHudScale, DropHiderConfig.jobQuestHudScale);
        // Hintergrund über HudLook; ohne Nur-Text-Modus eine halbtransparente Fläche
        HudLook.background(g, "jobquests", 0, 0, w, h, () -> {
            if (!DropHiderConfig.textOnlyHud) {
                // The alpha byte is jobHudAlpha clamped to 0 to 100 and multiplied by 2.55, so 0
                // gives fully clear and 100 gives 255. The colour bits stay 0, so the fill is
                // black.
                g.method_25294(0, 0, w, h,
                        (Math.round(Math.max(0, Math.min(100, DropHiderConfig.jobHudAlpha)) * 2.55f) << 24));
            }
        });
        // Text starts 4 pixels down and moves 10 per line, which fits the height of 6 plus 10 per
        // line.
        int y = 4;
        for (Line l : lines) {
            int tx = 5;
            if (l.hasIcon()) {  // Gegenstands-Icon vor der Zeile
                // A stored stack is preferred. If the name lookup finds nothing, no icon is drawn
                // but the text keeps its 19-pixel indent.
                var ic = l.stack() != null ? l.stack() : ItemNames.icon(l.icon());
                if (ic != null) {
                    // A scale of 0.625 shrinks a 16-pixel item to 10 pixels, which is one line
                    // high.
                    pose.pushMatrix();  // 16px-Item auf 10px → ~10 hoch = eine Zeile
                    pose.translate(7, y - 1);
                    pose.scale(0.625f, 0.625f);
                    g.method_51427(ic, 0, 0);
                    pose.popMatrix();
                }
                tx = 19;
            }
            // Überschriften fett, erledigte durchgestrichen
            if (l.head()) {
                // Headings always start at x = 5 and ignore any icon indent. The two styles come
                // from class_124 constants, matching the comment above.
                g.method_51439(font, net.minecraft.class_2561.method_43470(l.text()).method_27692(net.minecraft.class_124.field_1067),
                        5, y, l.color(), true);
            } else if (l.strike()) {
                g.method_51439(font, net.minecraft.class_2561.method_43470(l.text()).method_27692(net.minecraft.class_124.field_1055),
                        tx, y, l.color(), true);
            } else {
                g.method_51433(font, l.text(), tx, y, l.color(), true);
            }
            y += 10;
        }
        pose.popMatrix();
    }
}
