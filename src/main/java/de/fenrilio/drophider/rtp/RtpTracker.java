package de.fenrilio.drophider.rtp;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.itemdb.OpmodRepo;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.storage.WorldKey;
import de.fenrilio.drophider.util.TpReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3928;

/**
 * RTP-Timer für die Info-HUD anzeigen.
 *
 * Der Countdown startet NICHT beim /rtp — sondern sobald der Server die echte
 * Wartezeit bekannt gibt (Zeile „Wartezeit: N Sekunden“). Erst wenn der Teleport
 * gelingt („an eine neue Position teleportiert“) oder das Abbruchfenster abläuft,
 * startet die Abklingzeit der Farmwelt.
 *
 * Die Zeiten stammen aus den Server-Chat-Nachrichten; nur wenn der Server keine
 * Abklingzeit nennt, gilt ein fester Fallback.
 */
public final class RtpTracker {
    /** Server sagt die Wartezeit an, z. B.: „Wartezeit: 10 Sekunden“. */
    private static final Pattern WAIT =
        Pattern.compile("(?i)Wartezeit:\\s*(\\d+)\\s*Sekunden");
    /** „Nach erfolgreichem Teleport erhältst du für 60 Sekunden Spawn Schutz.“ */
    private static final Pattern SPAWN =
        Pattern.compile("(?i)für (\\d+) Sekunden Spawn ?Schutz");

    /**
     * All times here are epoch ms; 0 means not active.
     */
    private static long windowUntil;         // Ende des Abbruchfensters
    private static long spawnUntil;          // Ende des Spawn-Schutzes
    private static long lastTeleportAt;      // Zeitpunkt des letzten Teleports
    private static String windowSub = "";    // Farmwelt, in der das Abbruchfenster läuft

    /** Cooldown pro Farmwelt (Sub-Server-Name) → Ende als Epoch-ms. */
    private static final Map<String, Long> COOLDOWNS = new ConcurrentHashMap<>();
    /** Fallback, falls der Server die Abklingzeit nicht explizit sagt. */
    private static final long COOLDOWN_MS = 5 * 60_000L;  // Fallback 5 min

    // evtl. Abklingzeit-Meldung des Servers („… noch 3:25 …“ / „… noch 2 Minuten …“).
    private static final Pattern CD_MSG = Pattern.compile(
            "(?i)(?:noch|erst in|abklingzeit|cooldown)\\D{0,30}?(?:(\\d+):(\\d{2})|(\\d+)\\s*(minuten|minute|min|sekunden|sekunde|sek|s)\\b)");

    /** Anzahl der Farmwelten („farm-1“ … „farm-N“). */
    private static final int FARMS = 12;
    /** RTP, das wartet, bis die Ziel-Farmwelt erreicht ist. */
    private static String hopCmd;
    /**
     * hopCmd null means no hop is pending; the fields below hold that hop's state.
     */
    private static int hopFarm;
    private static int hopArrivedTicks;
    private static long hopDeadline;
    private static String hopFrom = "";
    private static Object hopLevel;
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("multimod");

    /** Farm-Nr aus einem Sub-Server-Namen („OPSUCHTFARM01“ → 1). */
    public static int farmNumber(String sub) {
        if (sub == null || !sub.toUpperCase(java.util.Locale.ROOT).contains("FARM")) return 0;
        // Takes the first run of one or two digits, e.g. "OPSUCHTFARM01" → 1. No "FARM" or no
        // digits gives 0.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2})").matcher(sub);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** Wechselt per /nav zur gewünschten Farmwelt. */
    public static void travel(class_310 mc, int farm) {
        if (mc.method_1562() != null && farm >= 1 && farm <= FARMS)
            mc.method_1562().method_45730("nav farm-" + farm);
    }
    private static long armedUntil;          // Warte-Fenster nach /rtp
    private static long lastTargetCmdAt;     // wann zuletzt ein rtp … confirm kam
    private static boolean bypass;           // interne Sends nicht erneut umleiten

    public static void register() {
        loadCooldowns();
        // /rtp abfangen: bei Abklingzeit Farmwelt wechseln oder eigenes Menü öffnen.
        net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents.ALLOW_COMMAND.register(cmd -> {
            if (!DropHiderConfig.modEnabled) return true;   // Master aus → Befehle unangetastet
            String c = cmd.trim().toLowerCase(java.util.Locale.ROOT);
            class_310 mc = class_310.method_1551();
            if (bypass) { bypass = false; return true; }           // interner Send
            // Abklingzeit-/Hop-Prüfung zuerst (vor Menü)
            if (isRtp(c) && DropHiderConfig.rtpFarmHop && !c.equals("rtp") && !c.equals("randomteleport")
                    && hop(mc, cmd.trim())) return false;
            if (c.equals("rtp") || c.equals("randomteleport")) {
                if (DropHiderConfig.rtpReplaceMenu || (DropHiderConfig.rtpPlotMenu && inPlotWorld(mc))) {
                    // Eigenes RTP-Menü öffnen – der Befehl wird gar nicht erst gesendet.
                    boolean plot = DropHiderConfig.rtpPlotMenu && inPlotWorld(mc);
                    mc.execute(() -> mc.method_1507(new RtpScreen(plot)));
                    return false;
                }
                // Returning false suppresses the original command, because the hop resends it once
                // the target farm is reached.
                return !DropHiderConfig.rtpFarmHop || !hop(mc, cmd.trim());
            }
            return true;
        });
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(
                Perf.tick("RtpTracker", mc -> {
                // The farm is stored only when the world's method_75260 value is a multiple of
                // 100, not on every tick.
                if (mc.field_1687 != null && mc.field_1687.method_75260() % 100 == 0) rememberFarm(mc);
                hopTick(mc);
                rtpCheckTick();
            }));
        // RTP-Eingaben merken und RTP „scharf“ stellen.
        ClientSendMessageEvents.COMMAND.register(cmd -> {
            String c = cmd.trim().toLowerCase(java.util.Locale.ROOT);
            if (c.startsWith("rtp ") && c.endsWith(" confirm")) {
                // This timestamp stops rememberFarm from replacing the explicit target with a
                // biome-based one for 10 minutes.
                lastTargetCmdAt = System.currentTimeMillis();
                DropHiderConfig.rtpLastTarget = c;
                DropHiderConfig.save();
            }
            if (isRtp(c) || c.startsWith("randomtp") || c.startsWith("wild"))
                armedUntil = System.currentTimeMillis() + 90_000L;
        });
    }

    private static boolean isRtp(String c) {
        return c.equals("rtp") || c.startsWith("rtp ") || c.equals("randomteleport")
                || c.startsWith("randomteleport ");
    }

    private static String sub(class_310 mc) {
        return WorldKey.subServer(mc).toUpperCase(java.util.Locale.ROOT);
    }

    /** Verbleibende Abklingzeit in ms für eine Farmwelt (0 = bereit). */
    public static long cooldownLeft(String sub) {
        Long u = COOLDOWNS.get(sub);
        return u == null ? 0 : Math.max(0, u - System.currentTimeMillis());
    }

    private static void setCooldown(String sub, long until) {
        if (sub == null || sub.isEmpty()) return;
        // merge mit max statt put: eine bereits bekannte Abklingzeit wird nie verkürzt.
        COOLDOWNS.merge(sub, until, Math::max);
        saveCooldowns();
    }

    /** Abklingzeiten persistieren (überleben Neustarts). */
    private static void saveCooldowns() {
        long now = System.currentTimeMillis();
        StringBuilder b = new StringBuilder();
        // Only entries still in the future are written, as "KEY=epochms" joined by ";", so expired
        // ones are dropped on each save.
        COOLDOWNS.forEach((k, v) -> { if (v > now) b.append(b.length() > 0 ? ";" : "")
                .append(k).append('=').append(v); });
        DropHiderConfig.rtpCooldowns = b.toString();
        DropHiderConfig.save();
    }

    private static void loadCooldowns() {
        for (String part : DropHiderConfig.rtpCooldowns.split(";")) {
            int i = part.indexOf('=');
            // Skips parts without "=" or with nothing before it, and bad numbers are ignored.
            // Loaded entries may already be expired; cooldownLeft clamps them to 0.
            if (i <= 0) continue;
            try { COOLDOWNS.put(part.substring(0, i), Long.parseLong(part.substring(i + 1))); }
            catch (NumberFormatException ignored) {}
        }
    }

    /** Ist die aktuelle Welt auf Abklingzeit? Springe in eine zufällige freie Farmwelt. */
    private static boolean hop(class_310 mc, String cmd) {
        String cur = sub(mc);
        int n = farmNumber(cur);
        // No hop from non-farm or nether worlds, when the current farm is ready, or without a
        // connection.
        if (n == 0 || cur.contains("NETHER") || cooldownLeft(cur) <= 0
                || mc.method_1562() == null) return false;
        List<Integer> free = new ArrayList<>();
        // Keys for other farms are built from the current name, e.g. farmKey(3, "OPSUCHTFARM07")
        // gives "OPSUCHTFARM03".
        for (int f = 1; f <= FARMS; f++) if (f != n && cooldownLeft(farmKey(f, cur)) <= 0) free.add(f);
        if (free.isEmpty()) return false;        // alle auf Abklingzeit → normal RTP-en lassen
        int target = free.get(new java.util.Random().nextInt(free.size()));
        hopCmd = cmd;
        hopFarm = target;
        hopArrivedTicks = 0;
        hopFrom = cur;
        hopLevel = mc.field_1687;
        // The hop gives up 45 s after it starts.
        hopDeadline = System.currentTimeMillis() + 45_000;
        LOG.info("RTP-Wechsel: {} hat Abklingzeit → farm-{} , danach „{}“", cur, target, cmd);
        msg(mc, I18n.t("RTP-Abklingzeit in ") + pretty(cur) + " (" + clock(cooldownLeft(cur)) + I18n.t(") → wechsle nach Farmwelt ") + target + I18n.t(", RTP folgt dort."));
        mc.execute(() -> travel(mc, target));
        return true;
    }

    /** Farmwelt-Name für Laufnummer f: ersetzt die Nummer im Namen der aktuellen Welt. */
    private static String farmKey(int f, String like) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{1,2}").matcher(like);
        return m.find() ? like.substring(0, m.start()) + String.format("%0" + (m.end() - m.start()) + "d", f)
                + like.substring(m.end()) : "FARMWELT" + f;
    }

    /** „OPSUCHTFARM07“ → „Opsuchtfarm 07“ für nutzerlesbare Meldungen. */
    private static String pretty(String sub) {
        // Inserts a space between a letter and a following digit, then lowercases and capitalizes
        // the first character: "OPSUCHTFARM07" → "Opsuchtfarm 07".
        String n = sub.replaceAll("(?<=[A-Za-z])(?=\\d)", " ").toLowerCase(java.util.Locale.ROOT);
        return n.isEmpty() ? sub : Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    private static void msg(class_310 mc, String text) {
        if (mc.field_1724 != null)
            mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                    .method_10852(class_2561.method_43470(text).method_54663(0xFFFFFF)), false);
    }

    /** Wartet an der Ziel-Farmwelt, sendet dann RTP. */
    private static void hopTick(class_310 mc) {
        if (hopCmd == null) return;
        // While the player, connection or world is missing, or the screen is a class_3928, the hop
        // waits. After the 45 s deadline it is dropped here without a message or report.
        if (mc.field_1724 == null || mc.method_1562() == null || mc.field_1687 == null
                || mc.field_1755 instanceof class_3928) {
            hopArrivedTicks = 0;
            if (System.currentTimeMillis() > hopDeadline) hopCmd = null;
            return;
        }
        String now = sub(mc);
        // Any of three signs counts as arrival: the target farm number, a non-empty sub-server
        // other than the start, or a new world object. So reaching a farm other than the chosen
        // one also triggers the RTP.
        boolean arrived = farmNumber(now) == hopFarm
                || (!now.isEmpty() && !now.equals(hopFrom))
                || mc.field_1687 != hopLevel;   // Weltwechsel
        if (!arrived) {
            hopArrivedTicks = 0;
            if (System.currentTimeMillis() > hopDeadline) {
                msg(mc, I18n.t("Farmwelt-Wechsel hat nicht geklappt – RTP abgebrochen."));
                LOG.info("RTP-Wechsel: Zeit abgelaufen, Welt weiter {}", now);
                TpReport.send("RTP-Farmwelt-Wechsel", "nav farm-" + hopFarm + " → " + hopCmd, 1,
                        "Ziel-Farmwelt nicht erreicht (45 s)", lastServerMsg);
                hopCmd = null;
            }
            return;
        }
        // Arrival must hold for 60 consecutive ticks, about 3 seconds at 20 ticks per second. Any
        // tick without arrival, or with a missing client object, resets the count.
        if (++hopArrivedTicks < 60) return;     // ~3 Sekunden
        String c = hopCmd;
        hopCmd = null;
        LOG.info("RTP-Wechsel: angekommen in {} → sende „{}“", now, c);
        msg(mc, I18n.t("Angekommen – RTP wird ausgeführt …"));
        // bypass makes the ALLOW_COMMAND handler let this send through instead of checking it for
        // a hop again. It is cleared right after in case the handler did not consume it, e.g. with
        // the mod disabled.
        bypass = true;
        // Cleared so a later report carries only server lines received after this RTP.
        lastServerMsg = "";
        mc.method_1562().method_45730(c);
        bypass = false;
        rtpCheckCmd = c;
        rtpCheckUntil = System.currentTimeMillis() + 20_000;
    }

    /** 20 s nach RTP nach Farmwelt-Wechsel ohne Bestätigung → Bug-Report. */
    private static void rtpCheckTick() {
        if (rtpCheckCmd == null || System.currentTimeMillis() < rtpCheckUntil) return;
        TpReport.send("RTP nach Farmwelt-Wechsel", rtpCheckCmd, 1,
                "keine RTP-Bestätigung vom Server (20 s)", lastServerMsg);
        LOG.info("RTP-Wechsel: „{}“ ohne Bestätigung, letzte Meldung: {}", rtpCheckCmd, lastServerMsg);
        rtpCheckCmd = null;
    }

    /** Plotwelt? (CB1–CB6, Redstone- und Luxury-Welten …) */
    static boolean inPlotWorld(class_310 mc) {
        String sub = WorldKey.subServer(mc).toUpperCase(java.util.Locale.ROOT);
        return sub.matches("CB[1-6]") || sub.contains("REDSTONE") || sub.contains("LUXURY");
    }

    /** Merkt die zuletzt betretene Farmwelt. */
    private static void rememberFarm(class_310 mc) {
        String sub = WorldKey.subServer(mc).toUpperCase(java.util.Locale.ROOT);
        boolean nether = sub.contains("NETHER");
        if (!nether && !sub.contains("FARM")) return;
        boolean changed = false;
        String w = nether ? "nether" : "farm";
        if (!w.equals(DropHiderConfig.rtpLastWorld)) { DropHiderConfig.rtpLastWorld = w; changed = true; }
        if (!sub.equals(DropHiderConfig.rtpLastFarm)) { DropHiderConfig.rtpLastFarm = sub; changed = true; }
        // Ziel-Befehl passend zum aktuellen Biom ermitteln –
        // nur wenn in den letzten 10 Minuten KEIN explizites rtp … confirm gesendet wurde.
        if (mc.field_1724 != null && mc.field_1687 != null && System.currentTimeMillis() - lastTargetCmdAt > 600_000) {
            // The biome id path becomes "rtp <path> confirm" and must match a repository command
            // of the same kind, nether or not.
            String biome = mc.field_1687.method_23753(mc.field_1724.method_24515())
                    .method_40230().map(k -> k.method_29177().method_12832()).orElse("");
            for (OpmodRepo.Biome b : OpmodRepo.biomes()) {
                if (b.nether() != nether || biome.isEmpty()) continue;
                if (b.command().equals("rtp " + biome + " confirm") && !b.command().equals(
                        DropHiderConfig.rtpLastTarget)) {
                    DropHiderConfig.rtpLastTarget = b.command(); changed = true; break;
                }
            }
        }
        if (changed) DropHiderConfig.save();
    }

    /** RTP „scharf“: kurz nach /rtp oder in einer Farm-/Netherwelt. */
    private static boolean armed() {
        // Outside the 90 s window, a world key containing FARM or NETHER still counts as armed.
        if (System.currentTimeMillis() < armedUntil) return true;
        class_310 mc = class_310.method_1551();
        String key = WorldKey.current(mc).key().toUpperCase(java.util.Locale.ROOT);
        return key.contains("FARM") || key.contains("NETHER");
    }

    private RtpTracker() {}

    private static String lastServerMsg = "";   // letzte Server-Zeile für den Bug-Report
    private static String rtpCheckCmd;          // RTP nach Farmwelt-Wechsel noch ohne Bestätigung
    private static long rtpCheckUntil;

    /** Server-Chatnachricht auswerten. */
    public static void onMessage(String text) {
        // Server-Zeilen merken (für Bug-Reports, falls nötig).
        if ((hopCmd != null || rtpCheckCmd != null) && text != null)
            lastServerMsg = text.length() > 250 ? text.substring(0, 250) : text;
        // RTP-Bestätigung gesehen → Bug-Watchdog aus.
        if (rtpCheckCmd != null && text != null && (WAIT.matcher(text).find()
                || text.contains("an eine neue Position teleportiert")))
            rtpCheckCmd = null;
        if (!DropHiderConfig.rtpHud || !text.contains("OPSUCHT")) return;   // nur mit HUD und OPSUCHT-Zeilen
        long now = System.currentTimeMillis();

        // „Warteschlange entfernt“ – bricht das rtp ab? Dann Fenster sofort zu.
        if (text.contains("Warteschlange entfernt")) { windowUntil = 0; return; }

        // Spawn-Schutz, wenn scharf oder bis 60 s nach dem letzten Teleport.
        Matcher s0 = SPAWN.matcher(text);
        // Spawn protection lines count only while armed or within 60 s of the last teleport.
        if (s0.find() && (armed() || now - lastTeleportAt < 60_000)) spawnUntil = now + Integer.parseInt(s0.group(1)) * 1000L;

        // UI-Countdown (Abbruchfenster) nur nach scharfem /rtp.
        if (!armed()) return;
        class_310 mc = class_310.method_1551();

        // 1) Wartezeit bekannt → Abbruchfenster (nur UI). Cooldown startet NICHT hier –
        //    er startet erst, wenn das Fenster ohne Abbruch abläuft (siehe lines()).
        Matcher w = WAIT.matcher(text);
        // A wait of 0 seconds opens no window and falls through to the later checks.
        if (w.find() && Integer.parseInt(w.group(1)) > 0) {
            windowUntil = now + Integer.parseInt(w.group(1)) * 1000L;
            windowSub = sub(mc);
            return;
        }

        // 2) Teleport gelungen → Cooldown der aktuellen Farmwelt
        if (text.contains("an eine neue Position teleportiert")) {
            windowUntil = 0;                        // Fenster erledigt
            lastTeleportAt = now;
            setCooldown(sub(mc), now + COOLDOWN_MS);
            // Ends the 90 s window, so further messages are parsed only in farm or nether worlds.
            armedUntil = 0;                   // Warte-Fenster war nur für diesen RTP
            return;
        }

        // 3) Server sagt (evtl.) „Abklingzeit noch N …“ → exakt übernehmen.
        String low = text.toLowerCase(java.util.Locale.ROOT);
        if (low.contains("rtp") || low.contains("teleport")) {
            Matcher cd = CD_MSG.matcher(text);
            if (cd.find()) {
                long ms;
                // "3:25" gives (3 * 60 + 25) * 1000 = 205000 ms and "2 Minuten" gives 120000 ms. A
                // unit starting with "min" means minutes; any other unit means seconds.
                if (cd.group(1) != null) ms = (Long.parseLong(cd.group(1)) * 60 + Long.parseLong(cd.group(2))) * 1000L;
                else ms = Long.parseLong(cd.group(3)) * (cd.group(4).toLowerCase(java.util.Locale.ROOT).startsWith("min") ? 60_000L : 1000L);
                // Only values above 0 and up to 6 minutes are taken; others leave the stored
                // cooldown unchanged.
                if (ms > 0 && ms <= 6 * 60_000L) {
                    String cur = sub(mc);
                    // put, unlike setCooldown, replaces an existing value, so the server's figure
                    // may also shorten a stored cooldown.
                    COOLDOWNS.put(cur, now + ms);
                    saveCooldowns();
                }
            }
        }
    }

    private static String clock(long ms) {
        // Rounds up to whole seconds: 1 ms → "0:01", 61000 ms → "1:01", 0 → "0:00".
        long sec = (ms + 999) / 1000;
        return (sec / 60) + ":" + String.format("%02d", sec % 60);
    }

    /** Zeilen für die HUD. */
    public static List<String[]> lines() {
        long now = System.currentTimeMillis();
        // Fenster abgelaufen → Cooldown dieser Farmwelt ab Fensterende.
        // Abbruch (Warteschlange entfernt) setzt windowUntil auf 0 → kein Cooldown.
        if (windowUntil > 0 && now >= windowUntil) {
            lastTeleportAt = windowUntil;                       // Fensterende gilt als Teleportzeitpunkt
            // The cooldown is only set when the HUD asks for lines. It counts from the window end
            // rather than from now, so a late call still gives the same end time.
            setCooldown(windowSub, windowUntil + COOLDOWN_MS);  // NUR diese Farmwelt
            windowUntil = 0;
        }

        class_310 mc = class_310.method_1551();
        String cur = sub(mc);
        // Nicht in Farm-Welt → zuletzt betretene anzeigen.
        if (!cur.contains("FARM") && !cur.contains("NETHER"))
            cur = DropHiderConfig.rtpLastFarm == null ? "" : DropHiderConfig.rtpLastFarm;
        Long cu = COOLDOWNS.get(cur);
        long cooldownUntil = cu == null ? 0 : cu;

        List<String[]> out = new ArrayList<>();
        if (windowUntil > now)
            out.add(new String[]{I18n.t("RTP abbrechbar"), clock(windowUntil - now), "warn"});
        if (cooldownUntil > now)
            out.add(new String[]{I18n.t("RTP wieder in") + " (" + pretty(cur) + ")", clock(cooldownUntil - now), "bad"});
        else if (cooldownUntil > 0 && now - cooldownUntil < 15_000)
            out.add(new String[]{"RTP", I18n.t("bereit"), "good"});   // 15 s „Bereit“ nach Ablauf
        if (spawnUntil > now)
            out.add(new String[]{I18n.t("Spawn-Schutz"), clock(spawnUntil - now), "good"});
        return out;
    }
}
