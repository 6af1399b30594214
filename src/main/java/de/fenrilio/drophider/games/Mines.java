/*
 * Runs a Minesweeper game whose board is a set of [y][x] grids sized by reset from the current
 * difficulty row. Clicks map screen pixels to cells using the origin and cell size that render
 * last stored, and the first left click places the mines. Revealing sets open at once but
 * schedules each cell's dig time in openAt; update then marks cells dug, spawns particles and
 * fires queued explosions as the shared time clock passes those moments. A loss queues chained
 * explosions, a win submits the elapsed seconds to Scores, and overT delays the result banner and
 * the click that restarts.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/** Minesweeper mit Stufen, Aufdeck-Welle, nacheinander explodierenden Minen und Sieg-Feier. */
public final class Mines implements Game {

    // Die Stufe bleibt über Neustarts erhalten.
    private static int diff = 1;
    /**
     * Each row is {width, height, mines}, indexed by diff 0 to 2; the easy row gives 9*9 = 81
     * cells for 10 mines, leaving room for place to skip the 3x3 block around the first click.
     */
    private static final int[][] DIFF = {{9, 9, 10}, {16, 11, 28}, {20, 13, 50}};
    private static final String[] DIFF_NAMES = {"Leicht", "Mittel", "Schwer"};
    /**
     * These values are replaced by reset, which the constructor calls before any use.
     */
    private int GW = 16, GH = 11, MINES = 28;

    /**
     * Each difficulty gets its own score id, so records are kept apart.
     */
    private String scoreId() { return diff == 1 ? "mines" : diff == 0 ? "mines_easy" : "mines_hard"; }

    private final Fx fx = new Fx();
    /**
     * open means logically revealed, while dug is set only once the cell's delay in openAt has
     * passed, and only dug cells are drawn uncovered.
     */
    private boolean[][] mine, flag, open, dug;
    /**
     * openAt holds absolute values of time; flagT counts up each frame, and a negative value
     * delays the flag's drop.
     */
    private float[][] openAt, flagT;     // Aufdeck-Zeitpunkt / Fahnen-Drop
    private int[][] near;
    /**
     * started stays false until the first left click places mines; over is set by both lose and
     * checkWin, and record holds the result of Scores.submit.
     */
    private boolean started, over, won, record, lost;
    private long startMs, endMs;
    /**
     * time is summed from update's dt and never reset, so every delay is stored relative to it;
     * overT starts negative after a game ends and counts up.
     */
    private float time, overT;
    /**
     * b[3] stays 0 until update detonates the entry; the first entry is the mine that was hit and
     * gets the larger effect.
     */
    private final List<float[]> booms = new ArrayList<>(); // {x, y, Zündzeit, explodiert}

    /**
     * Set by render; cell stays 0 until the first frame, and click ignores input until then.
     */
    private int ox, oy, cell;

    public Mines() { reset(); }

    public String id() { return "mines"; }
    public String name() { return "Minesweeper"; }
    public boolean lowerIsBetter() { return true; }
    public String unit() { return " s"; }
    public String help() { return I18n.t("Links aufdecken · Rechts Fahne · Links auf Zahl = Nachbarn aufdecken · M = Stufe · R = neu"); }

    public void reset() {
        GW = DIFF[diff][0]; GH = DIFF[diff][1]; MINES = DIFF[diff][2];
        mine = new boolean[GH][GW];
        open = new boolean[GH][GW];
        flag = new boolean[GH][GW];
        dug = new boolean[GH][GW];
        openAt = new float[GH][GW];
        flagT = new float[GH][GW];
        near = new int[GH][GW];
        booms.clear();
        fx.clear();
        lost = record = won = over = started = false;
        // startMs wird beim ersten Aufdecken gesetzt.
    }

    /**
     * Uses rejection sampling: picks random cells until MINES are placed, skipping cells that
     * already hold a mine and the 3x3 block around the first click, so that cell always counts 0
     * and opens an area.
     */
    private void place(int sx, int sy) {
        int n = 0;
        while (n < MINES) {
            int x = Fx.RND.nextInt(GW), y = Fx.RND.nextInt(GH);
            if (mine[y][x] || (Math.abs(x - sx) <= 1 && Math.abs(y - sy) <= 1)) continue;
            mine[y][x] = true; n++;
        }
        for (int y = 0; y < GH; y++)
            for (int x = 0; x < GW; x++) {
                // The 3x3 window includes the cell itself, so the count matches the true neighbour
                // count only for non-mine cells, the only ones whose number is shown.
                int c = 0;
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx, ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < GW && ny < GH && mine[ny][nx]) c++;
                    }
                near[y][x] = c;
            }
    }

    @Override
    public void update(double dtt) {
        float dt = (float) dtt;
        time += dt;
        fx.update(dtt);
        if (over) overT += dt;

        // Aufgedeckte Felder ausgraben, sobald ihre Verzögerung abgelaufen ist.
        int dugRows = 0;
        for (int y = 0; y < GH; y++) {
            for (int x = 0; x < GW; x++) {
                // A cell becomes dug on the first frame where time reaches its openAt, so a flood
                // reveal uncovers ring by ring across frames.
                if (open[y][x] && !dug[y][x] && time >= openAt[y][x]) {
                    dug[y][x] = true;
                    if (!mine[y][x]) {
                        // Dig-Partikel
                        fx.burst(x + 0.5f, y + 0.5f, 5, 0xFF5E9E46, 5, .16f, .45f, 14f);
                        fx.burst(x + 0.5f, y + 0.5f, 3, 0xFF7A5536, 4, .14f, .45f, 14f);
                        // Counts cells dug this frame, not rows; it only sets the volume of one
                        // shared sound.
                        dugRows++;
                    }
                }
                if (flag[y][x]) flagT[y][x] += dt;
            }
        }
        // One sound per frame for all dug cells; volume is 0.25 plus 0.05 per cell, capped at 0.6,
        // so 3 cells give 0.40 and 7 or more give 0.6.
        if (dugRows > 0) Fx.sound(class_3417.field_15037, 0.9f + Fx.RND.nextFloat() * .3f,
            Math.min(0.6f, 0.25f + dugRows * 0.05f));

        // Explodierende Minen.
        for (float[] b : booms) {
            // Skips entries that have already fired or whose ignition time in b[2] has not come
            // yet.
            if (b[3] != 0f) continue;
            if (time < b[2]) continue;
            b[3] = 1f;
            int x = (int) b[0], y = (int) b[1];
            // Marks the cell open and dug so render draws it, and boomed then reports it as
            // exploded.
            open[y][x] = true; dug[y][x] = true;
            float cx = x + .5f, cy = y + .5f;
            // Compares by reference with the first entry, which lose always adds first for the
            // mine that was hit.
            boolean big = b == booms.get(0);
            fx.burst(cx, cy, big ? 40 : 16, 0xFFFF9A2E, big ? 14 : 9, .3f, .6f, 4f);
            fx.burst(cx, cy, big ? 20 : 8, 0xFFFFE070, big ? 10 : 6, .22f, .4f, 0f);
            fx.burst(cx, cy, big ? 26 : 10, 0xFF5A5A5A, big ? 6 : 4, .45f, 1.3f, -3f); // Rauch
            fx.shake(big ? 7f : 3f);
            fx.flash(-1, big ? 0.9f : 0.25f);
            Fx.sound(class_3417.field_15152, 0.8f + Fx.RND.nextFloat() * .4f, big ? 0.7f : 0.3f);
        }
    }

    /**
     * Breadth-first flood from the clicked cell, where c[2] is the ring distance; a cell in ring 3
     * gets openAt 0.09 s after now. Only non-mine cells with a count of 0 add their eight
     * neighbours.
     */
    private void reveal(int sx, int sy) {
        ArrayDeque<int[]> q = new ArrayDeque<>();
        q.add(new int[]{sx, sy, 0});
        while (!q.isEmpty()) {
            int[] c = q.poll();
            int x = c[0], y = c[1];
            // Bounds are checked on poll, not on add; cells that are already open or flagged are
            // skipped, so duplicates queued by several neighbours do nothing.
            if (x < 0 || y < 0 || x >= GW || y >= GH || open[y][x] || flag[y][x]) continue;
            open[y][x] = true;
            openAt[y][x] = time + c[2] * 0.03f; // Welle pro Ring
            if (near[y][x] == 0 && !mine[y][x])
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++)
                        if (dx != 0 || dy != 0) q.add(new int[]{x + dx, y + dy, c[2] + 1});
        }
    }

    /**
     * Ends the game at once and queues the hit mine to explode right away.
     */
    private void lose(int x, int y) {
        lost = true; over = true; endMs = System.currentTimeMillis();
        booms.add(new float[]{x, y, time, 0f});
        // Restliche Minen gehen nacheinander hoch; nahe Minen zuerst
        List<int[]> rest = new ArrayList<>();
        // Flagged mines are left out, so they stay flagged and never explode.
        for (int yy = 0; yy < GH; yy++)
            for (int xx = 0; xx < GW; xx++)
                if (mine[yy][xx] && !(xx == x && yy == y) && !flag[yy][xx]) rest.add(new int[]{xx, yy});
        // Sorted by straight-line distance from the hit mine, so the chain spreads outward.
        rest.sort((a, b) -> Double.compare(Math.hypot(a[0] - x, a[1] - y), Math.hypot(b[0] - x, b[1] - y)));
        float t = time + .35f;
        // The first follow-up fires 0.35 s after the hit, then one every 0.07 s; with 27 remaining
        // mines the last fires at time + 2.17.
        for (int[] r : rest) { booms.add(new float[]{r[0], r[1], t, 0f}); t += .07f; }
        // After the loop t is one step past the last explosion; with 27 mines, overT = -(2.24 +
        // 0.4) = -2.64, so the banner waits 2.64 s.
        overT = -(t - time + .4f); // Banner startet, wenn alles explodiert ist
        Fx.sound(class_3417.field_15079, 1f, 0.6f);
    }

    private void checkWin() {
        int closed = 0;
        for (int y = 0; y < GH; y++)
            for (int x = 0; x < GW; x++) if (!open[y][x]) closed++;
        // Opening a mine always ends the game through lose, so once the closed count equals MINES,
        // every closed cell is a mine.
        if (closed != MINES) return;
        won = true; over = true; overT = -0.6f; endMs = System.currentTimeMillis();
        // Elapsed wall-clock seconds are floored by integer division, with a minimum of 1.
        record = Scores.submit(scoreId(), Math.max(1, (endMs - startMs) / 1000), true);
        // Feier: alle Minen mit Fahnen markieren, dann bunte Feuerwerke.
        for (int y = 0; y < GH; y++)
            for (int x = 0; x < GW; x++)
                if (mine[y][x] && !flag[y][x]) { flag[y][x] = true; flagT[y][x] = -Fx.RND.nextFloat() * .4f; }
        // Six bursts, one per colour, at random points kept at least one cell inside the board
        // edge.
        for (int k = 0; k < 6; k++) {
            int col = new int[]{0xFFFF5F57, 0xFF5AD07A, 0xFF4FA3FF, 0xFFFFD34A, 0xFFB57AFF, 0xFF3FE0D0}[k];
            fx.burst(1 + Fx.RND.nextFloat() * (GW - 2), 1 + Fx.RND.nextFloat() * (GH - 2), 26,
                col, 9, .22f, 1.2f, 5f);
        }
        Fx.sound(class_3417.field_15188, 1f, 0.6f);
        Fx.sound(class_3417.field_14800, 1f, 0.5f);
        Fx.sound(class_3417.field_15195, 1f, 0.5f);
    }

    @Override
    public boolean click(double mx, double my, int b) {
        // While over, every click is consumed, and only one after overT passes 0.3 starts a new
        // game.
        if (over) {
            if (overT > .3f) reset(); // kurzer Buffer gegen Versehentklicks
            return true;
        }
        if (cell == 0) return false;
        // floor keeps clicks just left of or above the board negative, so the bounds check rejects
        // them instead of mapping them to cell 0.
        int x = (int) Math.floor((mx - ox) / cell), y = (int) Math.floor((my - oy) / cell);
        if (x < 0 || y < 0 || x >= GW || y >= GH) return false;

        // Button 1 toggles a flag only on cells not yet revealed; resetting flagT replays the drop
        // animation.
        if (b == 1) {
            if (!open[y][x]) {
                flag[y][x] = !flag[y][x];
                flagT[y][x] = 0f;
                if (flag[y][x]) Fx.sound(class_3417.field_14581, 1.3f, 0.6f);
                else { fx.burst(x + .5f, y + .3f, 6, 0xFFE0303A, 4, .18f, .4f, 8f);
                       Fx.sound(class_3417.field_14581, 0.9f, 0.4f); }
            }
            return true;
        }
        // Only button 0 goes on past here, and it does nothing on a flagged cell.
        if (b != 0 || flag[y][x]) return true;
        if (open[y][x]) { chord(x, y); return true; }
        // Mines are placed on the first left click, so the clicked cell is always safe.
        if (!started) { place(x, y); started = true; startMs = System.currentTimeMillis(); }

        // openAt = time lets update mark the hit mine dug on the next frame.
        if (mine[y][x]) { open[y][x] = true; openAt[y][x] = time; lose(x, y); return true; }
        reveal(x, y);
        Fx.sound(class_3417.field_15211, 1f, .5f);
        checkWin();
        return true;
    }

    // Linksklick auf eine Zahl: Nachbarn aufdecken, wenn genauso viele Fahnen wie die Zahl angeben.
    private void chord(int x, int y) {
        // Cells with count 0 show no number and are skipped.
        if (near[y][x] == 0) return;
        int flags = 0;
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, ny = y + dy;
                if (nx >= 0 && ny >= 0 && nx < GW && ny < GH && flag[ny][nx]) flags++;
            }
        // The check counts flags, not correct flags, so a misplaced flag can still make the chord
        // open a mine.
        if (flags != near[y][x]) { Fx.sound(class_3417.field_15204, .8f, .4f); return; }
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, ny = y + dy;
                if (nx < 0 || ny < 0 || nx >= GW || ny >= GH || open[ny][nx] || flag[ny][nx]) continue;
                // The first unflagged mine ends the game and leaves the remaining neighbours
                // closed, and checkWin is not reached.
                if (mine[ny][nx]) { open[ny][nx] = true; openAt[ny][nx] = time; lose(nx, ny); return; }
                reveal(nx, ny);
            }
        Fx.sound(class_3417.field_15211, 1.1f, .5f);
        checkWin();
    }

    @Override
    public boolean key(int k) {
        if (k == 82) { reset(); return true; } // R
        // Cycles 0, 1, 2, 0; diff is static, so the level also carries into new instances.
        if (k == 77) { diff = (diff + 1) % DIFF.length; reset(); return true; } // M
        return false;
    }

    /**
     * Indexed by the neighbour count 1 to 8; index 0 is never drawn.
     */
    private static final int[] NUM = {0, 0xFF4FA3FF, 0xFF5AD07A, 0xFFFF5F57,
        0xFFB57AFF, Theme.ACCENT, 0xFF3FE0D0, 0xFFFFFFFF, 0xFFAAAAAA};

    /**
     * Linear scan; only entries that have fired count.
     */
    private boolean boomed(int x, int y) {
        for (float[] b : booms) if ((int) b[0] == x && (int) b[1] == y && b[3] != 0f) return true;
        return false;
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        // Fits the board to the width and to the height minus a 12 px header, never below 6; a
        // 320x200 area on medium gives min(20, 17) = 17.
        cell = Math.max(6, Math.min(w / GW, (h - 12) / GH));
        ox = x + (w - cell * GW) / 2;
        oy = y + 12;
        int W = cell * GW, H = cell * GH;

        int flags = 0;
        for (boolean[] r : flag) for (boolean v : r) if (v) flags++;
        // Uses the wall clock and freezes at endMs once the game is over.
        long secs = !started ? 0 : ((over ? endMs : System.currentTimeMillis()) - startMs) / 1000;
        long best = Scores.best(scoreId());
        g.method_51427(new class_1799(class_1802.field_8626), ox - 1, y - 5);
        g.method_51433(f, "" + (MINES - flags) + "   " + I18n.t("Zeit: ") + secs + " s" + "   " + I18n.t("Rekord: ")
            + (best == 0 ? "–" : best + " s"), ox + 17, y, 0xFFEDEDEF, false);
        String dn = I18n.t(DIFF_NAMES[diff]) + " [M]";
        g.method_51433(f, dn, ox + W - f.method_1727(dn), y,
            diff == 2 ? 0xFFFF8C8C : diff == 0 ? 0xFF8CF58C : 0xFF8E9099, false);

        Matrix3x2fStack pose = g.method_51448();
        // The shake offset applies only between push and pop, so the header, flash and banner stay
        // still.
        pose.pushMatrix();
        pose.translate(fx.shakeX(), fx.shakeY());  // Screenshake für Boom
        // Rahmen ums Spielfeld
        g.method_25294(ox - 2, oy - 2, ox + W + 2, oy + H + 2, 0xFF3A2A1E);

        for (int r = 0; r < GH; r++) for (int c = 0; c < GW; c++) {
            int cx = ox + c * cell, cy = oy + r * cell;
            // Hover highlight is off once the game is over.
            boolean hover = !over && mx >= cx && mx < cx + cell && my >= cy && my < cy + cell;
            // Backgroundraster
            int dirt = ((r + c) & 1) == 0 ? 0xFF5C4130 : 0xFF573E2D;
            g.method_25294(cx, cy, cx + cell, cy + cell, dirt);

            // Aufgedeckte Felder: Minen oder Zahlen.
            if (open[r][c] && dug[r][c]) {
                if (mine[r][c]) {
                    if (boomed(c, r)) {
                        // explodierte Mine
                        g.method_25294(cx + 1, cy + 1, cx + cell - 1, cy + cell - 1, 0xFF1E1612);
                        g.method_25294(cx + cell / 4, cy + cell / 4, cx + cell - cell / 4, cy + cell - cell / 4, 0xFF0E0A08);
                    } else {
                        // Toggles every 0.1 units of time.
                        boolean blink = (int) (time * 10) % 2 == 0;
                        drawItem(g, new class_1799(class_1802.field_8626), cx + cell / 2f, cy + cell / 2f, cell * .95f);
                        if (blink)
                            g.method_25294(cx + 1, cy + 1, cx + cell - 1, cy + cell - 1, 0x80FFFFFF);
                    }
                } else if (near[r][c] > 0) {
                    float age = time - openAt[r][c];
                    // Scales the number from 0.01 up through easeOutBack over 0.25 s, times a size
                    // factor cell/10 capped at 1.4; at cell 17 the factor is 1.4.
                    float sc = Math.max(0.01f, Fx.easeOutBack(age / .25f)) * Math.min(1.4f, cell / 10f);
                    Fx.textC(g, f, String.valueOf(near[r][c]), cx + cell / 2f, cy + cell / 2f + 1, sc, NUM[near[r][c]], true);
                }
            }

            // Abdeckung — schrumpft beim Ausgraben zur Mitte hin.
            float cover = 1f;
            // The cover shrinks from 1 to 0 over 0.14 s after digging; cells that are open but not
            // yet dug stay fully covered.
            if (open[r][c]) cover = dug[r][c] ? 1f - Fx.clamp01((time - openAt[r][c]) / .14f) : 1f;
            if (cover > 0f) {
                // At cover 0 the inset reaches half a cell, so the block vanishes at the centre.
                int inset = Math.round((1f - cover) * cell / 2f);
                int col = hover ? 0xFF6DB04F : 0xFF5E9E46;
                Fx.block(g, cx + inset, cy + inset, cell - 2 * inset, cell - 2 * inset, col, r * 31 + c);
                if (cover == 1f && cell >= 8)
                    g.method_25294(cx + 1, cy + cell - 3, cx + cell - 1, cy + cell - 1, 0xFF6B4A33); // Schatten unten
            }

            // Fahne mit Fall-Animation
            if (flag[r][c] && (!open[r][c] || !dug[r][c])) {
                float ft = flagT[r][c];
                // A negative flagT, set only on a win, keeps the flag fully raised by 0.8 of a
                // cell until its delay counts up to 0, and then it drops.
                float drop = ft < 0 ? 1f : 1f - Fx.easeOutBack(ft / .25f);
                if (ft >= 0 || over)
                    drawFlag(g, cx, cy - Math.round(drop * cell * .8f), cell, time + c * .3f);
                // After a loss, flags on cells without a mine get a red bar.
                if (over && lost && !mine[r][c]) // falsche Flagge
                    g.method_25294(cx + 2, cy + cell / 2 - 1, cx + cell - 2, cy + cell / 2 + 1, 0xFFFF2020);
            }
        }

        // Bursts are given in cell units, as in update, and are drawn with the board origin and
        // cell size.
        fx.render(g, f, ox, oy, cell);
        pose.popMatrix();

        // Screen flash (Boom lights up the playing field)
        fx.renderFlash(g, ox, oy, W, H);

        // The banner shows only after overT passes 0, which gives the delay set by lose or
        // checkWin.
        if (over && overT > 0) {
            Fx.banner(g, f, ox, oy, W, H,
                won ? (record ? I18n.t("Rekord!") : I18n.t("Geschafft!")) : I18n.t("Boom!"),
                won ? secs + " s · " + I18n.t("Klick/R = neu") : I18n.t("Klick/R = neu"),
                won ? 0xFF5AD07A : 0xFFFF5F57, overT);
        }
    }

    // Pixel-Fahne: Stange + flatternder roter Stoff.
    private static void drawFlag(class_332 g, int cx, int cy, int cell, float t) {
        int px = cx + cell / 3;
        int top = cy + Math.max(1, cell / 8);
        int bot = cy + cell - Math.max(1, cell / 8);
        g.method_25294(px, top, px + 1, bot, 0xFF6B4A2B);
        int fw = Math.max(3, cell / 2), fh = Math.max(2, cell / 3);
        for (int i = 0; i < fw; i++) {
            // The wave's amplitude grows from 0 at the pole to full at the tip, so the cloth stays
            // attached.
            int wave = Math.round((float) Math.sin(t * 6 + i * .9f) * Math.max(1f, cell / 14f) * i / fw);
            g.method_25294(px + 1 + i, top + wave, px + 2 + i, top + fh + wave,
                i < fw / 3 ? 0xFFE0303A : 0xFFC8262E); // vorne heller, Rest dunkler
        }
        g.method_25294(px - 1, bot - 1, px + 2, bot, 0xFF4A3426); // Fuß
    }

    private static void drawItem(class_332 g, class_1799 st, float cx, float cy, float size) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(cx, cy);
        // The item is drawn 16 units wide, so it is scaled to size and drawn at -8,-8 to centre it
        // on the translated point.
        pose.scale(size / 16f, size / 16f);
        g.method_51427(st, -8, -8);
        pose.popMatrix();
    }
}
