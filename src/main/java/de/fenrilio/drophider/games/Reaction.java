/*
 * Measures reaction time over five rounds: each round waits a random delay, lights a lamp, and
 * times the press that follows. A small state machine (IDLE, ARMED, GO, EARLY, DONE) is advanced
 * by update() for the timed change from waiting to lit, and by press() for every player action,
 * which clicks and keys both feed into. Times come from System.nanoTime rather than summed frame
 * deltas. After the fifth round their integer average is submitted as a score where lower is
 * better. render() draws the lamp, a status line and one box per round in a scaled 320×200 layout.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/** Reaction test: press as soon as the lamp lights up, averaged over 5 rounds. */
public final class Reaction implements Game {

    private static final int ROUNDS = 5;
    private static final int IDLE = 0, ARMED = 1, GO = 2, EARLY = 3, DONE = 4;

    private final Fx fx = new Fx();
    /**
     * Reaction time in ms for each finished round; only the first round entries are valid.
     */
    private final long[] times = new long[ROUNDS];
    /**
     * round counts finished rounds and is also the index where the next time is stored.
     */
    private int state, round;
    private long goAt;               // nanoTime when the lamp lit up
    private long lastMs;
    /**
     * stateT is seconds since the last state change; waitLeft is the remaining random delay while
     * ARMED.
     */
    private float waitLeft, t, stateT;
    private boolean record;

    public Reaction() { reset(); }
    @Override public String id() { return "reaction"; }
    @Override public String name() { return I18n.t("Reaktionstest"); }
    @Override public String help() { return I18n.t("Klick/Leertaste, sobald die Lampe leuchtet · zu früh = Runde neu · R = neu"); }
    @Override public boolean lowerIsBetter() { return true; }
    @Override public String unit() { return " ms"; }

    @Override
    public void reset() { state = IDLE; round = 0; record = false; stateT = 0; fx.clear(); }

    private void arm() {
        state = ARMED; stateT = 0;
        // A random delay between 1.2 and 4.0 s, so the moment of lighting cannot be anticipated.
        waitLeft = 1.2f + Fx.RND.nextFloat() * 2.8f;
    }

    @Override
    public void update(double dt) {
        float d = (float) dt;
        t += d; stateT += d;
        fx.update(dt);
        if (state == ARMED) {
            waitLeft -= d;
            if (waitLeft <= 0) {
                // goAt is stamped in the same update that switches to GO, so timing starts from
                // the frame the lamp turns on.
                state = GO; stateT = 0; goAt = System.nanoTime();
                Fx.sound(class_3417.field_14622, 1.6f, 0.6f);
            }
        }
    }

    private void press() {
        switch (state) {
            // From IDLE or after a false start, a press begins the wait for the current round; an
            // early press never advances round.
            case IDLE, EARLY -> arm();
            case ARMED -> {
                state = EARLY; stateT = 0;
                fx.shake(3);
                Fx.sound(class_3417.field_15008, 1.0f, 0.6f);
            }
            case GO -> {
                // Elapsed time in whole ms, at least 1; e.g. 0.2345 s gives 234.
                lastMs = Math.max(1, (System.nanoTime() - goAt) / 1_000_000L);
                times[round++] = lastMs;
                fx.text(160, 70, lastMs + " ms",
                        lastMs < 250 ? 0xFF5AD07A : lastMs < 400 ? Theme.ACCENT : 0xFFFF5F57, 2f);
                fx.burst(160, 95, 16, 0xFFFF5040, 90, 3, 0.5f, 60);
                Fx.sound(class_3417.field_14627, 1.2f, 0.6f);
                if (round >= ROUNDS) {
                    state = DONE; stateT = 0;
                    // The result of Scores.submit is kept only to show the record note on screen.
                    record = Scores.submit(id(), avg(), true);
                } else arm();
            }
            // A press within 0.5 s of finishing is ignored, so the press that ended the last round
            // does not start a new run at once.
            case DONE -> { if (stateT > 0.5f) { reset(); arm(); } }
        }
    }

    private long avg() {
        long s = 0;
        for (int i = 0; i < round; i++) s += times[i];
        // Integer mean of finished rounds, e.g. 200, 250, 300, 220, 280 → 1250 / 5 = 250; it is 0
        // when no round has finished.
        return round == 0 ? 0 : s / round;
    }

    @Override
    public boolean click(double mx, double my, int button) { press(); return true; }

    @Override
    public boolean key(int key) {
        // Key code 82 resets, while 32 and 257 both count as a press.
        if (key == 82) { reset(); return true; }
        if (key == 32 || key == 257) { press(); return true; }
        return false;
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        final float VW = 320, VH = 200;
        float s = Math.max(0.5f, Math.min(w / VW, h / VH));
        float ox = x + (w - VW * s) / 2 + fx.shakeX();
        float oy = y + (h - VH * s) / 2 + fx.shakeY();

        boolean on = state == GO;
        // The background tints reddish while lit and darker red after a false start.
        g.method_25294(x, y, x + w, y + h, on ? 0xFF2A1410 : state == EARLY ? 0xFF2A0E0E : 0xFF101114);

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(ox, oy);
        pose.scale(s, s);

        // the lamp
        int lx = 130, ly = 55, ls = 60;
        if (on) {
            // Three nested translucent squares reach 30, 20 and 10 px beyond the lamp and overlap,
            // so the glow is brightest near the lamp.
            for (int r = 3; r > 0; r--)
                g.method_25294(lx - r * 10, ly - r * 10, lx + ls + r * 10, ly + ls + r * 10,
                        Fx.alpha(0xFFFF7A3A, 0.08f));
        }
        Fx.block(g, lx, ly, ls, ls, on ? 0xFFFFB066 : 0xFF5B3A26, 3);
        // Four 12 px squares in a 2×2 grid, 28 px apart, form the lamp's panes.
        for (int i = 0; i < 4; i++)
            g.method_25294(lx + 10 + (i % 2) * 28, ly + 10 + (i / 2) * 28,
                    lx + 22 + (i % 2) * 28, ly + 22 + (i / 2) * 28,
                    on ? 0xFFFFF0B0 : 0xFF2E1E14);

        String s1;
        switch (state) {
            case ARMED -> s1 = I18n.t("Warten …");
            case GO -> s1 = I18n.t("JETZT!");
            case EARLY -> s1 = I18n.t("Zu früh! Klick = nochmal");
            case DONE -> s1 = I18n.t("Durchschnitt: ") + avg() + " ms" + (record ? I18n.t(" – Rekord!") : "");
            default -> s1 = I18n.t("Klick zum Starten");
        }
        final String title = s1;
        Fx.textC(g, f, title, 160, 30, state == GO ? 2.2f : 1.4f,
                state == EARLY ? 0xFFFF5F57 : state == GO ? 0xFFFFE070 : 0xFFEDEDEF, true);

        // one box per round with its time
        for (int i = 0; i < ROUNDS; i++) {
            // Five 34 px boxes, 38 px apart, span x 70 to 256.
            int bx = 70 + i * 38, by = 140;
            boolean has = i < round;
            g.method_25294(bx, by, bx + 34, by + 22, has ? 0xFF24262D : 0xFF17181C);
            // The bottom edge of the box for the round in play is highlighted; after DONE none is.
            g.method_25294(bx, by + 21, bx + 34, by + 22, i == round && state != DONE
                    ? Theme.ACCENT : 0xFF2E3038);
            String v = has ? "" + times[i] : "–";
            g.method_51433(f, v, bx + 17 - f.method_1727(v) / 2, by + 7,
                    has ? (times[i] < 250 ? 0xFF5AD07A : times[i] < 400 ? Theme.ACCENT : 0xFFFF5F57)
                        : 0xFF55575F, false);
        }
        long best = Scores.best(id());
        // Capped at ROUNDS so a finished run shows 5/5 rather than 6/5.
        String b = I18n.t("Runde ") + Math.min(round + 1, ROUNDS) + "/" + ROUNDS
                + (best > 0 ? "   " + I18n.t("Rekord ") + best + " ms" : "");
        g.method_51433(f, b, 160 - f.method_1727(b) / 2, 175, 0xFF8E9099, false);

        fx.render(g, f, 0, 0, 1);
        // Restores the transform pushed above; every draw since that push used virtual
        // coordinates.
        pose.popMatrix();
    }
}
