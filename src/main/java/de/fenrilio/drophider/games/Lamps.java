/*
 * A 5×5 lights-out puzzle stored row-major in on[], where toggle() flips a lamp and its orthogonal
 * neighbours. build() starts from an all-off board and applies par distinct random presses, so
 * pressing the same lamps again solves it and par is a move count that is known to work. update()
 * eases glow[] toward the on/off state and, after a solve, waits 1.6 s before raising the level
 * and building again. render() sets the scale and offset that click() uses to map the mouse onto a
 * cell.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Lampenrätsel: 5×5 Lampen, Klick schaltet Lampe + orthogonale
 * Nachbarn. Alle aus = gelöst. Garantiert lösbare Startkonfigurationen, weiche
 * Lampen-Animation, Züge-Anzeige gegen eine Referenzlösung.
 */
public final class Lamps implements Game {

    private static final int N = 5;
    private final Fx fx = new Fx();
    private final boolean[] on = new boolean[25];
    private final float[] glow = new float[25];
    private int level = 1;
    private int moves;
    private int par;
    private float doneT = -1;
    private float ox, oy, s = 1;

    public Lamps() { reset(); }

    public String id() { return "lamps"; }
    public String name() { return I18n.t("Lampen-Rätsel"); }
    public String help() { return I18n.t("Klick schaltet Lampe + Nachbarn · alle aus = nächstes Level · R = Level neu"); }

    public void reset() {
        build();
    }

    private void build() {
        Arrays.fill(on, false);
        // Lösbare Konfiguration: einige Lampen per "Lösungszüge" einschalten → puzzle erzeugen
        par = Math.min(3 + level, 14);
        Set<Integer> picks = new HashSet<>();
        while (picks.size() < par) picks.add(Fx.RND.nextInt(25));
        for (int p : picks) toggle(p);
        // Es darf nicht schon alles aus sein
        boolean any = false;
        for (boolean b : on) any |= b;
        // If the chosen presses cancel each other out, a centre press makes sure the level does
        // not start already solved.
        if (!any) toggle(12);
        // Glow is set directly rather than eased, so a new level does not fade in from the old
        // board.
        for (int i = 0; i < 25; i++) glow[i] = on[i] ? 1f : 0f;
        moves = 0;
        doneT = -1;
        fx.clear();
    }

    private void toggle(int i) {
        // Index is y*5+x; e.g. i=12 gives (2,2) and flips 12, 11, 13, 7 and 17. The edge checks
        // stop wrapping, so i=5 (x=0) does not flip 4, the last lamp of the row above.
        int x = i % N, y = i / N;
        on[i] = !on[i];
        if (x > 0) on[i - 1] = !on[i - 1];
        if (x < N - 1) on[i + 1] = !on[i + 1];
        if (y > 0) on[i - N] = !on[i - N];
        if (y < N - 1) on[i + N] = !on[i + N];
    }

    public void update(double dt) {
        float d = (float)dt;
        fx.update(dt);
        // Each frame closes the fraction min(1, 12·dt) of the remaining gap, which is about 0.2 at
        // 60 fps, giving a smooth exponential fade.
        for (int i = 0; i < 25; i++) glow[i] += ((on[i] ? 1 : 0) - glow[i]) * Math.min(1f, d * 12f);
        if (doneT >= 0) {
            doneT += d;
            if (doneT > 1.6f) { level++; build(); }
        }
    }

    public boolean click(double mx, double my, int button) {
        // Input is swallowed during the pause after a solve so the finished board cannot be
        // changed.
        if (doneT >= 0) return true;
        // Cells are 32 virtual units wide, and the grid starts 16 units below the header, matching
        // the translate in render().
        double vx = (mx - ox) / s / 32.0, vy = ((my - oy) / s - 16.0) / 32.0;
        // Clicks outside the grid are still reported as handled.
        if (vx < 0 || vy < 0 || vx >= N || vy >= N) return true;
        int i = (int)vy * N + (int)vx;
        toggle(i);
        moves++;
        // Pitch depends on the clicked lamp's new state: higher when it ended up on.
        Fx.sound(net.minecraft.class_3417.field_14962, on[i] ? 0.8f : 0.6f, 0.5f);
        boolean any = false;
        for (boolean b : on) any |= b;
        if (!any) {
            doneT = 0;
            // The level just solved is submitted as the score.
            Scores.submit(id(), level, false);
            Fx.sound(net.minecraft.class_3417.field_14709, 1.2f, 0.6f);
            // "Perfekt!" only when the solve took no more moves than the generated press count.
            fx.text(80, 80, moves <= par ? I18n.t("Perfekt!") : I18n.t("Geschafft!"),
                    moves <= par ? 0xFFFFD34A : 0xFF5AD07A, 2f);
        }
        return true;
    }

    public boolean key(int key) {
        if (key == GLFW.GLFW_KEY_R) { build(); return true; }
        return false;
    }

    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        float VW = 160, VH = 160 + 16;
        // The virtual view is 160×176 (grid plus header); 4 pixels of height are held back before
        // fitting.
        s = Math.max(0.5f, Math.min(w / VW, (h - 4) / VH));
        ox = x + (w - VW * s) / 2;
        oy = y + (h - VH * s) / 2;
        g.method_25294(x, y, x + w, y + h, 0xFF0E0B0A);

        var st = g.method_51448();
        st.pushMatrix();
        st.translate(ox, oy);
        st.scale(s, s);
        g.method_51433(f, I18n.t("Level ") + level, 0, 3, Theme.ACCENT, false);
        String m = I18n.t("Züge ") + moves + " / " + I18n.t("Ziel ") + par;
        g.method_51433(f, m, (int)VW - f.method_1727(m), 3, moves <= par ? 0xFFD8DAE0 : 0xFFFF8C8C, false);
        // Shifts the grid down by the header height; click() and the hover test subtract the same
        // 16.
        st.translate(0, 16);

        int hv = -1;
        double vx = (mx - ox) / s / 32.0f, vy = ((my - oy) / s - 16.0f) / 32.0f;
        if (vx >= 0 && vy >= 0 && vx < N && vy < N) hv = (int)vy * N + (int)vx;

        for (int i = 0; i < 25; i++) {
            int px = (i % N) * 32, py = (i / N) * 32;
            float gl = glow[i];
            // The halo's opacity follows glow, so it fades in and out with the lamp.
            if (gl > 0.05f) g.method_25294(px - 3, py - 3, px + 35, py + 35, Fx.alpha(0xFFFF8A3A, gl * 0.18f));
            Fx.block(g, px + 1, py + 1, 30, 30, Fx.mix(0xFF4A2E1C, 0xFFFFB066, gl), i + 11);
            // Vier kleine Glühkerzen pro Lampe.
            for (int k = 0; k < 4; k++) {
                int cx = px + 6 + (k % 2) * 13;
                int cy = py + 6 + (k / 2) * 13;
                g.method_25294(cx, cy, cx + 7, cy + 7, Fx.mix(0xFF26180F, 0xFFFFF0B0, gl));
            }
            // The hover tint is hidden during the solved pause, when clicks do nothing.
            if (i == hv && doneT < 0) g.method_25294(px + 1, py + 1, px + 31, py + 31, 0x30FFFFFF);
        }
        fx.render(g, f, 0, 0, 1);
        st.popMatrix();
    }
}
