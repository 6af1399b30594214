/*
 * Parses job lines from the action bar and wage and XP lines from chat, then adds up earnings, XP
 * and active time per session and per calendar day, and stores the day statistics as JSON.
 * register() loads the file and hooks incoming game messages: overlays go to onActionBar and chat
 * goes to onChat. It also saves on client ticks and on disconnect. Both message paths end in
 * gain(), which updates the static session map, today's Day and its JobDay. Active time grows by
 * the gap since the last activity, capped at the pause length. The query methods read the same
 * static fields.
 */
package de.fenrilio.drophider.jobs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.perf.Perf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wertet die Job-Aktionsleiste aus; Lohn und Bauarbeiter-XP kommen über den Chat.
 * Taktet über einen Leerlauf-Timer; Statistik pro Tag je Job aufgeschlüsselt, höchstens 365 Tage.
 */
public final class JobTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");

    /** Bekannte Jobs, nach denen in Aktionsleiste und Chat gesucht wird. */
    public static final List<String> JOBS = List.of(
            "Minenarbeiter", "Holzfäller", "Gräber", "Jäger", "Fischer", "Farmer", "Builder");

    /**
     * German number format: either dot-grouped thousands such as 1.234.567 or plain digits, each
     * with an optional comma decimal part. The grouped branch comes first so that "1.234" matches
     * whole instead of as "1".
     */
    private static final Pattern NUMBER = Pattern.compile("\\d{1,3}(?:\\.\\d{3})+(?:,\\d+)?|\\d+(?:,\\d+)?");
    /**
     * Two branches: an amount before the dollar sign, with an optional k/M suffix, lands in group
     * 1. An amount after the dollar sign lands in group 2, and there its suffix must not be
     * followed by a letter. take() reads whichever group matched.
     */
    private static final Pattern MONEY = Pattern.compile(
            "((?:\\d{1,3}(?:\\.\\d{3})+(?:,\\d+)?|\\d+(?:,\\d+)?)\\s?[kKmM]?)\\s*\\$"
                    + "|\\$\\s*((?:\\d{1,3}(?:\\.\\d{3})+(?:,\\d+)?|\\d+(?:,\\d+)?)[kKmM]?(?![a-zA-Zäöü]))");
    private static final Pattern PERCENT = Pattern.compile("(\\d+(?:,\\d+)?)\\s*%");
    /**
     * Case-insensitive; accepts "Level", "Lvl", "Lvl." or "Stufe" followed by the level digits in
     * group 1.
     */
    private static final Pattern LEVEL = Pattern.compile("(?i)(?:Level|Lvl\\.?|Stufe)\\s*(\\d+)");
    private static final Pattern BUILDER_XP = Pattern.compile(
            "Du hast ([\\d.,]+) XP für deinen Job (\\S+) erhalten");
    private static final Pattern WAGE = Pattern.compile("Du hast deinen Lohn von ([\\d.,]+\\s?[kKmM]?)\\s*\\$");
    /**
     * Strips § formatting codes so the patterns see plain text.
     */
    private static final Pattern COLOR = Pattern.compile("(?i)§[0-9a-fk-orx]");

    /** Sitzungswerte je Job. */
    public static final class Session {

        public final String job;
        public double money;
        public double xp;
        /** Aktueller Fortschritt in % (NaN = unbekannt). */
        public double percent = Double.NaN;
        /** Fortschritt zu Beginn der Messung im aktuellen Level. */
        public double percentStart = Double.NaN;
        /**
         * -1 means no level has been read yet; onActionBar compares against it to detect a level
         * change.
         */
        public int level = -1;
        /** Aktivzeit beim Erfassen von percentStart. */
        long percentStartActive;
        long lastAt;

        Session(String job) {
            this.job = job;
        }
    }

    /** Tagessummen. */
    public static final class Day {

        public double money;
        public double xp;
        public double wages;
        public long activeMs;
        /**
         * Days that have no jobs entries still carry XP here; range() and series() fall back to
         * it.
         */
        public Map<String, Double> xpByJob = new TreeMap<>();
        public Map<String, JobDay> jobs = new TreeMap<>();
        /**
         * Indexed by local hour of day, 0 to 23, as taken in gain().
         */
        public double[] moneyByHour = new double[24];

        /** Lesezugriff; legt die Map an, falls sie fehlt. */
        public Map<String, JobDay> jobs() {
            // Guards against a null map coming from deserialized data, so callers can iterate
            // without checks.
            if (jobs == null) {
                jobs = new TreeMap<>();
            }
            return jobs;
        }

        /** Lesezugriff; legt das Array an, falls es fehlt oder nicht 24 Stunden hat. */
        public double[] moneyByHour() {
            if (moneyByHour == null || moneyByHour.length != 24) {
                moneyByHour = new double[24];
            }
            return moneyByHour;
        }
    }

    /** Tageswerte je Job. */
    public static final class JobDay {

        public double money;
        public double xp;
        public long actions;
        public long activeMs;
        public long firstAt, lastAt;
        public int levelFrom = -1, levelTo = -1;
        /**
         * -1 marks that no percentage has been seen that day.
         */
        public double percentFrom = -1, percentTo = -1;
        public double[] moneyByHour = new double[24];

        public double[] moneyByHour() {
            if (moneyByHour == null || moneyByHour.length != 24) {
                moneyByHour = new double[24];
            }
            return moneyByHour;
        }

        /** Verdienst je Aktion (NaN ohne Aktionen). */
        public double moneyPerAction() {
            return actions == 0 ? Double.NaN : money / actions;
        }

        public double moneyPerHour() {
            // Returns NaN under one minute of activity. Example: 500 money over 30 active minutes
            // gives 500 / 0.5 = 1000 per hour.
            return activeMs < 60_000 ? Double.NaN : money / (activeMs / 3_600_000.0);
        }

        public double xpPerHour() {
            return activeMs < 60_000 ? Double.NaN : xp / (activeMs / 3_600_000.0);
        }

        /** Addiert die Werte eines anderen Eintrags hinzu. */
        void add(JobDay o) {
            money += o.money;
            xp += o.xp;
            actions += o.actions;
            activeMs += o.activeMs;
            // A firstAt of 0 means unset, so only a real timestamp from the other entry can
            // replace it, and only the earlier one wins.
            if (o.firstAt > 0 && (firstAt == 0 || o.firstAt < firstAt))
                firstAt = o.firstAt;
            lastAt = Math.max(lastAt, o.lastAt);
            double[] h = o.moneyByHour();
            for (int i = 0; i < 24; i++)
                moneyByHour()[i] += h[i];
            // levelFrom is taken from the first entry that has one and levelTo from the last.
            // range() feeds days in ascending key order, so the result spans the earliest to the
            // latest reading.
            if (levelFrom < 0 && o.levelFrom >= 0) {
                levelFrom = o.levelFrom;
                percentFrom = o.percentFrom;
            }
            if (o.levelTo >= 0) {
                levelTo = o.levelTo;
                percentTo = o.percentTo;
            }
        }
    }

    private JobTracker() {}

    /**
     * Insertion order keeps sessions() in the order the jobs first earned something.
     */
    private static final Map<String, Session> sessions = new LinkedHashMap<>();
    private static String lastJob;
    /**
     * Stays false until the first gain after start or reset; that first gain clears the session
     * counters.
     */
    private static boolean started;
    /** Aufsummierte Aktivzeit bis zur letzten Aktivität. */
    private static long activeMillis;
    private static long lastActivityAt;

    /**
     * Keyed by LocalDate.toString() (yyyy-MM-dd), so string order is chronological. firstKey() and
     * save() cast to TreeMap, so this must stay a TreeMap; load() rewraps the data for that
     * reason.
     */
    private static Map<String, Day> days = new TreeMap<>();
    private static long lastSave;
    private static double wages;
    /**
     * Set by every change to day data; save() writes only when it is set.
     */
    private static boolean dirty;

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("jobs.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final long HIDE_AFTER_MS = 10 * 60_000L;

    public static void register() {
        load();
        // Returning false hides the message. An overlay is hidden only when it was recognized as a
        // job line and hiding is enabled; chat always passes.
        ClientReceiveMessageEvents.ALLOW_GAME.register((class_2561 text, boolean overlay) -> {
            if (!active()) {
                return true;
            }
            String line = COLOR.matcher(text.getString()).replaceAll("");
            if (overlay) {
                return !onActionBar(line) || !DropHiderConfig.jobHideActionBar;
            }
            onChat(line);
            return true;
        });
        ClientTickEvents.END_CLIENT_TICK.register(
                Perf.tick("JobTracker", client -> {
                    long now = System.currentTimeMillis();
                    // Throttles saving to at most once a minute while changes are pending.
                    if (dirty && now - lastSave > 60_000)
                        save();
                }));
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> save());
    }

    /** Für das Aktionsleisten-Paket: true, wenn es unterdrückt werden soll. */
    public static boolean onActionBarPacket(class_2561 text) {
        if (!active() || text == null) {
            return false;
        }
        // The same evaluation as the overlay hook, but returns true to suppress.
        return onActionBar(COLOR.matcher(text.getString()).replaceAll("")) && DropHiderConfig.jobHideActionBar;
    }

    public static boolean active() {
        return DropHiderConfig.isModuleActive(DropHiderConfig.Module.JOBS);
    }

    private static long pauseMs() {
        // Never below 3 seconds; for example a setting of 0 gives 3000 ms.
        return Math.max(3, DropHiderConfig.jobPauseSeconds) * 1000L;
    }

    private static String jobIn(String text) {
        // Returns the first entry of JOBS that occurs anywhere in the text, so list order decides
        // overlaps.
        for (String job : JOBS) {
            if (text.contains(job)) {
                return job;
            }
        }
        return null;
    }

    /**
     * Wertet eine Aktionsleiste aus; true, wenn sie als Job-Zeile erkannt wurde.
     */
    static boolean onActionBar(String text) {
        String job = jobIn(text);
        if (job == null || !text.contains("$")) {
            return false;
        }
        // Wraps the comma-separated setting in commas to match whole entries. "Fischer,Farmer"
        // becomes ",Fischer,Farmer,", which contains ",Farmer," but not ",Farm,".
        if (!("," + DropHiderConfig.jobTracked + ",").contains("," + job + ",")) {
            return false;
        }
        // Marks character positions already claimed by money, percent and level. The first
        // remaining number whose start is unclaimed is taken as XP. Example: "Farmer +12,5 XP 3,2$
        // 45% Level 7" gives money 3.2, percent 45, level 7 and XP 12.5.
        boolean[] used = new boolean[text.length() + 1];
        double money = take(MONEY, text, used);
        double percent = take(PERCENT, text, used);
        double level = take(LEVEL, text, used);
        double xp = Double.NaN;
        Matcher m = NUMBER.matcher(text);
        while (m.find()) {
            if (!used[m.start()]) {
                xp = parse(m.group());
                break;
            }
        }
        // A line counts only when it yields both an XP number and an amount of money.
        if (Double.isNaN(xp) || Double.isNaN(money)) {
            return false;
        }
        long now = System.currentTimeMillis();
        // gain() runs first because it creates the session that sessions.get needs on the next
        // line.
        gain(job, money, xp, now);
        Session s = sessions.get(job);
        if (!Double.isNaN(level) && !Double.isNaN(percent)) {
            // The percent baseline restarts on a level change, so untilLevelUp() measures progress
            // only within the current level.
            if ((int) level != s.level || Double.isNaN(s.percentStart)) {
                s.level = (int) level;
                s.percentStart = percent;
                s.percentStartActive = activeMillis(now);
            }
            s.percent = percent;
            JobDay jd = today().jobs().get(job);
            if (jd != null) {
                // The first reading of the day fixes levelFrom and percentFrom; each later reading
                // moves levelTo and percentTo.
                if (jd.levelFrom < 0) {
                    jd.levelFrom = (int) level;
                    jd.percentFrom = percent;
                }
                jd.levelTo = (int) level;
                jd.percentTo = percent;
            }
        }
        return true;
    }

    /** Chat-Zeilen: Lohn und XP-Meldungen für einen Job. */
    static void onChat(String text) {
        Matcher wage = WAGE.matcher(text);
        // Wages go to the session and day totals but not through gain(), so they add no action and
        // no active time. The return keeps a wage line from also being checked for XP.
        if (wage.find()) {
            double v = parse(wage.group(1));
            wages += v;
            today().wages += v;
            dirty = true;
            return;
        }
        Matcher builder = BUILDER_XP.matcher(text);
        if (builder.find()) {
            String job = jobIn(builder.group(2));
            if (job != null) {
                // Builder XP counts as an action with zero money and adds active time like an
                // action bar line.
                gain(job, 0, parse(builder.group(1)), System.currentTimeMillis());
            }
        }
    }

    /** Erster Treffer des Musters; markiert die belegten Zeichen. */
    private static double take(Pattern p, String text, boolean[] used) {
        Matcher m = p.matcher(text);
        if (!m.find()) {
            return Double.NaN;
        }
        // MONEY fills group 1 or group 2; PERCENT and LEVEL always fill group 1. Only the number's
        // own characters are marked, not the sign or suffix.
        int g = m.group(1) != null ? 1 : 2;
        for (int i = m.start(g); i < m.end(g); i++) {
            used[i] = true;
        }
        return parse(m.group(g));
    }

    /** „4.126.878,875k" ≙ DE-Zahlenformat inkl. k/M-Suffix. */
    private static double parse(String s) {
        // Example: "4.126.878,875k" loses the k (factor 1000), then the dots and the comma become
        // a decimal point: 4126878.875 × 1000. Dots are always treated as thousands separators.
        s = s.trim();
        double f = 1;
        if (s.endsWith("k") || s.endsWith("K")) {
            f = 1_000;
        } else if (s.endsWith("m") || s.endsWith("M")) {
            f = 1_000_000;
        }
        if (f > 1) {
            s = s.substring(0, s.length() - 1).trim();
        }
        try {
            return Double.parseDouble(s.replace(".", "").replace(',', '.')) * f;
        } catch (NumberFormatException e) {
            // NaN makes onActionBar reject the line.
            return Double.NaN;
        }
    }

    private static void gain(String job, double money, double xp, long now) {
        long add = 0;
        // The first gain of a session starts from zero and adds no active time, because there is
        // no earlier activity to measure from.
        if (!started) {
            sessions.clear();
            started = true;
            activeMillis = 0;
            wages = 0;
        } else {
            // The gap is clamped at 0 if the clock goes backwards and capped at the pause length.
            // With a 5 s pause, a 12 s gap adds 5000 ms.
            add = Math.min(Math.max(0, now - lastActivityAt), pauseMs());
            activeMillis += add;
        }
        lastActivityAt = now;
        lastJob = job;
        Session s = sessions.computeIfAbsent(job, Session::new);
        s.money += money;
        s.xp += xp;
        s.lastAt = now;
        Day d = today();
        d.money += money;
        d.xp += xp;
        d.activeMs += add;
        d.xpByJob.merge(job, xp, Double::sum);
        JobDay jd = d.jobs().computeIfAbsent(job, k -> new JobDay());
        jd.money += money;
        jd.xp += xp;
        jd.actions += 1;
        jd.activeMs += add;
        if (jd.firstAt == 0)
            jd.firstAt = now;
        jd.lastAt = now;
        // The hour comes from the local clock, like the date key in today().
        int hour = LocalTime.now().getHour();
        d.moneyByHour()[hour] += money;
        jd.moneyByHour()[hour] += money;
        dirty = true;
    }

    /** Gibt es Verdienste, die noch angezeigt werden sollen? */
    public static boolean visible(long now) {
        if (!started) {
            return false;
        }
        // The hide delay is at least one minute. Without idle hiding, any started session is
        // visible.
        return !DropHiderConfig.jobHideIdle || now - lastActivityAt <= Math.max(1, DropHiderConfig.jobHideMinutes) * 60_000L;
    }

    /** Ob der Timer gerade pausiert. */
    public static boolean paused(long now) {
        return started && now - lastActivityAt > pauseMs();
    }

    /** Effektive Verdienstzeit (Pausen ≤ konfiguriert einberechnet). */
    public static long activeMillis(long now) {
        if (!started) {
            return 0;
        }
        // Adds the running gap up to the pause length, so the timer keeps running live until a
        // pause begins and then stops growing.
        return activeMillis + Math.min(Math.max(0, now - lastActivityAt), pauseMs());
    }

    public static Session current() {
        return lastJob == null ? null : sessions.get(lastJob);
    }

    /** Kopie der Sitzungswerte aller Jobs. */
    public static List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    public static double money() {
        double m = 0;
        for (Session s : sessions.values()) {
            m += s.money;
        }
        return m;
    }

    public static double xp() {
        double x = 0;
        for (Session s : sessions.values()) {
            x += s.xp;
        }
        return x;
    }

    public static double wages() {
        return wages;
    }

    /** Hochrechnung pro Stunde über die aktive Zeit (NaN unter 20 s). */
    public static double perHour(double amount, long now) {
        long active = activeMillis(now);
        // Example: 300 money over 30 active minutes gives 300 / 0.5 = 600 per hour.
        return active < 20_000 ? Double.NaN : amount / (active / 3_600_000.0);
    }

    /**
     * Geschätzte Zeit bis zum Levelaufstieg; -1, wenn nicht abschätzbar.
     */
    public static long untilLevelUp(Session s, long now) {
        if (s == null || Double.isNaN(s.percent) || Double.isNaN(s.percentStart)) {
            return -1;
        }
        double gained = s.percent - s.percentStart;
        long time = activeMillis(now) - s.percentStartActive;
        if (gained <= 0 || time < 20_000) {
            return -1;
        }
        // Linear extrapolation. A rise from 20 % to 30 % in 600000 ms gives (100 − 30) / 10 ×
        // 600000 = 4200000 ms, which is 70 minutes.
        return (long) ((100 - s.percent) / gained * time);
    }

    /** Setzt die Sitzung zurück (Tagesdaten bleiben). */
    public static void resetSession() {
        // Clears only session state; days and the dirty flag stay as they are, so nothing is saved
        // by a reset.
        sessions.clear();
        started = false;
        activeMillis = 0;
        lastActivityAt = 0;
        wages = 0;
        lastJob = null;
    }

    private static Day today() {
        return days.computeIfAbsent(LocalDate.now().toString(), k -> new Day());
    }

    /** Einträge der letzten N Tage, neueste zuerst. */
    public static List<Map.Entry<String, Day>> lastDays(int n) {
        List<Map.Entry<String, Day>> list = new ArrayList<>(days.entrySet());
        Collections.reverse(list);
        // Days are iterated in ascending key order; reversing puts the newest first. The result is
        // a sublist view of a fresh list.
        return list.size() > n ? list.subList(0, n) : list;
    }

    /** Tageswerte eines Jobs für jeden Tag im Zeitraum. */
    public static List<Map.Entry<String, JobDay>> series(String job, String from, String to) {
        List<Map.Entry<String, JobDay>> out = new ArrayList<>();
        // Both dates must be ISO strings and the range is inclusive. Days without data yield an
        // empty JobDay, and a from after to yields an empty list.
        LocalDate d = LocalDate.parse(from), end = LocalDate.parse(to);
        while (!d.isAfter(end)) {
            Day day = days.get(d.toString());
            JobDay jd = new JobDay();
            if (day != null) {
                JobDay v = day.jobs().get(job);
                if (v != null) {
                    jd.add(v);
                } else if (day.xpByJob != null && day.xpByJob.containsKey(job)) {
                    // Older days without a jobs entry give only their XP.
                    jd.xp = day.xpByJob.get(job);
                }
            }
            out.add(Map.entry(d.toString(), jd));
            d = d.plusDays(1);
        }
        return out;
    }

    public static List<String> dayKeys() {
        return new ArrayList<>(days.keySet());
    }

    public static String todayKey() {
        return LocalDate.now().toString();
    }

    /** Summiert einen Zeitraum inkl. je-Job-Aufgliederung. */
    public static Day range(String from, String to) {
        Day r = new Day();
        for (var e : days.entrySet()) {
            // Plain string comparison works because the keys are ISO dates; both ends are
            // inclusive.
            if (e.getKey().compareTo(from) < 0 || e.getKey().compareTo(to) > 0) {
                continue;
            }
            Day d = e.getValue();
            r.money += d.money;
            r.xp += d.xp;
            r.wages += d.wages;
            r.activeMs += d.activeMs;
            if (d.xpByJob != null) {
                d.xpByJob.forEach((k, v) -> r.xpByJob.merge(k, v, Double::sum));
            }
            for (var j : d.jobs().entrySet()) {
                r.jobs().computeIfAbsent(j.getKey(), k -> new JobDay()).add(j.getValue());
            }
            /* Tage ohne je-Job-Einträge: XP aus xpByJob übernehmen */
            if (d.xpByJob != null && d.jobs().isEmpty()) {
                d.xpByJob.forEach((k, v) -> r.jobs().computeIfAbsent(k, x -> new JobDay()).xp += v);
            }
            double[] h = d.moneyByHour();
            for (int i = 0; i < 24; i++) {
                r.moneyByHour()[i] += h[i];
            }
        }
        return r;
    }

    /** Ältestes vorhandenes Datum. */
    public static String firstKey() {
        // With no stored days, today's key is returned.
        return days.isEmpty() ? todayKey() : ((TreeMap<String, Day>) days).firstKey();
    }

    public static Day day(String key) {
        Day d = days.get(key);
        // An unknown key returns a new detached Day; changes to it are not stored.
        return d == null ? new Day() : d;
    }

    private static void load() {
        try {
            if (!Files.exists(FILE)) {
                return;
            }
            // Deserializes into a TreeMap of date key to Day; a null result from empty content
            // leaves the current map untouched.
            Map<String, Day> loaded =
                    GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8),
                            new TypeToken<TreeMap<String, Day>>() {}.getType());
            if (loaded != null) {
                days = new TreeMap<>(loaded);
            }
        } catch (Exception e) {
            LOGGER.warn("Job-Statistik nicht lesbar: {}", e.toString());
            // Keep a copy of the unreadable file, because the next save replaces it.
            try {
                Files.copy(FILE, FILE.resolveSibling("jobs.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception copyError) {
                LOGGER.warn("Job-Statistik nicht gesichert: {}", copyError.toString());
            }
        }
    }

    /** Speichert nur bei geändertem Bestand. */
    public static void save() {
        if (!dirty) {
            return;
        }
        // The flag is cleared before writing, so a failed write is not retried until the next
        // change sets it again.
        dirty = false;
        lastSave = System.currentTimeMillis();
        /* höchstens 365 Tage behalten */
        while (days.size() > 365) {
            days.remove(((TreeMap<String, Day>) days).firstKey());
        }
        try {
            Files.createDirectories(FILE.getParent());
            // Writes the whole map as pretty-printed JSON over the previous file.
            Files.writeString(FILE, GSON.toJson(days), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Job-Statistik nicht speicherbar: {}", e.toString());
        }
    }
}
