/*
 * Runs an incremental emerald clicker in which the emerald balance grows from clicks and from
 * bought buildings, and upgrades, global boosts, fame and a temporary ×7 lucky bonus multiply that
 * output. All progress sits in one static State that state() loads lazily from a JSON file in the
 * config directory, crediting half of the production made while away, and that save() writes back.
 * The static tick() keeps production running while the tab is closed. The instance methods
 * update(), render() and click() handle animation, drawing and input. render() stores the emerald
 * geometry, the list layout and a list of clickable rectangles in fields that click() and scroll()
 * then read, so input only hits what the most recent frame drew.
 */
package de.fenrilio.drophider.games;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_5481;

import org.joml.Matrix3x2fStack;

/** Incremental: Smaragde klicken, Gebäude kaufen, Upgrades, Ruhm-Prestige. Läuft auch bei geschlossenem Reiter (Tick). */
public final class Clicker implements Game {

    /**
     * cost is the price of the first unit; eps is the base output per unit before eps() applies
     * the upgrade doubling and the global, fame and lucky multipliers.
     */
    record Building(String name, class_1792 icon, double cost, double eps) {} // eps = Smaragde pro Sekunde

    /**
     * The index of each entry is used for owned[i], for upgrade targets and for unlocking, because
     * renderBuildings shows a building only once the one before it is owned or half its cost has
     * been earned overall.
     */
    static final List<Building> B = List.of(
        new Building("Dorfbewohner", class_1802.field_8086, 15, 0.1),
        new Building("Weizenfeld", class_1802.field_8861, 100, 1),
        new Building("Mine", class_1802.field_8403, 1100, 8),
        new Building("Händlerstand", class_1802.field_16315, 12000, 47),
        new Building("Marktplatz", class_1802.field_16307, 130000, 260),
        new Building("Bank", class_1802.field_8494, 1400000, 1400),
        new Building("Tempel", class_1802.field_8668, 20000000, 7800),
        new Building("Netherportal", class_1802.field_8281, 330000000, 44000),
        new Building("Endportal", class_1802.field_8827, 5100000000L, 260000),
        new Building("Drachenhort", class_1802.field_8712, 75000000000L, 1600000));

    // kind: 0 = Gebäude-Boost, 1 = Klick-Boost, 2 = globaler Boost
    record Upgrade(String name, String desc, class_1792 icon, double cost, int kind, int target, int need) {}
    /**
     * The static block fills this once and then sorts it by cost. Click boxes store indexes into
     * this list and purchases are stored by name, so upgrade names must stay unique.
     */
    static final List<Upgrade> U = new ArrayList<>();

    /**
     * These are parallel arrays with one entry per tier. Tier t of a building needs TIER_NEED[t]
     * owned units and costs the base cost times TIER_COST[t]. For example, the third Mine tier
     * needs 25 Mines and costs 1100 × 500 = 550,000.
     */
    private static final int[] TIER_NEED = {1, 5, 25, 50, 100, 150};
    private static final double[] TIER_COST = {10, 50, 500, 50_000, 5_000_000, 500_000_000};
    private static final String[] TIER_NAME = {"Gute", "Starke", "Meister-", "Legendäre", "Mythische", "Göttliche"};
    static {
        // Each building gets one kind-0 upgrade per tier, with target set to the building index
        // and need set to the required owned count.
        for (int i = 0; i < B.size(); i++) {
            Building b = B.get(i);
            for (int t = 0; t < TIER_NEED.length; t++)
                U.add(new Upgrade(TIER_NAME[t] + " " + b.name(),
                    b.name() + " produzieren doppelt so viel", b.icon(), b.cost() * TIER_COST[t], 0, i, TIER_NEED[t]));
        }
        class_1792[] picks = {class_1802.field_8647, class_1802.field_8387, class_1802.field_8403,
            class_1802.field_8335, class_1802.field_8377, class_1802.field_22024};
        String[] pn = {"Holz", "Stein", "Eisen", "Gold", "Diamant", "Netherit"};
        double[] pc = {100, 500, 10_000, 100_000, 10_000_000, 1e9};
        // Pickaxe upgrades are kind 1 with target and need both equal to t. available() always
        // lets tier 0 through and otherwise demands at least t click upgrades already bought, so
        // they unlock one after another.
        for (int t = 0; t < picks.length; t++)
            U.add(new Upgrade(pn[t] + "-Spitzhacke",
                t < 2 ? "Klicks bringen doppelt so viel" : "Klicks bringen zusätzlich 1 % deiner Produktion pro Sekunde",
                picks[t], pc[t], 1, t, t));
        // Global boosts are kind 2, and each adds 10 % to total production. Tier t needs t boosts
        // already bought and all-time earnings of a tenth of its cost, for example 100,000 for the
        // first one.
        double[] gc = {1e6, 1e8, 1e10, 1e12};
        for (int t = 0; t < gc.length; t++)
            U.add(new Upgrade("Smaragd-Glanz " + "I".repeat(t + 1), "Gesamte Produktion +10 %",
                class_1802.field_8733, gc[t], 2, t, t));
        // Sorting puts the cheapest upgrades first in the grid. Equal costs keep their insertion
        // order because List.sort is stable.
        U.sort((a, b) -> Double.compare(a.cost(), b.cost()));
    }

    // ---------- Zustand (persistent) ----------
    static final class State {
        /**
         * This is the spendable balance, which purchases reduce and prestige sets to zero.
         */
        double emeralds;
        double earned;      // seit Neustart
        /**
         * Unlike earned, this is never reset, and it drives fameGain, building visibility and
         * global-boost unlocks.
         */
        double allTime;
        long clicks;
        /**
         * Wall-clock milliseconds of the last production step or save. tick() measures elapsed
         * time from it, and state() measures offline time from it.
         */
        long last;
        /**
         * Indexed like B. state() pads or trims a loaded array to B.size().
         */
        int[] owned = new int[B.size()];
        List<String> bought = new ArrayList<>();
        int fame;
        /**
         * Milliseconds until which the ×7 lucky multiplier applies. A value of 0, as set on
         * prestige, means the bonus is inactive.
         */
        double luckyUntil;
    }

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("klicker.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * state() creates this lazily. The static helpers read st directly, so state() must have run
     * before has(), eps(), earn() or cost() are called.
     */
    private static State st;
    /**
     * state() sets this when it credits offline earnings, and update() shows it once as a toast
     * and then clears it.
     */
    private static String offlineMsg = "";
    /**
     * Time of the last save, which tick() uses to save again after 30 seconds. It starts at 0, so
     * the first productive tick saves.
     */
    private static long lastSave;

    static State state() {
        if (st == null) {
            // A missing file, a read error or a parse failure all leave st null, so a new State is
            // used instead.
            try { if (Files.exists(FILE)) st = GSON.fromJson(Files.readString(FILE), State.class); } catch (Exception ignored) {}
            if (st == null) st = new State();
            // Gson can leave these fields null or sized for a different building list. copyOf pads
            // missing entries with zero and drops extra ones, so owned[i] is valid for every index
            // of B.
            if (st.owned == null || st.owned.length != B.size()) st.owned = Arrays.copyOf(st.owned == null ? new int[0] : st.owned, B.size());
            if (st.bought == null) st.bought = new ArrayList<>();
            // Offline-Einnahmen: 50 % weiterproduzieren, max. 7 Tage.
            long now = System.currentTimeMillis();
            // Offline time is capped at 7 days and credited at half the production without the
            // lucky bonus. For example, 10/s over one hour gives 10 × 3600 × 0.5 = 18,000. Gains
            // under 1 are dropped without a message. eps() and earn() read st, so this step must
            // come after st is assigned.
            if (st.last > 0 && now > st.last) {
                double secs = Math.min(7 * 86400.0, (now - st.last) / 1000.0);
                double gain = eps(false) * secs * 0.5;
                if (gain >= 1) { earn(gain); offlineMsg = I18n.t("Während du weg warst: +") + fmt(gain) + I18n.t(" Smaragde (50 %)"); }
            }
            // Moving last to now makes the first tick() count from load time, so the offline span
            // is not credited a second time.
            st.last = now;
        }
        return st;
    }

    /**
     * Does nothing if the state was never loaded. It stamps last so the next load measures offline
     * time from this moment, and it ignores write failures but still updates lastSave.
     */
    public static void save() {
        if (st == null) return;
        st.last = System.currentTimeMillis();
        try { Files.createDirectories(FILE.getParent()); Files.writeString(FILE, GSON.toJson(st)); } catch (Exception ignored) {}
        lastSave = System.currentTimeMillis();
    }

    /** Tick — von außerhalb des Reiters aufgerufen, damit die Produktion online weiterläuft. */
    public static void tick(net.minecraft.class_310 mc) {
        State s = state();
        long now = System.currentTimeMillis();
        double dt = (now - s.last) / 1000.0;
        // Returning before last is updated lets calls closer than 50 ms accumulate until a later
        // call covers them. A negative gap from a clock change also returns here.
        if (dt < 0.05) return;
        s.last = now;
        if (dt > 5) dt = 5;                       // kein Riesensprung bei Stottern
        // This path includes the lucky bonus, unlike offline and cash rewards. Because of the
        // 5-second cap, a 20-second stall credits only 5 seconds of output.
        earn(eps(true) * dt);
        if (now - lastSave > 30_000) save();
    }

    /**
     * Raises all three totals together, while spending only ever reduces emeralds.
     */
    private static void earn(double v) { st.emeralds += v; st.earned += v; st.allTime += v; }

    // ---------- Werte ----------
    static boolean has(Upgrade u) { return st.bought.contains(u.name()); }
    /**
     * Counts the bought upgrades of one kind. The global multiplier, the click value and the
     * unlock checks all depend on it.
     */
    static int count(int kind) { int n = 0; for (Upgrade u : U) if (u.kind() == kind && has(u)) n++; return n; }
    /**
     * Doubles the base output once for each bought tier of that building. For example, a Mine with
     * three tiers gives 8 × 2³ = 64 per unit.
     */
    static double buildingEps(int i) {
        double m = 1;
        for (Upgrade u : U) if (u.kind() == 0 && u.target() == i && has(u)) m *= 2;
        return B.get(i).eps() * m;
    }
    /**
     * Sums owned × buildingEps, then multiplies by 1 + 0.1 per global boost, by 1 + 0.01 per fame
     * point, and by 7 while the lucky bonus runs and withLucky is true. For example, 10
     * Dorfbewohner give 1.0; with two boosts and fame 5 that becomes 1.0 × 1.2 × 1.05 = 1.26/s.
     */
    static double eps(boolean withLucky) {
        double sum = 0;
        for (int i = 0; i < B.size(); i++) sum += st.owned[i] * buildingEps(i);
        sum *= 1 + 0.1 * count(2);
        sum *= 1 + 0.01 * st.fame;
        if (withLucky && System.currentTimeMillis() < st.luckyUntil) sum *= 7;
        return sum;
    }
    /**
     * Starts at 1, doubles for each of the first two pick upgrades up to 4, adds 1 % of production
     * without the lucky bonus per pick beyond the second, then applies fame. For example, 4 picks
     * at 1000/s give 4 + 20 = 24, and fame 10 raises that to 26.4.
     */
    static double clickValue() {
        int c = count(1);
        double v = Math.pow(2, Math.min(2, c));           // erste 2 Picks verdoppeln je
        v += eps(false) * 0.01 * Math.max(0, c - 2);      // ab dem 3. Pick: +1 % der Produktion
        return v * (1 + 0.01 * st.fame);
    }
    /**
     * Adds the price of each next unit at base × 1.15^(owned + k). For example, buying 10
     * Dorfbewohner from zero costs 15 × (1.15¹⁰ − 1) / 0.15 ≈ 304.6.
     */
    static double cost(int i, int amount) {               // geometrisch (×1,15)
        double base = B.get(i).cost(), sum = 0;
        for (int k = 0; k < amount; k++) sum += base * Math.pow(1.15, st.owned[i] + k);
        return sum;
    }
    /**
     * An upgrade that is already bought is never available. The default branch also covers kind 2,
     * which requires earlier boosts and enough all-time earnings.
     */
    static boolean available(Upgrade u) {
        if (has(u)) return false;
        return switch (u.kind()) {
            case 0 -> st.owned[u.target()] >= u.need();
            case 1 -> u.target() == 0 || count(1) >= u.target();
            default -> count(2) >= u.target() && st.allTime >= u.cost() / 10;
        };
    }
    /**
     * Takes floor(cbrt(allTime / 10¹²)) minus the fame already held, never below zero. For
     * example, 8 × 10¹² gives 2 and 27 × 10¹² gives 3. allTime survives prestige, so total fame
     * follows lifetime earnings instead of stacking.
     */
    static int fameGain() { return Math.max(0, (int) Math.floor(Math.cbrt(st.allTime / 1e12)) - st.fame); }

    /** Kompakte Zahlenanzeige mit Suffixen (k, Mio, Mrd …). */
    public static String fmt(double v) {
        // Below 1000, non-integers under 10 keep one decimal and everything else is floored with
        // German digit grouping. Larger values are divided by 1000 once per suffix, so 1,234,567
        // becomes "1,23 Mio". Past the last suffix the number keeps growing.
        if (v < 1000) return v < 10 && v != Math.floor(v) ? String.format(Locale.GERMANY, "%.1f", v)
            : String.format(Locale.GERMANY, "%,.0f", Math.floor(v));
        String[] suf = {"k", " Mio", " Mrd", " Bio", " Brd", " Trio", " Trd", " Quad"};
        int i = -1;
        while (v >= 1000 && i < suf.length - 1) { v /= 1000; i++; }
        return String.format(Locale.GERMANY, v < 10 ? "%.2f%s" : v < 100 ? "%.1f%s" : "%.0f%s", v, suf[i]);
    }

    // ---------- UI-Zustand ----------
    private final Random rnd = new Random();
    private final Fx fx = new Fx();
    private final ClickerScene scene = new ClickerScene();
    /**
     * Each drop holds its x position as a fraction of the scene width, its y in pixels, its fall
     * speed in px/s and its item scale.
     */
    private final List<float[]> rain = new ArrayList<>();      // x,y,speed,scale
    private double rainAcc;
    private float time, squash;
    /**
     * Each entry holds the click position, its age in seconds and the value shown. It fades and is
     * removed after 1.2 s.
     */
    private final List<float[]> floats = new ArrayList<>();    // x,y,age,value
    private int tab;
    private int buyAmount = 1;
    private float bounce;
    /**
     * Seconds until the next gold emerald. The first one comes 60–150 s after creation and later
     * ones 90–240 s after the previous.
     */
    private double luckyIn = 60 + Math.random() * 90;
    /**
     * While this is above zero, the gold emerald is drawn, sparkles and can be clicked.
     */
    private double luckyShow;
    /**
     * luckyX and luckyY are fractions of the scene chosen at spawn. luckyPx and luckyPy are pixel
     * positions written by render() and read by update() and click().
     */
    private float luckyX, luckyY, luckyPx, luckyPy;
    /**
     * Makes prestige a two-click action. Clicking any other box clears it.
     */
    private boolean confirmFame;
    private String toast = "";
    private long toastUntil;

    // Layout (beim Zeichnen berechnet, von den Klicks mitbenutzt)
    private int ex, ey, er, listX, listY, listW, rowH = 22, scroll;
    /**
     * Rebuilt every frame. kind 0 = building, 1 = upgrade, 9 = gold emerald, 10 = tab, 11 = buy
     * amount, 12 = prestige. The index is the building index, the position in U, or the tab
     * number.
     */
    private final List<int[]> boxes = new ArrayList<>();   // x, y, w, h, kind, index

    @Override public String id() { return "klicker"; }
    @Override public String name() { return I18n.t("Smaragd-Klicker"); }
    @Override public String help() { return I18n.t("Smaragd klicken · Gebäude produzieren von selbst · läuft auch bei geschlossenem Reiter weiter"); }
    /**
     * Progress lives in the static state, so a reset leaves it untouched.
     */
    @Override public void reset() {}
    @Override public void close() { save(); }

    @Override
    public void update(double dt) {
        State s = state();
        if (!offlineMsg.isEmpty()) { say(offlineMsg); offlineMsg = ""; }

        // After a click, bounce falls from 1 to 0 in about 1/6 s and squash in about 1/7 s.
        bounce = Math.max(0, bounce - (float) dt * 6);
        squash = Math.max(0, squash - (float) dt * 7);
        time += dt;
        fx.update(dt);
        scene.update(dt, s.owned);

        // Smaragd-Regen: Tempo steigt logarithmisch mit der Produktion.
        double rate = Math.min(5, Math.log10(eps(true) + 1) * 0.9);
        // For example, 1000/s gives log10(1001) × 0.9 ≈ 2.7 drops per second. The cap of 5 is
        // reached at about 360,000/s.
        rainAcc += rate * dt;
        while (rainAcc >= 1 && rain.size() < 30) {
            rainAcc -= 1;
            rain.add(new float[]{rnd.nextFloat(), -12, 25 + rnd.nextFloat() * 25, 0.45f + rnd.nextFloat() * 0.3f});
        }
        // When the 30-drop cap stops the loop, the leftover amount is dropped so no burst of drops
        // follows later.
        if (rainAcc > 1) rainAcc = 0;
        for (float[] r : rain) r[1] += r[2] * (float) dt;
        // render() also skips drops below the scene height before they reach 600.
        rain.removeIf(r -> r[1] > 600);

        // Glänzender Gold-Smaragd: sporadisch, verschwindet nach 12 s.
        if (luckyShow > 0) {
            // For small dt this yields about 12 sparkles per second around the last drawn
            // position.
            if (rnd.nextFloat() < dt * 12)
                fx.burst(luckyPx + rnd.nextInt(17) - 8, luckyPy + rnd.nextInt(17) - 8, 1, 0xFFFFF3A0, 6, 2, 0.6f, 0);
        }

        for (float[] f : floats) f[2] += (float) dt;
        floats.removeIf(f -> f[2] > 1.2f);

        // The spawn timer only runs while no gold emerald is showing.
        if (luckyShow > 0) {
            luckyShow -= dt;
        } else {
            luckyIn -= dt;
            if (luckyIn <= 0) {
                luckyShow = 12;
                luckyIn = 90 + rnd.nextDouble() * 150;
                luckyX = 0.15f + rnd.nextFloat() * 0.7f;
                luckyY = 0.2f + rnd.nextFloat() * 0.6f;
            }
        }
    }

    /**
     * The toast replaces any current one and stays for 4 seconds.
     */
    private void say(String s) { toast = s; toastUntil = System.currentTimeMillis() + 4000; }

    private void sound(float pitch) {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4757(class_3417.field_26980, pitch, 0.6f));
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        // Everything that click() relies on (boxes, ex/ey/er, the list layout) is recomputed here
        // each frame.
        State s = state();
        boxes.clear();
        // The left pane takes 40 % of the width but at least 110 px. The right list gets the rest
        // after a 6 px gap.
        int lw = Math.max(110, (int) (w * 0.4));
        int rx = x + lw + 6, rw = w - lw - 6;

        // ===== LINKS: die Szene =====
        g.method_25296(x, y, x + lw, y + h, 0xFF0F1A13, 0xFF08100B);
        g.method_44379(x, y, x + lw, y + h);
        for (float[] r : rain) {                   // Regen zuerst (Hintergrund), HUD liegt obendrauf
            if (r[1] > h + 12) continue;
            var rp = g.method_51448();
            rp.pushMatrix();
            rp.translate(x + 6 + r[0] * (lw - 12), y + r[1]);
            rp.scale(r[3], r[3]);
            g.method_51427(new class_1799(class_1802.field_8687), -8, -8);
            rp.popMatrix();
        }
        g.method_44380();
        // Abdunkeln für bessere Lesbarkeit.
        g.method_25294(x, y, x + lw, y + h, 0x40000000);

        // Bodenlinie der Szene
        int gy = y + h - 16;

        g.method_44379(x, y, x + lw, y + h);   // Szene auf die linke Hälfte begrenzen
        scene.render(g, f, fx, x, lw, y + 34, gy, y + h, s.owned, count(1));
        g.method_44380();

        // Vordergrund-Werte über der Szene
        String cnt = fmt(s.emeralds);
        var pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x + lw / 2f, y + 6);
        pose.scale(1.6f, 1.6f);
        g.method_51433(f, cnt, -f.method_1727(cnt) / 2, 0, 0xFF5AD07A, true);
        pose.popMatrix();
        // The ×7 marker and the gold colour follow the same lucky window that eps(true) uses.
        boolean lucky = System.currentTimeMillis() < s.luckyUntil;
        String ps = I18n.t("pro Sek: ") + fmt(eps(true)) + (lucky ? "  ×7!" : "");
        g.method_51433(f, ps, x + (lw - f.method_1727(ps)) / 2, y + 22, lucky ? 0xFFFFD700 : 0xFFB8BCC6, false);

        // Der Smaragd: mittig zwischen den Werten oben und dem Boden.
        int eTop = y + 44, eBot = gy - 26;
        // The radius is at least 10 and at most a quarter of the pane width or half the vertical
        // gap. For example, lw 200 and a 120 px gap give min(50, 60) = 50.
        er = Math.max(10, Math.min(lw / 4, (eBot - eTop) / 2));
        ex = x + lw / 2;
        ey = (eTop + eBot) / 2;
        // Uses the same circle test as click(), so the hover glow matches the clickable area.
        boolean hoverE = Math.hypot(mx - ex, my - ey) < er;

        // Lichtstrahlen hinter dem Smaragd
        int rays = 12;
        // The ray length pulses by ±8 % around 1.35 × er.
        float rayLen = er * (1.35f + 0.08f * (float) Math.sin(time * 2));
        float rot = time * 0.35f;
        int rayCol = lucky ? 0xFFFFE070 : 0xFF5AD07A;
        for (int i = 0; i < rays; i++) {
            pose.pushMatrix();
            pose.translate(ex, ey);
            // Spaces the 12 rays evenly over 2π and turns the whole fan slowly over time.
            pose.rotate(rot + i * 6.2832f / rays);
            int wdt = Math.max(2, er / 7);
            g.method_25296(-wdt, 0, wdt, Math.round(rayLen),
                Fx.alpha(rayCol, (lucky ? 0.35f : 0.18f) + (hoverE ? 0.08f : 0f)),
                Fx.alpha(rayCol, 0f));
            pose.popMatrix();
        }
        // Der Smaragd selbst (schaukelt leicht, wippt beim Klick mit)
        float sc = er / 8f * (1 + bounce * 0.12f) * (hoverE ? 1.05f : 1f);
        // With sc = er / 8, the item drawn from −8 to 8 spans the circle's diameter 2·er. A click
        // adds up to 12 % to its size and hovering adds 5 %.
        pose.pushMatrix();
        pose.translate(ex, ey);
        pose.rotate((float) Math.sin(time * 1.5f) * 0.06f);
        pose.scale(sc * (1 + squash * 0.14f), sc * (1 - squash * 0.12f)); // Klick: plattdrücken + gummiband zurück
        g.method_51427(new class_1799(class_1802.field_8687), -8, -8);
        pose.popMatrix();

        // Klick-Zahlen
        for (float[] fl : floats) {
            // Alpha falls linearly from 255 to 0 over 1.2 s while the number rises 30 px per
            // second.
            int a = Math.max(0, Math.min(255, (int) (255 * (1 - fl[2] / 1.2f))));
            String t = "+" + fmt(fl[3]);
            g.method_51433(f, t, (int) fl[0] - f.method_1727(t) / 2, (int) (fl[1] - fl[2] * 30),
                (a << 24) | 0x9BFF7A, true);
        }

        // Glänzender Gold-Smaragd irgendwo in der Szene
        if (luckyShow > 0) {
            int lx = x + (int) (luckyX * lw), ly = y + 30 + (int) (luckyY * (h - 40));
            // Stored here so update() and the click burst use the exact drawn position.
            luckyPx = lx; luckyPy = ly;
            float pul = 1.6f + 0.25f * (float) Math.sin(System.currentTimeMillis() / 150.0);
            pose.pushMatrix();
            pose.translate(lx, ly);
            pose.scale(pul, pul);
            g.method_51427(new class_1799(class_1802.field_8137), -8, -8);
            pose.popMatrix();
            // The box is 28 px square, centred on the gold emerald.
            boxes.add(new int[]{lx - 14, ly - 14, 28, 28, 9, 0});   // kind 9 = Lucky-Smaragd
        }

        fx.render(g, f, 0, 0, 1);
        // From here on in render(), st names this string and not the static State, which is
        // reached through s.
        String st = I18n.t("Klick: +") + fmt(clickValue()) + (s.fame > 0 ? "  ·  " + I18n.t("Ruhm ") + s.fame + " (+" + s.fame + " %)" : "");
        g.method_51433(f, st, x + (lw - f.method_1727(st)) / 2, y + 32, 0xFF8E9099, false);

        // ===== RECHTS oben: Tabs + Kaufmenge =====
        String[] tabs = {I18n.t("Gebäude"), I18n.t("Upgrades"), I18n.t("Statistik")};
        int tx = rx;
        for (int i = 0; i < tabs.length; i++) {
            int tw = f.method_1727(tabs[i]) + 10;
            boolean on = tab == i, hv = mx >= tx && mx < tx + tw && my >= y && my < y + 13;
            g.method_25294(tx, y, tx + tw, y + 13, on ? 0xFF2A2B31 : (hv ? 0xFF222327 : 0xFF18181C));
            if (on) g.method_25294(tx, y + 12, tx + tw, y + 13, 0xFF5AD07A);
            g.method_51433(f, tabs[i], tx + 5, y + 3, on ? 0xFFEDEDEF : 0xFF8E9099, false);
            // Each tab box carries its tab number, which click() copies into tab.
            boxes.add(new int[]{tx, y, tw, 13, 10, i});
            tx += tw + 2;
        }
        // The buy-amount switch is only drawn and clickable on the buildings tab.
        if (tab == 0) {                              // Kaufmengen-Schalter
            String ba = "×" + buyAmount;
            int bw = f.method_1727(ba) + 10;
            g.method_25294(rx + rw - bw, y, rx + rw, y + 13, 0xFF202126);
            g.method_51433(f, ba, rx + rw - bw + 5, y + 3, Theme.ACCENT, false);
            boxes.add(new int[]{rx + rw - bw, y, bw, 13, 11, 0});
        }

        // These fields are shared with the list renderers, with the click boxes and with scroll().
        listX = rx;
        listY = y + 17;
        listW = rw;
        int listH = h - 17;
        g.method_44379(rx, listY, rx + rw, listY + listH);   // Liste auf den rechten Bereich begrenzen
        if (tab == 0) renderBuildings(g, f, mx, my, listH);
        else if (tab == 1) renderUpgrades(g, f, mx, my, listH);
        else renderStats(g, f, mx, my);
        g.method_44380();
        fx.renderFlash(g, x, y, lw, h);   // Bildschirm-Blitz über die ganze Szene
        if (!toast.isEmpty() && System.currentTimeMillis() < toastUntil)
            Snake.center(g, f, x, y + h - 40, lw, 20, toast, 0xFFFFD700);
    }

    /**
     * Lists buildings in order and stops at the first locked one, so every building after it stays
     * hidden too.
     */
    private void renderBuildings(class_332 g, class_327 f, int mx, int my, int listH) {
        State s = state();
        int shown = 0;
        for (int i = 0; i < B.size(); i++) {
            // Stufenweises Freischalten: sichtbar, sobald das vorige Gebäude gekauft oder insgesamt der halbe Preis verdient ist
            if (i > 0 && st.owned[i - 1] == 0 && st.allTime < B.get(i).cost() * 0.5) break;
            // shown counts listed rows so they pack without gaps. Rows that scrolled out of view
            // are still counted.
            int ry = listY + shown * rowH - scroll;
            shown++;
            if (ry + rowH < listY || ry > listY + listH) continue;
            Building b = B.get(i);
            double c = cost(i, buyAmount);
            boolean can = s.emeralds >= c;
            // The check my ≥ listY stops rows scrolled above the list from reacting.
            boolean hv = mx >= listX && mx < listX + listW && my >= ry && my < ry + rowH - 2 && my >= listY;
            g.method_25294(listX, ry, listX + listW, ry + rowH - 2, hv ? 0xFF24252A : 0xFF1C1D21);
            g.method_51427(new class_1799(b.icon()), listX + 3, ry + 2);
            g.method_51433(f, I18n.t(b.name()), listX + 23, ry + 2, can ? 0xFFEDEDEF : 0xFF8E9099, false);
            g.method_51433(f, fmt(c), listX + 23, ry + 11, can ? 0xFF5AD07A : 0xFFFF5F57, false);
            String n = String.valueOf(s.owned[i]);
            pose(g, f, n, listX + listW - 4, ry + 3);   // Anzahl groß, rechtsbündig
            if (hv) {
                // Applies the same global and fame factors as eps(), but not the lucky bonus.
                double mult = (1 + 0.1 * count(2)) * (1 + 0.01 * s.fame);
                g.method_64038(f, java.util.List.of(
                    net.minecraft.class_2561.method_43470(I18n.t(b.name())).method_54663(0xFF5AD07A),
                    net.minecraft.class_2561.method_43470(
                        I18n.t("Je Stück: ") + fmt(buildingEps(i) * mult) + I18n.t("/s")),
                    net.minecraft.class_2561.method_43470(I18n.t("Alle zusammen: ") + fmt(s.owned[i] * buildingEps(i) * mult) + I18n.t("/s")).method_54663(0xFF8E9099)
                ), java.util.Optional.empty(), mx, my);
            }
            // The box's top is clamped to listY, so clicks above the list area never buy.
            boxes.add(new int[]{listX, Math.max(ry, listY), listW, rowH - 2, 0, i});
        }
    }

    /**
     * Drawing the text at minus its width after the translate makes it end at right. The scale is
     * 1.5.
     */
    private static void pose(class_332 g, class_327 f, String s, int right, int y) {
        var p = g.method_51448();
        p.pushMatrix();
        p.translate(right, y);
        p.scale(1.5f, 1.5f);
        g.method_51433(f, s, -f.method_1727(s), 0, 0x60FFFFFF, false);
        p.popMatrix();
    }

    /**
     * Only available upgrades appear, laid out in 22 px cells in cheapest-first order.
     */
    private void renderUpgrades(class_332 g, class_327 f, int mx, int my, int listH) {
        State s = state();
        List<Upgrade> av = new ArrayList<>();
        for (Upgrade u : U) if (available(u)) av.add(u);
        int size = 22, per = Math.max(1, listW / size);
        if (av.isEmpty()) g.method_51433(f, I18n.t("Gerade keine Upgrades – kauf mehr Gebäude."), listX, listY + 2, 0xFF55575F, false);
        for (int k = 0; k < av.size(); k++) {
            Upgrade u = av.get(k);
            // For example, listW 200 gives 9 cells per row, so k = 10 sits at column 1 of row 1.
            int ux = listX + (k % per) * size, uy = listY + (k / per) * size - scroll;
            boolean can = s.emeralds >= u.cost();
            boolean hv = mx >= ux && mx < ux + size - 2 && my >= uy && my < uy + size - 2 && my >= listY;
            g.method_25294(ux, uy, ux + size - 2, uy + size - 2, hv ? 0xFF2E3036 : (can ? 0xFF1F2A22 : 0xFF1C1D21));
            if (can) g.method_25294(ux, uy + size - 3, ux + size - 2, uy + size - 2, 0xFF5AD07A);
            g.method_51427(new class_1799(u.icon()), ux + 2, uy + 2);
            if (hv) {
                g.method_64038(f, java.util.List.of(
                    net.minecraft.class_2561.method_43470(I18n.t(u.name())).method_54663(Theme.ACCENT),
                    net.minecraft.class_2561.method_43470(I18n.t(u.desc())),
                    net.minecraft.class_2561.method_43470(I18n.t("Preis: ") + fmt(u.cost())).method_54663(can ? 0xFF5AD07A : 0xFFFF5F57)
                ), java.util.Optional.empty(), mx, my);
            }
            // Stores the position in U, not in av, so click() can look the upgrade up directly.
            boxes.add(new int[]{ux, Math.max(uy, listY), size - 2, size - 2, 1, U.indexOf(u)});
        }
        int owned = s.bought.size();
        g.method_51433(f, I18n.t("Gekauft: ") + owned + " / " + U.size(), listX, listY + listH - 10, 0xFF55575F, false);
    }

    private void renderStats(class_332 g, class_327 f, int mx, int my) {
        State s = state();
        int yy = listY + 2;
        String[][] rows = {
            {I18n.t("Smaragde jetzt"), fmt(s.emeralds)}, {I18n.t("Verdient (dieser Lauf)"), fmt(s.earned)},
            {I18n.t("Verdient (insgesamt)"), fmt(s.allTime)}, {I18n.t("Klicks"), String.valueOf(s.clicks)},
            {I18n.t("Gebäude"), String.valueOf(Arrays.stream(s.owned).sum())},
            {I18n.t("Upgrades"), s.bought.size() + " / " + U.size()}, {I18n.t("Ruhm"), s.fame + " (+" + s.fame + " % " + I18n.t("auf alles") + ")"},
        };
        for (String[] r : rows) {
            g.method_51433(f, r[0], listX, yy, 0xFF8E9099, false);
            g.method_51433(f, r[1], listX + listW - f.method_1727(r[1]), yy, 0xFFEDEDEF, false);
            yy += 11;
        }
        yy += 6;
        int gain = fameGain();
        g.method_51433(f, I18n.t("NEUSTART"), listX, yy, 0xFFD9A35A, false);
        yy += 11;
        for (class_5481 line : f.method_1728(net.minecraft.class_2561.method_43470(I18n.t("Alles zurücksetzen, dafür dauerhaft Ruhm: jeder Punkt gibt +1 % auf Produktion und Klicks. Ab 1 Bio insgesamt verdient.")), listW)) {
            g.method_51430(f, line, listX, yy, 0xFF8E9099, false);
            yy += 10;
        }
        // The button reads "no fame yet" when gain is zero or less, asks for confirmation once
        // armed, and otherwise offers the restart.
        String lbl = gain <= 0 ? I18n.t("Noch kein Ruhm verfügbar")
            : confirmFame ? I18n.t("Wirklich neu starten? (+") + gain + ")" : I18n.t("Neustart für +") + gain + I18n.t(" Ruhm");
        int bw = f.method_1727(lbl) + 12;
        boolean hv = mx >= listX && mx < listX + bw && my >= yy + 2 && my < yy + 16;
        g.method_25294(listX, yy + 2, listX + bw, yy + 16, gain <= 0 ? 0xFF16171A : (hv ? 0xFF3A2A12 : Theme.ACCENT_DARK));
        g.method_51433(f, lbl, listX + 6, yy + 5, gain <= 0 ? 0xFF55575F : Theme.ACCENT, false);
        // The prestige box only exists when there is fame to gain.
        if (gain > 0) boxes.add(new int[]{listX, yy + 2, bw, 14, 12, 0});
    }

    // ---------- Eingabe ----------
    @Override
    public boolean click(double mx, double my, int button) {
        // The emerald circle is tested before the boxes, so any box overlapping it never receives
        // the click.
        State s = state();
        if (button != 0) return false;

        if (Math.hypot(mx - ex, my - ey) < er) {                 // Smaragd klicken
            double v = clickValue();
            earn(v);
            s.clicks++;
            bounce = 1f;
            squash = 1f;
            fx.burst((float) mx, (float) my, 7, 0xFF3FD46A, 70, 2.5f, 0.55f, 260);   // grüne Splitter
            fx.burst((float) mx, (float) my, 2, 0xFFFFFFFF, 40, 1.5f, 0.3f, 0);      // weißer Blitz
            floats.add(new float[]{(float) mx + rnd.nextInt(11) - 5, (float) my, 0, (float) v});
            sound(1.2f + rnd.nextFloat() * 0.6f);
            return true;
        }

        // Walking the list backwards gives the box drawn last, which lies on top, priority. Only
        // that one box handles the click.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            int[] b = boxes.get(i);
            if (mx < b[0] || mx >= b[0] + b[2] || my < b[1] || my >= b[1] + b[3]) continue;
            // Any click that hits a box other than prestige disarms the prestige confirmation.
            if (b[4] != 12) confirmFame = false;
            switch (b[4]) {
                case 9 -> {     // Gold-Smaragd: 50/50
                    luckyShow = 0;
                    fx.burst(luckyPx, luckyPy, 30, 0xFFFFE070, 110, 2.5f, 0.9f, 60);
                    fx.flash(0xFFFFE070, 0.2f);
                    if (rnd.nextBoolean()) {
                        s.luckyUntil = System.currentTimeMillis() + 30000;
                        say(I18n.t("Glücks-Smaragd: Produktion ×7 für 30 s!"));
                    } else {
                        // Pays the smaller of 15 % of the balance and 900 seconds of production
                        // without the lucky bonus, plus 13. For example, a balance of 1,000,000 at
                        // 500/s gives 150,000 + 13.
                        double gain = Math.max(13, Math.min(s.emeralds * 0.15, eps(false) * 900) + 13);
                        earn(gain);
                        say(I18n.t("Glücks-Smaragd: +") + fmt(gain) + "!");
                    }
                    sound(2f);
                }
                case 0 -> {     // Gebäude kaufen
                    // The whole amount is bought only if the full sum is affordable; otherwise
                    // nothing happens.
                    double c = cost(b[5], buyAmount);
                    if (s.emeralds >= c) {
                        s.emeralds -= c;
                        s.owned[b[5]] += buyAmount;
                        sound(0.8f);
                        fx.burst(b[0] + 12, b[1] + 9, 10, 0xFF5AD07A, 60, 2, 0.5f, 120);
                        Fx.sound(class_3417.field_14627, 0.9f + rnd.nextFloat() * 0.2f, 0.25f);
                    }
                }
                case 1 -> {     // Upgrade kaufen
                    Upgrade u = U.get(b[5]);
                    // The has() check keeps a stale grid from selling the same upgrade twice.
                    if (s.emeralds >= u.cost() && !has(u)) {
                        s.emeralds -= u.cost();
                        s.bought.add(u.name());
                        sound(1.6f);
                        fx.burst(b[0] + b[2] / 2f, b[1] + b[3] / 2f, 16, Theme.ACCENT, 80, 2, 0.6f, 100);
                        Fx.sound(class_3417.field_14709, 1.6f, 0.3f);
                        say(I18n.t(u.name()) + "!");
                    }
                }
                case 10 -> { tab = b[5]; scroll = 0; }
                // Cycles the amount 1 → 10 → 100 → 1.
                case 11 -> buyAmount = buyAmount == 1 ? 10 : buyAmount == 10 ? 100 : 1;
                case 12 -> {    // Prestige
                    // The first click only arms the confirmation; the second click performs the
                    // prestige.
                    if (!confirmFame) { confirmFame = true; break; }
                    confirmFame = false;
                    // allTime, the click count and fame survive the reset. Saving right away makes
                    // the reset persistent.
                    s.fame += fameGain();
                    s.emeralds = 0;
                    s.earned = 0;
                    s.owned = new int[B.size()];
                    s.bought.clear();
                    s.luckyUntil = 0;
                    save();
                    say(I18n.t("Neustart! Ruhm jetzt ") + s.fame);
                    fx.burst(ex, ey, 60, Theme.ACCENT, 160, 3, 1.2f, 80);
                    Fx.sound(class_3417.field_15195, 1f, 0.6f);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean scroll(double mx, double my, double d) {
        // Applies only over the list area. Each notch moves the list 22 px, one row, and the
        // offset never goes below 0.
        if (mx >= listX && mx < listX + listW && my >= listY) {
            scroll = Math.max(0, scroll - (int) Math.signum(d) * 22);
            return true;
        }
        return false;
    }
}
