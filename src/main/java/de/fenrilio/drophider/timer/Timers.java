/*
 * Runs named countdown timers kept in a static list that is rebuilt from the config string once
 * and written back after every change. Public methods that touch the list lock on the class. A
 * client-tick hook ends expired timers, samples the balance for the earnings report, removes
 * finished timers and saves. Sound, title and chat output happen outside the lock. Presets are
 * re-read from their config string on each call, parse and format convert between text, seconds
 * and milliseconds, and the HUD draws one row per running timer.
 */
package de.fenrilio.drophider.timer;

import de.fenrilio.drophider.util.Balance;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/** Countdown-Timer: unbegrenzt viele, frei benennbar, mit Ton + Titel wenn abgelaufen,
 *  Chat-Meldung beim Starten, Vorlagen zum Direktstart und optional kleinem HUD. */
public final class Timers {

    /**
     * end is an absolute System.currentTimeMillis() value and total is the duration in seconds.
     * left() clamps at 0, so an expired timer reports 0 and never a negative value.
     */
    public record Timer(String name, long end, int total) {
        public long left() { return Math.max(0, end - System.currentTimeMillis()); }
    }

    public record Preset(String name, int seconds) {
    }

    /**
     * Only read or changed under the class lock. running() hands out an immutable copy, so callers
     * never iterate the live list while tick removes entries.
     */
    private static final List<Timer> RUNNING = new java.util.ArrayList<>();
    /** Saldo je laufendem Timer bei Start – nach Dauer -> verdientes Geld. */
    private static final java.util.Map<String, Double> START_BAL = new java.util.HashMap<>();
    /** Saldo des gerade abgelaufenen Timers, bis die Abrechnung gedruckt wird. */
    private static final java.util.Map<String, Double> DONE_BAL = new java.util.HashMap<>();

    // Genauere Verdienst-Messung: Saldo-Änderungen seit Timer-Start sammeln, in
    // 60s-Abschnitten bewerten und Abschnitte über PAY_LIMIT (Pays, Auszahlungen)
    // auslassen.
    private static final class Earn {
        double last;       // letzter Saldo (Anker)
        double bucket;     // Änderungen im aktuellen 60s-Abschnitt
        double sum;        // bewertetes Verdienst bis jetzt
        double excluded;   // großflächige Bewegungen (Pays/Auszahlungen)
        long bucketStart;
        Earn(double bal, long now) { last = bal; bucketStart = now; }
        /**
         * Moves the bucket into sum or excluded by its absolute size, then starts a new bucket at
         * now. A bucket of +150000 goes to excluded, while -2000 or +80000 goes to sum. Both
         * totals keep their sign.
         */
        void close(long now) {
            if (Math.abs(bucket) > PAY_LIMIT) excluded += bucket; else sum += bucket;
            bucket = 0; bucketStart = now;
        }
    }
    /**
     * Keyed by key(t) while a timer runs. When a timer expires, tick moves its record to
     * DONE_EARN, where it waits until finished reads it and removes it.
     */
    private static final java.util.Map<String, Earn> EARN = new java.util.HashMap<>();
    private static final java.util.Map<String, Earn> DONE_EARN = new java.util.HashMap<>();
    /** Darüber: Pay/Shop statt Spende. */
    public static final double PAY_LIMIT = 100_000;

    /**
     * The end time and the name together tell apart timers with the same name, unless they also
     * end in the same millisecond. For example, end 90000 and name Farm give "90000|Farm".
     */
    private static String key(Timer t) {
        return t.end() + "|" + t.name();
    }

    /**
     * Set by the first load() call, so the config string is parsed only once per run.
     */
    private static boolean loaded;
    /**
     * Counts down the title alarm in ticks. finished sets it to 100, and tick decrements it.
     */
    private static int alarmTicks;
    private static String alarmName = "";

    private Timers() {
    }

    public static void register() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(de.fenrilio.drophider.perf.Perf.tick("Timers", Timers::tick));
    }

    /**
     * load() runs first, so the first call after startup already includes timers restored from the
     * config.
     */
    public static synchronized List<Timer> running() {
        load();
        return List.copyOf(RUNNING);
    }

    public static synchronized void start(String name, int seconds) {
        load();
        if (seconds <= 0) return;
        // A blank or null name falls back to the formatted duration, so 90 seconds gives "1:30".
        // The multiplication by 1000L is done in long, so large second counts do not overflow int.
        String n = name == null || name.isBlank() ? format(seconds * 1000L) : name.trim();
        Timer t = new Timer(n, System.currentTimeMillis() + seconds * 1000L, seconds);
        RUNNING.add(t);
        // Kontostand für die Verdienst-Abrechnung merken.
        double bal = Balance.read(class_310.method_1551());
        // A NaN balance means no value could be read. The timer still starts, and tick may record
        // the start balance later, within the timer's first minute.
        if (!Double.isNaN(bal)) START_BAL.put(key(t), bal);
        save();
        msg(de.fenrilio.drophider.I18n.t("Timer gestartet: ") + n + " (" + format(seconds * 1000L) + ")");
    }

    /** Stoppt den Timer an {@code index} (in der angezeigten Liste). */
    public static synchronized boolean stop(int index) {
        load();
        // The index refers to the order that running() returns. An out-of-range index returns
        // false and does not save.
        if (index < 0 || index >= RUNNING.size()) return false;
        RUNNING.remove(index);
        save();
        return true;
    }

    public static synchronized int stopAll() {
        load();
        // Returns how many timers were removed. The config is saved even when the list was already
        // empty.
        int n = RUNNING.size();
        RUNNING.clear();
        save();
        return n;
    }

    /** Stoppt alle Timer mit diesem Namen (gibt die Anzahl zurück). */
    public static synchronized int stop(String name) {
        load();
        int before = RUNNING.size();
        // Names are compared case-insensitively after trimming the argument. Saving happens only
        // when at least one timer was removed.
        RUNNING.removeIf(t -> t.name().equalsIgnoreCase(name.trim()));
        if (RUNNING.size() != before) save();
        return before - RUNNING.size();
    }

    /* ---------------- Persistenz ---------------- */

    private static void load() {
        if (loaded) return;
        // The flag is set before parsing, so broken entries are never retried. Each entry is
        // name|end|total with an optional |startBalance, and entries are separated by ';'. An
        // entry with fewer than three fields or bad numbers is skipped. A bad fourth field still
        // keeps the timer, because it is added before that field is parsed.
        loaded = true;
        for (String part : de.fenrilio.drophider.DropHiderConfig.timerRunning.split(";")) {
            String[] f = part.split("\\|");
            if (f.length >= 3) {
                try {
                    Timer t = new Timer(f[0], Long.parseLong(f[1]), Integer.parseInt(f[2]));
                    RUNNING.add(t);
                    // Bilanz-Startwert übernehmen
                    if (f.length >= 4) START_BAL.put(key(t), Double.parseDouble(f[3]));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * Writes the same format that load() reads, then drops START_BAL and EARN entries that belong
     * to no running timer. Because of this pruning, tick copies the data of expired timers into
     * the DONE maps before calling save.
     */
    private static void save() {
        StringBuilder b = new StringBuilder();
        for (Timer t : RUNNING) {
            if (b.length() > 0) b.append(';');
            b.append(clean(t.name())).append('|').append(t.end()).append('|').append(t.total());
            Double bal = START_BAL.get(key(t));
            if (bal != null) b.append('|').append(bal);
        }
        // Bilanzen beendeter Timer fallen weg
        START_BAL.keySet().removeIf(k -> RUNNING.stream().noneMatch(t -> key(t).equals(k)));
        EARN.keySet().removeIf(k -> RUNNING.stream().noneMatch(t -> key(t).equals(k)));
        de.fenrilio.drophider.DropHiderConfig.timerRunning = b.toString();
        de.fenrilio.drophider.DropHiderConfig.save();
    }

    private static String clean(String s) {
        // Removes the separators from names, so "a|b;c" is stored as "a/b,c" and cannot split an
        // entry.
        return s.replace("|", "/").replace(";", ",");
    }

    /* ---------------- Vorlagen ---------------- */

    /** Vorlagen aus der Config. */
    public static List<Preset> presets() {
        List<Preset> out = new java.util.ArrayList<>();
        // Entries need a name and whole-number seconds. Anything else is dropped silently.
        for (String part : de.fenrilio.drophider.DropHiderConfig.timerPresets.split(";")) {
            String[] f = part.split("\\|");
            if (f.length >= 2) {
                try {
                    out.add(new Preset(f[0], Integer.parseInt(f[1])));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return out;
    }

    public static void savePresets(List<Preset> list) {
        StringBuilder b = new StringBuilder();
        for (Preset p : list) {
            if (b.length() > 0) b.append(';');
            b.append(clean(p.name())).append('|').append(p.seconds());
        }
        de.fenrilio.drophider.DropHiderConfig.timerPresets = b.toString();
        de.fenrilio.drophider.DropHiderConfig.save();
    }

    public static void addPreset(String name, int seconds) {
        List<Preset> list = new java.util.ArrayList<>(presets());
        // An existing preset with the same name, compared case-insensitively, is replaced. The new
        // one goes to the end of the list.
        list.removeIf(p -> p.name().equalsIgnoreCase(name.trim()));
        list.add(new Preset(name.trim(), seconds));
        savePresets(list);
    }

    public static void removePreset(int index) {
        List<Preset> list = new java.util.ArrayList<>(presets());
        // An out-of-range index leaves the list unchanged, but it is still written back to the
        // config.
        if (index >= 0 && index < list.size()) list.remove(index);
        savePresets(list);
    }

    /* ---------------- Zeit-Parsing ---------------- */

    private static final Pattern PART = Pattern.compile(
            "(\\d+(?:[.,]\\d+)?)\\s*(stunden?|std|h|minuten?|min|m|sekunden?|sek|s)?");

    /** Parst "300", "5m", "1m30s", "1:30" o. ä. in Sekunden – oder {@code -1},
     *  wenn es keine sinnvolle Zeitangabe ist. */
    public static int parse(String text) {
        if (text == null) return -1;
        // All spaces are removed, so "1 h 30 min" is matched as "1h30min".
        String s = text.trim().toLowerCase(java.util.Locale.ROOT).replace(" ", "");
        if (s.isEmpty()) return -1;
        // The colon form folds each field in base 60: "1:02:03" gives (1*60+2)*60+3 = 3723. A
        // result of 0 returns -1.
        if (s.matches("\\d+(:\\d{1,2}){1,2}")) {           // 1:30 oder 1:02:03
            String[] f = s.split(":");
            int sec = 0;
            for (String x : f) sec = sec * 60 + Integer.parseInt(x);
            return sec > 0 ? sec : -1;
        }
        Matcher m = PART.matcher(s);
        int pos = 0;
        double total = 0;
        while (m.find()) {
            // Each unit part must start exactly where the previous one ended. In "5mx3" the second
            // match starts at 3 while pos is 2, so the result is -1.
            if (m.start() != pos) return -1;               // Lücke = Müll
            pos = m.end();
            double v = Double.parseDouble(m.group(1).replace(',', '.'));
            // A number with no unit counts as minutes. Units that start with h, std or stunde
            // count as hours, other units starting with s count as seconds, and everything else
            // counts as minutes. For example, "1,5h" gives 5400 and "1m30s" gives 90.
            String u = m.group(2) == null ? "min" : m.group(2); // nackte Zahl = Minuten
            total += u.startsWith("h") || u.startsWith("std") || u.startsWith("stunde") ? v * 3600
                    : u.startsWith("s") ? v : v * 60;
        }
        // Trailing text that no part matched, or a total outside 1 to 604800 seconds, gives -1.
        // "0.5s" fails, while "1.4s" rounds to 1.
        if (pos != s.length() || total < 1 || total > 604_800) return -1; // max 7 Tage
        return (int) Math.round(total);
    }

    /** 272000 ms -> "4:32" / "1:02:03". */
    public static String format(long millis) {
        // Rounds up to whole seconds, so 1 ms shows as 0:01 and 0 shows as 0:00. For example,
        // 272000 ms is 272 s, which is 4:32.
        long s = (millis + 999) / 1000;
        long h = s / 3600, m = s / 60 % 60, sec = s % 60;
        return h > 0 ? String.format(java.util.Locale.ROOT, "%d:%02d:%02d", h, m, sec)
                : String.format(java.util.Locale.ROOT, "%d:%02d", m, sec);
    }

    /* ---------------- Ablauf ---------------- */

    private static void tick(class_310 mc) {
        // Expired timers are collected under the lock, but finished is called only after the lock
        // is released.
        List<Timer> done = new java.util.ArrayList<>();
        synchronized (Timers.class) {
            load();
            for (Timer t : RUNNING) if (t.left() <= 0) done.add(t);
            // Abgelaufene Timer: letzte Saldo-Änderung anhängen, dann einfrieren.
            for (Timer t : done) {
                Double b = START_BAL.get(key(t));
                // START_BAL is copied out first, because the save() call below prunes entries of
                // removed timers.
                if (b != null) DONE_BAL.put(key(t), b);
                Earn e = EARN.remove(key(t));
                if (e != null) {
                    double bal = Balance.read(mc);
                    if (!Double.isNaN(bal)) {
                        // The last balance change is added and the bucket is closed early. This
                        // way a final bucket shorter than 60 s still counts.
                        e.bucket += bal - e.last;
                        e.last = bal;
                    }
                    e.close(System.currentTimeMillis());
                    DONE_EARN.put(key(t), e);
                }
            }
            // Verdienst-Messung: alle 20 Ticks vergleichen, in 60s-Abschnitten bewerten.
            if (mc.field_1724 != null && mc.field_1724.field_6012 % 20 == 0) {
                double bal = Balance.read(mc);
                if (!Double.isNaN(bal)) {
                    long nowMs = System.currentTimeMillis();
                    for (Timer t : RUNNING) {
                        if (t.left() <= 0) continue;
                        Earn e = EARN.get(key(t));
                        if (e == null) {
                            // The first sample only sets the anchor. Balance changes between the
                            // start and this sample are not counted in EARN.
                            EARN.put(key(t), new Earn(bal, nowMs));
                            continue;
                        }
                        // Adds the change since the last sample. With an anchor of 1000 and a new
                        // balance of 1250, the bucket grows by 250 and the anchor becomes 1250.
                        e.bucket += bal - e.last;
                        e.last = bal;
                        // A bucket closes once 60 s have passed since bucketStart. A single pay of
                        // 200000 inside one bucket therefore makes that whole bucket excluded.
                        if (nowMs - e.bucketStart >= 60_000) e.close(nowMs);
                    }
                }
            }
            // Fehlt einem laufenden Timer der Startwert, ihn in seiner ersten Minute nachholen.
            if (mc.field_1724 != null && mc.field_1724.field_6012 % 20 == 0) {
                for (Timer t : RUNNING) {
                    if (START_BAL.containsKey(key(t)) || t.left() <= 0) continue;
                    double bal = Balance.read(mc);
                    if (Double.isNaN(bal)) continue;
                    // The backfill applies only while less than 60 s have elapsed. With total 600
                    // and 570000 ms left, 30000 ms have elapsed, so the balance is recorded.
                    if (t.total() * 1000L - t.left() < 60_000) START_BAL.put(key(t), bal);
                }
            }
            if (!done.isEmpty()) {
                // Removal and saving happen only when something finished. Saving also prunes
                // START_BAL and EARN for those timers.
                RUNNING.removeAll(done);
                save();
            }
        }
        for (Timer t : done) finished(mc, t);
        // Alarmbild (~ 5 Sekunden, blinkt)
        if (alarmTicks > 0 && mc.field_1724 != null) {
            alarmTicks--;
            // blinkt, bis weniger als 40 Ticks übrig sind; dann bleibt der Titel
            // einmal stehen und der Alarm endet
            boolean on = alarmTicks < 40 || alarmTicks / 4 % 2 == 0;
            if (on) {
                // Once below 40, the titles are set a single time, with the timing values 40 and
                // 10 instead of 6 and 0.
                mc.field_1705.method_34001(0, alarmTicks < 40 ? 40 : 6, alarmTicks < 40 ? 10 : 0);
                mc.field_1705.method_34004(class_2561.method_43470(de.fenrilio.drophider.I18n.t("ZEIT ABGELAUFEN!"))
                        .method_27695(class_124.field_1061, class_124.field_1067));
                mc.field_1705.method_34002(class_2561.method_43470(alarmName)
                        .method_27692(class_124.field_1061));
            } else {
                // The off phase of the blink calls method_34003 instead of setting the titles.
                mc.field_1705.method_34003();
            }
            // Zeroing the counter right after the final title is set stops the block from running
            // on later ticks.
            if (alarmTicks < 40) alarmTicks = 0; // fertig -> wieder echte Titel frei
        }
    }

    private static void finished(class_310 mc, Timer t) {
        if (de.fenrilio.drophider.DropHiderConfig.timerSound) {
            mc.method_1483().method_4873(net.minecraft.class_1109.method_4757(
                    net.minecraft.class_3417.field_15195, 1f, 1f));
        }
        if (de.fenrilio.drophider.DropHiderConfig.timerTitle) {
            // A timer that finishes later restarts the alarm at 100 and replaces the name shown.
            alarmTicks = 100;
            alarmName = t.name();
        }
        msg(de.fenrilio.drophider.I18n.t("Timer abgelaufen: ") + t.name());
        // Geld-Bilanz: über den Timer verdientes Guthaben nachrechnen.
        Double start = DONE_BAL.remove(key(t));
        Earn e = DONE_EARN.remove(key(t));
        double now = Balance.read(mc);
        double diff;
        // Prefers the bucketed sum, which leaves out buckets above PAY_LIMIT. Without an Earn
        // record it uses the raw difference from the start balance: a start of 5000 and a current
        // balance of 7500 give +2500. If neither source is available, no report is printed.
        if (e != null) {
            diff = e.sum; // genaues, in 60s-Abschnitten bewertetes Verdienst
        } else if (start == null || Double.isNaN(now)) {
            return;
        } else {
            diff = now - start;
        }
        if (mc.field_1724 == null) return;
        class_5250 line = class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                .method_10852(class_2561.method_43470((de.fenrilio.drophider.I18n.t("In ")) + format(t.total() * 1000L) + (de.fenrilio.drophider.I18n.t(" verdient: "))).method_54663(0xFFFFFF))
                .method_10852(class_2561.method_43470((diff >= 0 ? "+" : "−") + Balance.format(Math.abs(diff)) + "$")
                        .method_27695(diff >= 0 ? class_124.field_1060 : class_124.field_1061,
                                class_124.field_1067));
        // The excluded amount is appended in grey only when it is nonzero.
        if (e != null && e.excluded != 0) line.method_10852(class_2561.method_43470(
                (de.fenrilio.drophider.I18n.t(" (ohne ")) + (e.excluded >= 0 ? "+" : "−")
                        + Balance.format(Math.abs(e.excluded)) + (de.fenrilio.drophider.I18n.t("$ Pays/Auszahlungen)"))).method_54663(0x8E9099));
        mc.field_1724.method_7353(line, false);
    }

    private static void msg(String text) {
        class_310 mc = class_310.method_1551();
        // Without a player, the message is dropped.
        if (mc.field_1724 == null) return;
        mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                .method_10852(class_2561.method_43470(text).method_54663(0xFFFFFF)), false);
    }

    /* ---------------- HUD ---------------- */

    private static int W = 120;

    public static boolean hudShown() {
        return de.fenrilio.drophider.DropHiderConfig.timerHud;
    }

    /**
     * The position comes from config fractions of the screen size and is clamped so the box stays
     * on screen. The width uses W as it was set by the latest draw. For example, at scale 1.5 with
     * 2 rows, the height is round(46*1.5) = 69.
     */
    public static int[] bounds(class_310 mc, int rows) {
        int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
        float s = de.fenrilio.drophider.DropHiderConfig.timerHudScale;
        int w = Math.round(W * s);
        int h = Math.round((Math.max(1, rows) * 22 + 2) * s);
        int x = Math.max(0, Math.min(sw - w, Math.round(de.fenrilio.drophider.DropHiderConfig.timerHudX * sw)));
        int y = Math.max(0, Math.min(sh - h, Math.round(de.fenrilio.drophider.DropHiderConfig.timerHudY * sh)));
        return new int[]{x, y, w, h};
    }

    private static final int ROW = 22;

    public static void render(net.minecraft.class_332 g, net.minecraft.class_9779 dt) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn if the HUD option is off, HudLook hides "timer", there is no player,
        // mc.field_1690.field_1842 is set, or no timer is running.
        if (!hudShown() || de.fenrilio.drophider.hud.HudLook.hidden("timer") || mc.field_1724 == null || mc.field_1690.field_1842) return;
        List<Timer> list = running();
        if (list.isEmpty()) return;
        draw(g, mc, list);
    }

    /** Beispielanzeige fürs HUD-Editor-Fenster. */
    public static void drawPreview(net.minecraft.class_332 g, class_310 mc) {
        List<Timer> list = running();
        // With no timers running, the editor shows a sample timer with 272 s left out of 600.
        draw(g, mc, list.isEmpty()
                ? List.of(new Timer(de.fenrilio.drophider.I18n.t("Beispiel"), System.currentTimeMillis() + 272_000, 600))
                : list);
    }

    private static void draw(net.minecraft.class_332 g, class_310 mc, List<Timer> list) {
        // The width is at least 80 and at most 260, and fits the widest name plus its time plus 18
        // pixels. For example, a 50 px name and a 24 px time give 92. The result is stored in W,
        // which bounds also reads.
        int need = 80;
        for (Timer t : list) need = Math.max(need, mc.field_1772.method_1727(t.name())
                + mc.field_1772.method_1727(format(t.left())) + 18);
        W = Math.min(need, 260);
        int[] b = bounds(mc, list.size());
        float s = de.fenrilio.drophider.DropHiderConfig.timerHudScale;
        org.joml.Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        // Translating before scaling places the box at screen-pixel coordinates, while everything
        // drawn after it uses unscaled layout units.
        pose.translate(b[0], b[1]);
        pose.scale(s, s);
        int h = list.size() * 22 + 2;
        de.fenrilio.drophider.hud.HudLook.background(g, "timer", 0, 0, W, h, () -> de.fenrilio.drophider.gui.ui.Theme.box(g, 0, 0, W, h, 0xD0101216, 0xFF2A2D35));
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            Timer t = list.get(i);
            int y = 1 + i * 22;
            long left = t.left();
            boolean last10 = left <= 10_000;
            // During the last 10 s, the time colour flips every 250 ms, based on whether now/250
            // is odd or even.
            boolean blinkOff = last10 && (now / 250) % 2 == 1; // alle 250 ms umschalten
            int col = last10 ? (blinkOff ? 0xFF7A1A1A : 0xFFFF3B3B) : 0xFFFFFFFF;
            String time = format(left);
            // The name is shortened to leave room for the time plus a 12 px margin.
            g.method_51433(mc.field_1772, mc.field_1772.method_27523(t.name(), W - 12 - mc.field_1772.method_1727(time)),
                    5, y + 3, 0xFFB8BCC6, false);
            g.method_51433(mc.field_1772, time, W - 5 - mc.field_1772.method_1727(time), y + 3, col, false);
            // This is the fraction of time remaining, and a total of 0 gives 0. For example,
            // 272000 ms left of 600 s gives about 0.453.
            float frac = t.total() > 0 ? Math.min(1f, left / (t.total() * 1000f)) : 0f;
            g.method_25294(5, y + 14, W - 5, y + 17, 0xFF24262D);
            int bar = Math.round((W - 10) * frac);
            // The bar is red during the last 10 s, the accent colour below 25% remaining, and
            // green otherwise.
            g.method_25294(5, y + 14, 5 + bar, y + 17,
                    last10 ? 0xFFFF3B3B : frac < 0.25f ? de.fenrilio.drophider.gui.ui.Theme.ACCENT : de.fenrilio.drophider.gui.ui.Theme.GREEN);
        }
        // This pop undoes the pushMatrix call above, so the translate and scale do not carry over
        // to other HUD drawing.
        pose.popMatrix();
    }
}
