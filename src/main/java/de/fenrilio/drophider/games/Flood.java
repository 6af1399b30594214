/*
 * A 12 by 12 flood-fill puzzle over six colours: each pick recolours the region connected to the
 * top-left cell, and the board must become one colour within 22 moves. pick holds all the rules:
 * the breadth-first fill, move count, win and loss checks, and restarting after a result. click
 * and key turn input into palette indices. click relies on ox, oy and s from the last render, so
 * it only resolves correctly after a render. update advances effects, per-cell waves and the
 * result timer.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayDeque;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/**
 * Farb-Flut: Füllt das Feld mit einer Farbe in 22 Zügen. Farbwahl per Klick
 * unten (oder 1–6).
 */
public final class Flood implements Game {
    private static final int N = 12, MAX = 22;
    // 6 klare, gut unterscheidbare Farben
    private static final int[] COL = {
            0xFFE53935,   // Rot
            0xFF43A047,   // Grün
            0xFF1E88E5,   // Blau
            0xFFFDD835,   // Gelb
            0xFF8E24AA,   // Lila
            0xFFFB8C00,   // Orange
    };

    private final Fx fx = new Fx();
    /**
     * Colour index per cell in row-major order: cell (x, y) is at x + y*N.
     */
    private final int[] c = new int[N * N];
    /**
     * Each value runs from a non-positive start up to 1. render blends from white while it is
     * below 1, so negative starts hold the flash longer.
     */
    private final float[] wave = new float[N * N];      // Umfärbe-Welle pro Feld

    private int moves;
    private float overT;
    private boolean won, lost, record;

    // Layout (gesetzt beim Zeichnen, für Klickauflösung)
    private float ox, oy, s = 1;
    /**
     * The palette row top is PAL_Y-14 = 152 in board coordinates, below the 144-unit board.
     */
    private static final float CELL = 12, PAL_Y = 166;

    public Flood() { reset(); }

    @Override public String id() { return "flood"; }
    @Override public String name() { return I18n.t("Farbflut"); }
    @Override public String help() { return I18n.t("Farbe unten oder Feld anklicken (Tasten 1–6) · alles einfärben in "
            + MAX + " Zügen · R = neu"); }
    /**
     * pick passes true to Scores.submit, matching fewer moves as the better result.
     */
    @Override public boolean lowerIsBetter() { return true; }
    @Override public String unit() { return I18n.t(" Züge"); }

    @Override
    public void reset() {
        for (int i = 0; i < c.length; i++) {
            c[i] = Fx.RND.nextInt(COL.length);
            wave[i] = 0;
        }
        moves = 0;
        record = won = lost = false;
        overT = 0;
        fx.clear();
    }

    // BFS-Flut
    private void pick(int col) {
        // After a win or loss, any pick restarts once 0.5 s have passed; earlier picks are
        // ignored.
        if (won || lost) { if (overT > 0.5f) reset(); return; }
        int old = c[0];
        // Picking the colour already in the corner is not counted.
        if (col == old) return; // keine Veränderung – zählt nicht
        moves++;

        ArrayDeque<int[]> q = new ArrayDeque<>();
        // The fill spreads only over cells equal to the old corner colour, and seen keeps a cell
        // from being queued twice. Each entry carries its distance d, and the wave starts at
        // -0.03d; a cell 10 steps away stays white 0.075 s longer.
        boolean[] seen = new boolean[c.length];
        q.add(new int[]{0, 0});
        seen[0] = true;
        while (!q.isEmpty()) {
            int[] p = q.poll();
            int i = p[0];
            c[i] = col;
            wave[i] = -p[1] * 0.03f;                    // Welle vom Ursprung
            int x = i % N, y = i / N;
            // -1 marks a side off the board, so i±1 never wraps into the next row.
            int[] nb = {x > 0 ? i - 1 : -1, x < N - 1 ? i + 1 : -1,
                    y > 0 ? i - N : -1, y < N - 1 ? i + N : -1};
            for (int j : nb) {
                if (j >= 0 && !seen[j] && c[j] == old) { seen[j] = true; q.add(new int[]{j, p[1] + 1}); }
            }
        }
        // Pitch rises 0.08 per colour index.
        Fx.sound(class_3417.field_15226, 0.9f + col * 0.08f, 0.6f);

        // Every cell must hold the new colour. The win check comes before the move limit, so
        // finishing on move 22 still wins.
        boolean all = true;
        for (int v : c) if (v != col) { all = false; break; }
        if (all) {
            won = true;
            overT = 0;
            record = Scores.submit(id(), moves, true);
            Fx.sound(class_3417.field_14709, 1f, 0.7f);
            // 40 bursts at random points across the 144-unit board, in board units because fx
            // renders inside the board transform.
            for (int k = 0; k < 40; k++)
                fx.burst(Fx.RND.nextFloat() * N * CELL, Fx.RND.nextFloat() * N * CELL, 2,
                        COL[col], 70, 3, 0.9f, 60);
        } else if (moves >= MAX) {
            lost = true;
            overT = 0;
            Fx.sound(class_3417.field_14624, 0.6f, 0.8f);
        }
    }

    @Override
    public void update(double dt) {
        fx.update(dt);
        for (int i = 0; i < wave.length; i++) {
            // Advances 4 per second, so a wave starting at 0 finishes in 0.25 s.
            if (wave[i] < 1) wave[i] = Math.min(1, wave[i] + (float) dt * 4f); // Welle fortsetzen
        }
        if (won || lost) overT += (float) dt;
    }

    @Override
    public boolean click(double mx, double my, int button) {
        // Reverses render's mapping: screen to unscaled units, minus the 14-unit header, so y 0 is
        // the board's top edge.
        double tx = (mx - ox) / s, ty = (my - oy) / s - 14;
        // Palette?
        if (ty >= PAL_Y - 14 && ty < PAL_Y + 4) {
            int k = (int) ((tx - (N * CELL - COL.length * 22) / 2f) / 22);
            if (k >= 0 && k < COL.length) pick(k);
            return true;
        }
        if (tx >= 0 && ty >= 0 && tx < N * CELL && ty < N * CELL) {
            // A board click picks that cell's colour; a click elsewhere matters only after a
            // result, where pick(-1) restarts.
            pick(c[(int) (ty / CELL) * N + (int) (tx / CELL)]);
        } else if (won || lost) pick(-1);
        return true;
    }

    @Override
    public boolean key(int key) {
        if (key == 82) { reset(); return true; }
        // Codes 49 to 54 map to palette indices 0 to 5; 82 resets.
        if (key >= 49 && key <= 54) { pick(key - 49); return true; }
        return false;
    }

    @Override
    public void render(class_332 g, class_327 font, int x, int y, int w, int h, int mx, int my) {
        float VW = N * CELL, VH = N * CELL + 40;
        // Fits the 144 by 184 layout, never below 0.5; ox, oy and s are kept for click.
        s = Math.max(0.5f, Math.min(w / VW, (h - 4) / VH));
        ox = x + (w - VW * s) / 2f;
        oy = y + (h - VH * s) / 2f;
        g.method_25294(x, y, x + w, y + h, 0xFF15161A);

        Matrix3x2fStack M = g.method_51448();
        M.pushMatrix();
        M.translate(ox, oy);
        M.scale(s, s);

        // Kopf: Züge
        String m = I18n.t("Züge ") + moves + "/" + MAX;
        // The counter turns red from move 19 (moves > 18).
        g.method_51433(font, m, 0, 2, moves > MAX - 4 ? 0xFFFF8C8C : 0xFFD8DAE0, false);
        long best = Scores.best(id());
        // A best of 0 is treated as no record yet.
        if (best > 0) {
            String b = I18n.t("Rekord ") + best;
            g.method_51433(font, b, (int) VW - font.method_1727(b), 2, Theme.ACCENT, false);
        }

        // Feld
        M.translate(0, 14);
        for (int i = 0; i < c.length; i++) {
            int px = Math.round((i % N) * CELL);
            int py = Math.round((i / N) * CELL);
            // Welle: kurz hell, dann Neufarbe
            float wv = Math.max(0, wave[i]);
            int col = COL[c[i]];
            // Blends from white at 0 to the full colour at 1; negative waves are clamped to 0 and
            // stay white.
            if (wv < 1) {
                col = Fx.mix(0xFFFFFFFF, col, wv); // kurz hell → Endfarbe (Flash)
            }
            // hochkant-Effekt: oben hell, unten dunkel
            g.method_25294(px, py, px + (int) CELL, py + (int) CELL, col);
            g.method_25294(px, py, px + (int) CELL, py + 1, Fx.shade(col, 1.2f));
            g.method_25294(px, py + (int) CELL - 1, px + (int) CELL, py + (int) CELL, Fx.shade(col, 0.8f));
        }

        // Palette (Hover hebt hervor)
        int px0 = Math.round((N * CELL - COL.length * 22) / 2f);
        // Same mapping as click, used for hover; cur outlines the corner's current colour.
        double tx = (mx - ox) / s, ty = (my - oy) / s - 14;
        for (int k = 0; k < COL.length; k++) {
            int bx = px0 + k * 22, by = Math.round(PAL_Y - 14);
            boolean hv = ty >= by && ty < by + 18 && tx >= bx && tx < bx + 20;
            boolean cur = c[0] == k;
            g.method_25294(bx - 1, by - 1, bx + 21, by + 19, hv ? 0xFFFFFFFF : cur ? 0xFF55575F : 0xFF15161A);
            Fx.block(g, bx, by, 20, 18, COL[k], k);
            g.method_51433(font, String.valueOf(k + 1), bx + 7, by + 5, 0xC0000000, false);
        }

        fx.render(g, font, 0, 0, 1f);
        M.popMatrix();

        // Both banners animate from overT, which counts from zero at the result.
        if (won) Fx.banner(g, font, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Geschafft!"),
                moves + I18n.t(" Züge · Klick = neu"), record ? 0xFF5AD07A : Theme.ACCENT, overT);
        if (lost) Fx.banner(g, font, x, y, w, h, I18n.t("Keine Züge mehr"), I18n.t("Klick = neu"),
                0xFFFF5F57, overT);
    }
}
