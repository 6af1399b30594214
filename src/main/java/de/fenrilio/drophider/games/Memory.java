/*
 * A timed pair-matching game over 24 face-down cards in a 6×4 grid. reset() takes 12 of the 18
 * pool items at random, puts each in the deck twice and shuffles. click() opens cards one at a
 * time: the first is remembered, and the second either locks the pair as matched or starts a 0.85
 * s countdown after which update() closes both, unless the next click closes them sooner. The
 * timer runs from the first opened card until all 12 pairs are found, and the rounded seconds are
 * submitted as a lower-is-better score. cardAt(), center() and render() share one layout in
 * virtual units.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Item-Memory: 6×4 verdeckte Block-Karten, Paare mit Flip-Animation, Kombo-Bonus,
 * Gesamtzeit 24 Items (12 Paare). Rekord = Sekunden (weniger ist besser).
 */
public final class Memory implements Game {

    /**
     * N must equal COLS×ROWS and be even, and N/2 must not exceed POOL.length (18), or reset()
     * fails.
     */
    private static final int COLS = 6, ROWS = 4, N = 24;
    private static final float CW = 34, CH = 40, GAP = 6;
    /**
     * Virtual size: VW = 6·40 − 6 = 234 and VH = 18 + 4·46 − 6 = 196, where 18 is the header
     * strip.
     */
    private static final float VW = COLS * (CW + GAP) - GAP, VH = 18 + ROWS * (CH + GAP) - GAP;

    private static final class_1799[] POOL = {
            new class_1799(class_1802.field_8477), new class_1799(class_1802.field_8687),
            new class_1799(class_1802.field_8695), new class_1799(class_1802.field_8725),
            new class_1799(class_1802.field_8463), new class_1799(class_1802.field_8634),
            new class_1799(class_1802.field_8777), new class_1799(class_1802.field_8894),
            new class_1799(class_1802.field_17534), new class_1799(class_1802.field_8626),
            new class_1799(class_1802.field_8681), new class_1799(class_1802.field_8137),
            new class_1799(class_1802.field_8288), new class_1799(class_1802.field_8833),
            new class_1799(class_1802.field_8547), new class_1799(class_1802.field_27063),
            new class_1799(class_1802.field_8207), new class_1799(class_1802.field_8598) };

    private final Fx fx = new Fx();
    /**
     * Index into POOL for each card position; two positions share each value.
     */
    private final int[] kind = new int[N];
    private final boolean[] open = new boolean[N], matched = new boolean[N];
    /**
     * flip runs from 0 (back) to 1 (face); pop is a scale bump set to 1 on a match that fades back
     * to 0.
     */
    private final float[] flip = new float[N], pop = new float[N];
    /**
     * Positions of the currently open unmatched cards, -1 when a slot is empty.
     */
    private int first = -1, second = -1;
    private int moves, pairs, combo;
    /**
     * hideT counts down while a mismatched pair stays visible; wonT measures time since winning,
     * which gates the restart.
     */
    private float hideT, time, wonT;
    private boolean started, won, record;
    private float ox, oy, s = 1;

    public Memory() { reset(); }

    public String id() { return "memory"; }
    public String name() { return I18n.t("Item-Memory"); }
    public boolean lowerIsBetter() { return true; }
    @Override public String unit() { return " s"; }
    public String help() { return I18n.t("Karten anklicken und Paare finden · möglichst schnell · R = neu"); }

    public void reset() {
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < POOL.length; i++) idx.add(i);
        Collections.shuffle(idx, Fx.RND);
        List<Integer> deck = new ArrayList<>();
        // The first 12 shuffled pool indices are each added twice, giving 12 distinct pairs before
        // the deck is shuffled.
        for (int i = 0; i < N / 2; i++) { deck.add(idx.get(i)); deck.add(idx.get(i)); }
        Collections.shuffle(deck, Fx.RND);
        for (int i = 0; i < N; i++) {
            kind[i] = deck.get(i);
            open[i] = matched[i] = false;
            flip[i] = pop[i] = 0;
        }
        first = second = -1;
        moves = pairs = combo = 0;
        time = hideT = wonT = 0;
        started = won = record = false;
        fx.clear();
    }

    public void update(double dt) {
        float d = (float)dt;
        fx.update(dt);
        // The clock starts with the first opened card and stops at the win.
        if (started && !won) time += d;
        if (won) wonT += d;
        for (int i = 0; i < N; i++) {
            float target = (open[i] || matched[i]) ? 1 : 0;
            // Moves linearly toward the target at 5.5 per second without overshooting, so a full
            // flip takes about 0.18 s.
            flip[i] += Math.signum(target - flip[i]) * Math.min(Math.abs(target - flip[i]), d * 5.5f);
            // The match bump fades from 1 to 0 in 0.4 s.
            if (pop[i] > 0) pop[i] = Math.max(0, pop[i] - d * 2.5f);
        }
        if (hideT > 0) {
            hideT -= d;
            // When the countdown expires, both mismatched cards close and the pair slots are freed
            // for the next turn.
            if (hideT <= 0 && first >= 0 && second >= 0) {
                open[first] = open[second] = false;
                first = second = -1;
            }
        }
    }

    private int cardAt(double mx, double my) {
        // Converts to virtual units below the 18-unit header.
        double vx = (mx - ox) / s, vy = (my - oy) / s - 18;
        if (vx < 0 || vy < 0) return -1;
        // Example: vx = 75 gives column 1, but the offset 75 − 40 = 35 is more than CW = 34, so
        // the point is in the gap and yields -1.
        int c = (int)(vx / (CW + GAP)), r = (int)(vy / (CH + GAP));
        if (c >= COLS || r >= ROWS) return -1;
        if (vx - c * (CW + GAP) > CW || vy - r * (CH + GAP) > CH) return -1;
        return r * COLS + c;
    }

    public boolean click(double mx, double my, int button) {
        // After a win, clicks only restart, and only once 0.6 s have passed so the winning click
        // is not counted twice.
        if (won) { if (wonT > 0.6f) reset(); return true; }
        int i = cardAt(mx, my);
        // A click on an open or matched card is reported as handled but changes nothing; a click
        // off the grid is reported as unhandled.
        if (i < 0 || open[i] || matched[i]) return i >= 0;
        // hideT > 0 only while a mismatched pair is showing, so first and second are both valid
        // here.
        if (hideT > 0) {
            // vorzeitig umdrehen schließt offene Paare
            open[first] = open[second] = false;
            first = second = -1;
            hideT = 0;
        }
        started = true;
        open[i] = true;
        Fx.sound(net.minecraft.class_3417.field_17481, 1.1f + Fx.RND.nextFloat() * 0.2f, 0.7f);
        if (first < 0) { first = i; return true; }
        second = i;
        // A move counts one pair of turned cards, not single clicks.
        moves++;
        if (kind[first] == kind[second]) {
            matched[first] = matched[second] = true;
            pop[first] = pop[second] = 1;
            combo++;
            pairs++;
            for (int k : new int[]{first, second}) {
                float[] c = center(k);
                fx.burst(c[0], c[1], 14, 0xFF5AD07A, 70, 3f, 0.6f, 60);
            }
            float[] c = center(second);
            fx.text(c[0], c[1] - 10, combo > 1 ? I18n.t("Kombo x") + combo : I18n.t("Paar!"),
                    combo > 1 ? Theme.ACCENT : 0xFF5AD07A, 1.1f);
            // Pitch climbs 0.08 per consecutive match.
            Fx.sound(net.minecraft.class_3417.field_14627, 0.9f + combo * 0.08f, 0.8f);
            first = second = -1;
            if (pairs == N / 2) {
                won = true;
                // Seconds are rounded and never reported below 1; true matches lowerIsBetter() for
                // this game.
                record = Scores.submit(id(), Math.max(1, Math.round(time)), true);
                fx.flash(-1, 0.5f);
                for (int k = 0; k < 40; k++)
                    fx.burst(Fx.RND.nextFloat() * VW, Fx.RND.nextFloat() * VH, 2,
                            0xFF000000 | Fx.RND.nextInt(0xFFFFFF), 90, 3f, 1.2f, 80);
                Fx.sound(net.minecraft.class_3417.field_14709, 1f, 0.9f);
            }
        } else {
            combo = 0;
            // A miss resets the combo and leaves both cards visible for 0.85 s before update()
            // closes them.
            hideT = 0.85f;
            Fx.sound(net.minecraft.class_3417.field_15008, 1.3f, 0.4f);
        }
        return true;
    }

    public boolean key(int key) {
        if (key == GLFW.GLFW_KEY_R) { reset(); return true; }
        return false;
    }

    /**
     * Uses the same centre formula as render(), so effects line up with the drawn cards.
     */
    private float[] center(int i) {
        int c = i % COLS, r = i / COLS;
        return new float[]{c * (CW + GAP) + CW / 2, 18 + r * (CH + GAP) + CH / 2};
    }

    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        // Fits the 234×196 view into the area minus 4 pixels of height, never below half scale,
        // with the shake offset added.
        s = Math.max(0.5f, Math.min(w / VW, (h - 4) / VH));
        ox = x + (w - VW * s) / 2 + fx.shakeX();
        oy = y + (h - VH * s) / 2 + fx.shakeY();
        g.method_25296(x, y, x + w, y + h, 0xFF1B2B22, 0xFF0E1511);

        var st = g.method_51448();
        st.pushMatrix();
        st.translate(ox, oy);
        st.scale(s, s);

        // Kopfzeile
        String hd = I18n.t("Züge ") + moves + "   " + I18n.t("Paare ") + pairs + "/" + (N / 2)
                + "   " + String.format("%.1f s", time);
        g.method_51433(f, hd, 0, 4, 0xFFD8DAE0, false);
        // Shown only when a stored best exists (greater than 0).
        long best = Scores.best(id());
        if (best > 0) {
            String b = I18n.t("Rekord ") + best + " s";
            g.method_51433(f, b, (int)VW - f.method_1727(b), 4, Theme.ACCENT, false);
        }

        int hover = won ? -1 : cardAt(mx, my);
        for (int i = 0; i < N; i++) {
            int c = i % COLS, r = i / COLS;
            float cx = c * (CW + GAP) + CW / 2, cy = 18 + r * (CH + GAP) + CH / 2;
            float fl = flip[i];
            // Flip: x-Skalierung von Kante zu Kante, Rückseite bis Mitte, Vorderseite dann
            float sx = Math.abs((float)Math.cos(fl * Math.PI));
            // Only a face-down, unmatched card under the cursor lifts by 1.5 units.
            float lift = (i == hover && !open[i] && !matched[i]) ? 1.5f : 0f;
            float sc = 1f + pop[i] * 0.15f;
            st.pushMatrix();
            st.translate(cx, cy - lift);
            // The x scale combines the flip squeeze (kept above 0.02) with the pop bump, which
            // peaks at 1.15.
            st.scale(Math.max(0.02f, sx) * sc, sc);
            int hw = (int)(CW / 2), hh = (int)(CH / 2);
            g.method_25294(-hw + 1, -hh + 2, hw + 1, hh + 2, 0x60000000);
            // The back shows until flip passes 0.5, the point where |cos| reaches 0 and the card
            // is edge-on.
            if (fl < 0.5f) {
                Fx.block(g, -hw, -hh, (int)CW, (int)CH, i == hover ? 0xFF8A5A2B : 0xFF6E4622, i);
                g.method_25294(-hw + 4, -hh + 4, hw - 4, hh - 4, 0x30000000);
                g.method_51433(f, "?", -f.method_1727("?") / 2, -4, 0xFFFFD58A, true);
            } else {
                int edge = matched[i] ? 0xFF5AD07A : Theme.ACCENT;
                g.method_25294(-hw, -hh, hw, hh, edge);
                g.method_25294(-hw + 1, -hh + 1, hw - 1, hh - 1, matched[i] ? 0xFF203A2A : 0xFF24262D);
                st.pushMatrix();
                st.scale(1.4f, 1.4f);
                g.method_51427(POOL[kind[i]], -8, -8);
                st.popMatrix();
            }
            st.popMatrix();
        }

        fx.render(g, f, 0, 0, 1);

        st.popMatrix();
        // The flash is drawn after the matrix is popped, so it covers the whole area in screen
        // coordinates.
        fx.renderFlash(g, x, y, w, h);

        // The start banner stays up until the first card is opened, which sets started.
        if (!started)
            Fx.banner(g, f, x, y, w, h, I18n.t("Item-Memory"), I18n.t("Karte anklicken zum Starten"),
                    Theme.ACCENT, 1f);
        if (won)
            Fx.banner(g, f, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Geschafft!"),
                    String.format("%.1f s", time) + " · " + moves + I18n.t(" Züge · Klick = neu"),
                    record ? 0xFF5AD07A : Theme.ACCENT, wonT);
    }
}
