/*
 * Runs a falling-block merge game on a grid of ROWS by COLS tiles, where row 0 is the top and each
 * tile stores an exponent e for the value 2^e. Input in the AIM phase picks a column and drops the
 * current block, which falls during DROP and then lands. resolve joins the landed block with equal
 * orthogonal neighbours one group at a time. Each group animates in MERGE, then finishMerge raises
 * the target's exponent and adds to the score. settle closes the gaps, and falling tiles in SETTLE
 * lead back into resolve until nothing changes. endTurn then returns to AIM, or ends the game when
 * no column accepts the next block.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * 2048-Drop: 5 Spalten über 7 Zeilen. Der nächste Block fällt in die gewählte Spalte; passt er nicht
 * auf den obersten Block einer vollen Spalte, ist sie gesperrt.
 * Gleiche Nachbarn verschmelzen schrittweise in einer eigenen Phase, Ketten zählen als Kombo.
 * Ist keine Spalte mehr spielbar, ist das Spiel vorbei.
 */
public final class Game2048 implements Game {
    private static final int COLS = 5;
    private static final int ROWS = 7;
    /**
     * Gravity in cell units per second squared, shared by the dropped block and by tiles that fall
     * after a merge.
     */
    private static final float GRAV = 95f; // Felder/s²
    /**
     * Seconds each merge step is shown before finishMerge applies it; render uses it to pace the
     * slide of the dying tiles.
     */
    private static final float MERGE_TIME = 0.13f;

    /**
     * A block on the board: e is its exponent, c and r are its target cell, and x and y are its
     * drawn position in cell units. y lags behind r while falling is set, so the fall can be
     * animated. seed is passed to Fx.block when the block is drawn.
     */
    private static final class Tile {
        int e, c;
        int r;
        int seed = Fx.RND.nextInt(1 << 20);
        float x, y, vy;
        float pop, squash;
        boolean falling;
        Tile into; // Zielblock während der Verschmelzungsphase
    }

    /**
     * Normal order is AIM, DROP, then any mix of MERGE and SETTLE, and back to AIM. OVER is left
     * only through reset.
     */
    private enum Phase { AIM, DROP, MERGE, SETTLE, OVER }

    private final Fx fx = new Fx();
    private Tile[][] grid;
    /**
     * Tiles that moved or grew this turn and may still touch an equal neighbour; resolve only
     * checks these, not the whole grid.
     */
    private final List<Tile> actives = new ArrayList<>();
    /**
     * Tiles being absorbed in the current merge step; they are already taken out of grid and are
     * only drawn during MERGE.
     */
    private final List<Tile> dying = new ArrayList<>();
    private Phase phase;
    private Tile drop;
    private Tile mergeTarget;
    /**
     * How many exponent steps finishMerge adds to mergeTarget, equal to the number of tiles
     * absorbed.
     */
    private int mergeAdd;
    private float phaseT;
    /**
     * Smoothed drawing position of the preview block that follows aim.
     */
    private float aimX;
    private float overT;
    private float time;

    private int aim = 2;
    /**
     * cur and next are exponents of the block to drop and of the one after it, maxE is the largest
     * exponent reached so far, and combo counts merges since the last drop.
     */
    private int cur, next, maxE, combo;
    private long score;
    private boolean record;
    private String milestone;
    private float milestoneT;
    /**
     * Board origin and cell size in pixels from the last render; click relies on them, and cell
     * stays 0 until the first render.
     */
    private int bx, by, cell;

    public Game2048() { reset(); }

    @Override public String id() { return "drop2048"; }
    @Override public String name() { return "2048 Drop"; }
    @Override public String help() { return I18n.t("Maus/←→ Spalte wählen · Klick/Leertaste fallen lassen · gleiche Blöcke verschmelzen · R = neu"); }

    @Override
    public void reset() {
        grid = new Tile[ROWS][COLS];
        actives.clear();
        dying.clear();
        fx.clear();
        phase = Phase.AIM;
        drop = null;
        score = 0;
        maxE = 1;
        combo = 0;
        record = false;
        milestone = null;
        cur = roll();
        next = roll();
        aimX = aim;
    }

    /** Zufällige Stufe für den nächsten Block; der Bereich wächst mit dem größten Block, kleine Stufen sind häufiger. */
    private int roll() {
        // The highest possible exponent trails maxE by two and is capped at 6, and the range spans
        // at most five exponents. At the start maxE = 1, so hi = lo = 1 and only 2s appear. With
        // maxE = 8: hi = 6, lo = 2, span = 5.
        int hi = Math.max(1, Math.min(6, maxE - 2));
        int lo = Math.max(1, hi - 4);
        int span = hi - lo + 1;
        // Raising the uniform number to the power 1.6 pushes it toward 0, which favours low
        // exponents. For example, 0.5 becomes about 0.33, then 0.33 × 5 gives k = 1, and the
        // result is exponent 3.
        int k = (int) Math.floor(Math.pow(Fx.RND.nextDouble(), 1.6) * span);
        return lo + Math.min(span - 1, k);
    }

    private static long val(int e) { return 1L << e; }

    /**
     * Shortens large values by powers of 1024. For example, e = 11 gives "2K" and e = 20 gives
     * "1M".
     */
    static String label(int e) {
        if (e < 10) return String.valueOf(1L << e);
        if (e < 20) return (1L << (e - 10)) + "K";
        if (e < 30) return (1L << (e - 20)) + "M";
        return (1L << (e - 30)) + "G";
    }

    private static final int[] COLORS = {
        0xFF2A2B31, 0xFFE0566A, 0xFF57C25A, 0xFF3FB4D6, 0xFF4F78E6, 0xFFE8913F,
        0xFFA95AE0, 0xFFE3C23B, 0xFF2FC9A0, 0xFFE05AB4, 0xFF86C93A, 0xFFFFC21A,
        0xFFE8603A, 0xFF5A5AE8, 0xFF19B5B5, 0xFFC3335A
    };

    static int color(int e) {
        if (e < COLORS.length) return COLORS[e];
        // From exponent 16 on, the colours repeat over entries 1 to 15, darkened. For example, e =
        // 16 uses COLORS[1] and e = 17 uses COLORS[2].
        return Fx.shade(COLORS[1 + ((e - 1) % (COLORS.length - 1))], 0.75f);
    }

    /** Unterste freie Zeile (-1 = kein Platz). */
    private int landingRow(int c) {
        // Scans upward from the bottom row; because settle keeps each column packed at the bottom,
        // the first empty cell is the top of the stack.
        for (int r = ROWS - 1; r >= 0; r--) if (grid[r][c] == null) return r;
        return -1;
    }

    /**
     * A full column still accepts the block when its top tile has the same exponent as cur. Since
     * cur changes in doDrop, endTurn tests the columns against the block that comes next.
     */
    private boolean canDrop(int c) { return grid[0][c] == null || grid[0][c].e == cur; }

    private void doDrop() {
        // Outside AIM the call is ignored silently; in AIM a blocked column gives sound and shake
        // feedback.
        if (phase != Phase.AIM || !canDrop(aim)) {
            if (phase == Phase.AIM) {
                Fx.sound(class_3417.field_15008, 1.3f, 0.4f);
                fx.shake(1.5f);
            }
            return;
        }
        drop = new Tile();
        drop.e = cur;
        drop.c = aim;
        drop.x = aim;
        drop.y = -1.15f; // über dem Netz starten
        drop.vy = 9f;
        // A landing row of -1 means the column is full; land then merges the block into the top
        // tile instead of placing it.
        drop.r = landingRow(aim); // Ziel festhalten: nicht mehr versetzen, wenn andere Tiles landen
        phase = Phase.DROP;
        combo = 0;
        // The queue moves forward right away, so the preview and canDrop already refer to the
        // following block while this one falls.
        cur = next;
        next = roll();
        Fx.sound(class_3417.field_14706, 1.9f, 0.18f);
    }

    @Override
    public void update(double dt) {
        float d = (float) dt;
        time += d;
        fx.update(dt);
        // Moves aimX a share of the remaining gap each frame. At 60 frames per second (d ≈ 0.0167)
        // that share is about 0.3, and a long frame snaps straight to aim.
        aimX += (aim - aimX) * Math.min(1f, d * 18f);
        if (milestone != null) {
            milestoneT += d;
            // The milestone text lasts 2.2 seconds; render fades it out over the last 0.6.
            if (milestoneT > 2.2f) milestone = null;
        }
        for (Tile[] row : grid)
            for (Tile t : row) {
                if (t == null) continue;
                // pop goes from 1 to 0 in 0.25 seconds and squash in about 0.17.
                t.pop = Math.max(0, t.pop - d * 4f);
                t.squash = Math.max(0, t.squash - d * 6f);
            }
        switch (phase) {
            case DROP -> {
                drop.vy += GRAV * d;
                drop.y += drop.vy * d;
                // In a full column the block stops at row 0, on top of the tile it merges into.
                float t = drop.r < 0 ? 0 : drop.r;
                if (drop.y >= t) {
                    drop.y = t;
                    land(drop);
                    drop = null;
                }
            }
            case MERGE -> {
                phaseT += d;
                if (phaseT >= MERGE_TIME) finishMerge();
            }
            case SETTLE -> {
                boolean any = false;
                for (Tile[] row : grid)
                    for (Tile t : row) {
                        if (t == null || !t.falling) continue;
                        t.vy += GRAV * d;
                        t.y += t.vy * d;
                        if (t.y >= t.r) {
                            t.y = t.r;
                            t.falling = false;
                            t.squash = 0.6f;
                            Fx.sound(class_3417.field_14658, 1.3f, 0.25f);
                        } else any = true;
                    }
                // resolve runs only after every moved tile has landed, so new neighbours are
                // checked from their final cells.
                if (!any) resolve();
            }
            case OVER -> overT += d;
            default -> { }
        }
    }

    private void land(Tile t) {
        float cx = t.c + 0.5f;
        // This case is reached only when canDrop allowed a full column, so the top tile has the
        // same exponent. The new block is never put into grid; it only appears as a dying tile
        // that adds one step to the top.
        if (t.r < 0) {
            // Spalte voll: der neue Block verschmilzt mit dem obersten
            Tile top = grid[0][t.c];
            t.r = 0;
            t.y = 0;
            t.into = top;
            dying.clear();
            dying.add(t);
            mergeTarget = top;
            mergeAdd = 1;
            phaseT = 0;
            phase = Phase.MERGE;
            return;
        }
        grid[t.r][t.c] = t;
        t.squash = 1f;
        fx.spray(cx, t.r + 1, 7, 0xFF8A8A8A, 0, -2, 3.5f, 0.12f, 0.45f, 10);
        Fx.sound(class_3417.field_14574, 0.9f + Fx.RND.nextFloat() * 0.2f, 0.6f);
        fx.shake(0.8f);
        // Starts a new set of candidates that contains only the landed block.
        actives.clear();
        actives.add(t);
        resolve();
    }

    /** Nächste Gruppe (Block + Nachbarn mit gleicher Stufe) verschmelzen lassen, sonst absetzen. */
    private void resolve() {
        // Orders candidates from the bottom up, so the lowest eligible group merges first.
        actives.sort((p, q) -> Integer.compare(q.r, p.r));
        for (int i = 0; i < actives.size(); i++) {
            Tile a = actives.get(i);
            // Skips candidates that were absorbed earlier and whose cell is now empty or held by
            // another tile.
            if (grid[a.r][a.c] != a) continue;
            List<Tile> same = new ArrayList<>();
            // Entries are {column step, row step}: below, left, right, above. Only direct
            // neighbours of a count; longer chains are caught when the grown target is checked
            // again.
            int[][] dirs = {{0, 1}, {-1, 0}, {1, 0}, {0, -1}};
            for (int[] dd : dirs) {
                int c = a.c + dd[0], r = a.r + dd[1];
                if (c < 0 || c >= COLS || r < 0 || r >= ROWS) continue;
                Tile n = grid[r][c];
                if (n != null && n.e == a.e) same.add(n);
            }
            if (same.isEmpty()) continue;
            // Zielblock = tiefster der Gruppe, die anderen wandern hinein
            Tile target = a;
            // The target is the lowest tile of the group. A tie keeps the earlier one, so a row of
            // equal tiles merges into a, the active tile.
            for (Tile n : same) if (n.r > target.r) target = n;
            dying.clear();
            if (target != a) dying.add(a);
            for (Tile n : same) if (n != target) dying.add(n);
            for (Tile t : dying) {
                t.into = target;
                grid[t.r][t.c] = null;
            }
            // a leaves the candidate list even when it is the target; finishMerge adds the target
            // back after it grows.
            actives.remove(a);
            mergeTarget = target;
            // The gain is one exponent step per absorbed tile. Three 4s (e = 2) give e = 4, so a
            // value of 16.
            mergeAdd = same.size();
            phaseT = 0;
            phase = Phase.MERGE;
            return;
        }
        // No group was found: fill the gaps left behind and check again after the fall, or end the
        // turn when nothing moved.
        if (settle()) phase = Phase.SETTLE;
        else {
            actives.clear();
            endTurn();
        }
    }

    private void finishMerge() {
        Tile t = mergeTarget;
        // Funken der aufgelösten Blöcke am Zielblock
        for (Tile d : dying)
            fx.burst(t.c + 0.5f, t.r + 0.5f, 6, color(d.e), 6, 0.14f, 0.4f, 6f);
        dying.clear();
        if (grid[t.r][t.c] != t) grid[t.r][t.c] = t;
        // Score adds the new value of the target, so two 8s (e = 3) give e = 4 and add 16.
        t.e += mergeAdd;
        t.pop = 1f;
        combo++;
        long v = val(t.e);
        score += v;

        float cx = t.c + 0.5f, cy = t.r + 0.5f;
        fx.burst(cx, cy, 14 + 4 * mergeAdd, color(t.e), 9, 0.16f, 0.6f, 14f);
        fx.burst(cx, cy, 5, 0xFFFFFFFF, 5, 0.1f, 0.35f, 0);
        fx.text(cx, cy - 0.3f, "+" + v, 0xFFFFFFFF, 1.1f);
        if (combo >= 2) fx.text(cx, cy - 1.1f, I18n.t("Kombo ×") + combo, 0xFFFFD34A, 1.4f);
        fx.shake(Math.min(4f, 0.8f + combo * 0.6f + mergeAdd * 0.4f));
        // % binds before +, so the pitch step is combo + e % 6, capped at 12, for a highest pitch
        // of 1.92.
        Fx.sound(class_3417.field_14622, 0.6f + 0.11f * Math.min(12, combo + t.e % 6), 0.55f);
        Fx.sound(class_3417.field_14627, 0.8f + 0.1f * combo, 0.3f);

        // Only a new highest exponent of at least 9 (the label 512) shows the milestone text and
        // the extra effects.
        if (t.e > maxE) {
            maxE = t.e;
            if (t.e >= 9) {
                milestone = label(t.e) + "!";
                milestoneT = 0;
                fx.flash(color(t.e), 0.5f);
                for (int k = 0; k < 4; k++)
                    fx.burst(Fx.RND.nextFloat() * COLS, Fx.RND.nextFloat() * 7, 18, COLORS[1 + Fx.RND.nextInt(11)], 10, 0.15f, 1f, 9);
                Fx.sound(t.e >= 11 ? class_3417.field_15195 : class_3417.field_14709, 1f, 0.6f);
            }
        }
        if (!actives.contains(t)) actives.add(t);
        // Absorbed tiles leave gaps; if something falls, SETTLE calls resolve later, otherwise the
        // grown target is checked again at once for a chain.
        if (settle()) phase = Phase.SETTLE;
        else resolve();
    }

    private boolean settle() {
        boolean any = false;
        for (int c = 0; c < COLS; c++) {
            // w is the next free row from the bottom; each tile found is moved down to w, which
            // packs the column.
            int w = ROWS - 1;
            for (int r = ROWS - 1; r >= 0; r--) {
                Tile t = grid[r][c];
                if (t == null) continue;
                if (r != w) {
                    grid[r][c] = null;
                    grid[w][c] = t;
                    // Only r changes; y stays where it was, so update drops the tile visually from
                    // its old row.
                    t.r = w;
                    t.falling = true;
                    t.vy = 2.0f;
                    // A moved tile may now touch an equal block, so it becomes a candidate.
                    if (!actives.contains(t)) actives.add(t);
                    any = true;
                }
                w--;
            }
        }
        return any;
    }

    private void endTurn() {
        phase = Phase.AIM;
        boolean any = false;
        // The game ends only when every column is full and no top tile matches the new cur.
        for (int c = 0; c < COLS; c++) if (canDrop(c)) any = true;
        if (!any) {
            phase = Phase.OVER;
            overT = 0;
            // record holds the return value of Scores.submit and selects the banner title and
            // colour.
            record = Scores.submit(id(), score, false);
            fx.shake(5f);
            Fx.sound(class_3417.field_14928, 0.7f, 0.8f);
            Fx.sound(class_3417.field_15008, 0.8f, 0.6f);
            for (Tile[] row : grid)
                for (Tile t : row)
                    if (t != null) fx.burst(t.c + 0.5f, t.r + 0.5f, 3, 0xFF555555, 3, 0.12f, 0.8f, 8f);
        }
    }

    @Override
    public boolean key(int keyCode) {
        // R works in every phase, including OVER and during animations.
        if (keyCode == GLFW.GLFW_KEY_R) {
            reset();
            return true;
        }
        // During OVER other keys are not consumed; in other phases the drop keys still reach
        // doDrop, which ignores them outside AIM.
        if (phase == Phase.OVER) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> aim = Math.max(0, aim - 1);
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> aim = Math.min(COLS - 1, aim + 1);
            case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_ENTER,
                    GLFW.GLFW_KEY_DOWN -> doDrop();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean click(double mx, double my, int button) {
        if (phase == Phase.OVER) {
            // Clicks in the first 0.6 seconds of OVER are consumed but do not restart.
            if (overT > 0.6f) reset();
            return true;
        }
        if (cell <= 0 || button != 0) return false;
        // The column comes from the last render's bx and cell; the shake offset is not included.
        int c = (int) Math.floor((mx - bx) / cell);
        if (c >= 0 && c < COLS) {
            aim = c;
            doDrop();
            return true;
        }
        return false;
    }

    private void drawTile(class_332 g, class_327 font, int e, float px, float py, float size,
                          float sx, float sy, float alpha, int seed) {
        Matrix3x2fStack m = g.method_51448();
        m.pushMatrix();
        // The origin is the bottom centre of the tile, so squash and stretch keep the block's
        // lower edge in place.
        m.translate(px + size / 2f, py + size); // Skalierung am Boden
        m.scale(sx, sy);
        int s = Math.round(size) - 2;
        int col = Fx.alpha(color(e), alpha);
        Fx.block(g, -s / 2, -s - 1, s, s, col, seed);
        String l = label(e);
        // Fits the label into the block width minus 6 pixels, scaled up to 1.6 at most.
        float ts = Math.min(1.6f, (s - 6f) / Math.max(1, font.method_1727(l)));
        Fx.textC(g, font, l, 0, -s / 2f - 1, ts, Fx.alpha(0xFFFFFFFF, alpha), true);
        m.popMatrix();
    }

    @Override
    public void render(class_332 g, class_327 font, int x, int y, int w, int h, int mx, int my) {
        int side = w >= 230 ? 74 : 0;
        // The cell size fits both five columns and 8.35 rows (the board plus the preview space).
        // For example, w = 300 and h = 400 give min(43, 45) = 43.
        cell = Math.max(10, Math.min((w - side - 8) / COLS, (int) ((h - 16) / (ROWS + 1.35f))));
        int bw = cell * COLS, bh = cell * ROWS;
        bx = x + (w - side - bw) / 2;
        by = y + 4 + Math.round(cell * 1.35f); // Platz für Vorschaublock
        float shx = fx.shakeX(), shy = fx.shakeY();

        Matrix3x2fStack m = g.method_51448();
        m.pushMatrix();
        // The shake moves the board, tiles and effects, but not the flash, side panel, milestone
        // or banner.
        m.translate(shx, shy);
        g.method_25294(bx - 3, by - 3, bx + bw + 3, by + bh + 3, 0xFF0C0C0F);
        g.method_25294(bx - 2, by - 2, bx + bw + 2, by + bh + 2, 0xFF3A3B42);
        g.method_25294(bx, by, bx + bw, by + bh, 0xFF15161A);
        for (int c = 0; c < COLS; c++) {
            int cx = bx + c * cell;
            g.method_25294(cx + 1, by, cx + cell - 1, by + bh, (c & 1) == 0 ? 0xFF1B1C21 : 0xFF19191E);
        }

        // The hover area reaches up to y so that it covers the preview space as well.
        boolean hoverBoard = mx >= bx && mx < bx + bw && my >= y && my < by + bh;
        // In AIM the mouse sets aim on every frame while it is over the board, which overrides
        // arrow-key choices.
        if (phase == Phase.AIM && hoverBoard) aim = Math.max(0, Math.min(COLS - 1, (mx - bx) / cell));
        if (phase == Phase.AIM) { // Anvisierte Spalte + Landemarke
            int cx = bx + aim * cell;
            boolean ok = canDrop(aim);
            g.method_25296(cx + 1, by, cx + cell - 1, by + bh, Fx.alpha(ok ? 0xFFFFFFFF : 0xFFFF4040, 0.10f), Fx.alpha(ok ? 0xFFFFFFFF : 0xFFFF4040, 0.02f));
            int lr = landingRow(aim);
            // A full column has no landing cell, so it shows only the tinted column.
            if (lr >= 0) {
                int gy = by + lr * cell;
                // The landing marker pulses between 0.35 and 0.75 opacity in the colour of cur.
                g.method_73198(cx + 2, gy + 2, cell - 4, cell - 4, Fx.alpha(color(cur), 0.55f + 0.2f * (float) Math.sin(time * 6)));
            }
        }

        // Netz-Blöcke
        for (Tile[] row : grid)
            for (Tile t : row) {
                if (t == null) continue;
                float sq = t.squash, pop = t.pop;
                // squash widens and flattens the block, and pop adds a short swelling that peaks
                // near pop = 0.5.
                float sx = 1f + sq * 0.16f + pop * 0.22f * (float) Math.sin(pop * 3.14f);
                float sy = 1f - sq * 0.14f + pop * 0.22f * (float) Math.sin(pop * 3.14f);
                drawTile(g, font, t.e, bx + t.c * cell, by + t.y * cell, cell, sx, sy, 1f, t.seed);
                // The white flash shows only while pop > 0.5, which is the first 0.125 seconds
                // after a merge.
                if (pop > 0.5f) g.method_25294(bx + t.c * cell + 1, by + Math.round(t.y * cell) + 1,
                        bx + t.c * cell + cell - 1, by + Math.round(t.y * cell) + cell - 1, Fx.alpha(0xFFFFFFFF, (pop - 0.5f) * 0.9f));
            }

        // Verschmelzung: Blöcke gleiten zum Ziel und verblassen
        if (phase == Phase.MERGE && mergeTarget != null) {
            // Dying tiles speed up toward the target while shrinking to 75 % size and fading to
            // half opacity.
            float k = Fx.easeInQuad(phaseT / MERGE_TIME);
            for (Tile d : dying) {
                float px = d.c + (mergeTarget.c - d.c) * k;
                float py = d.r + (mergeTarget.r - d.r) * k;
                drawTile(g, font, d.e, bx + px * cell, by + py * cell, cell, 1f - k * 0.25f,
                        1f - k * 0.25f, 1f - k * 0.5f, d.seed);
            }
        }
        if (drop != null) {
            drawTile(g, font, drop.e, bx + drop.x * cell, by + drop.y * cell, cell, 0.94f, 1.08f, 1f, drop.seed);
            g.method_25294(bx + drop.c * cell + cell / 2 - 1, by + Math.round(drop.y * cell) - cell / 2,
                    bx + drop.c * cell + cell / 2 + 1, by + Math.round(drop.y * cell), 0x30FFFFFF);
        }

        // Vorschau über dem Brett
        if (phase == Phase.AIM) {
            float bob = (float) Math.sin(time * 3.2f) * cell * 0.06f;
            // The preview uses a fixed seed so it does not change look between drops.
            drawTile(g, font, cur, bx + aimX * cell, by - cell * 1.25f + bob, cell, 1f, 1f, 1f, 7);
        }

        // Effect positions above are in cell units, for example c + 0.5 for a column centre, and
        // are mapped with bx, by and cell here.
        fx.render(g, font, bx, by, cell);
        m.popMatrix();
        fx.renderFlash(g, bx, by, bw, bh);

        // Seitenleiste
        int px = bx + bw + 12;
        if (side > 0) {
            g.method_51433(font, I18n.t("Punkte"), px, by, 0xFF8E9099, false);
            Fx.textC(g, font, String.valueOf(score), px + font.method_1727(String.valueOf(score)) * 0.75f, by + 15, 1.5f, 0xFFFFFFFF, true);
            g.method_51433(font, I18n.t("Rekord"), px, by + 28, 0xFF8E9099, false);
            // The record shown rises with the current score before it is submitted.
            g.method_51433(font, String.valueOf(Math.max(score, Scores.best(id()))), px, by + 38, 0xFFFFD34A, false);
            g.method_51433(font, I18n.t("Danach"), px, by + 56, 0xFF8E9099, false);
            drawTile(g, font, next, px, by + 66, Math.min(cell, 24), 1f, 1f, 1f, 3);
            g.method_51433(font, I18n.t("Größter"), px, by + 98, 0xFF8E9099, false);
            drawTile(g, font, maxE, px, by + 108, Math.min(cell, 24), 1f, 1f, 1f, 5);
        } else {
            g.method_51433(font, I18n.t("Punkte: ") + score + "   " + I18n.t("Danach: ") + label(next), bx, y, 0xFFEDEDEF, false);
        }

        if (milestone != null) {
            // Full opacity until 1.6 seconds, then a linear fade that reaches 0 at 2.2 seconds,
            // when update clears the text.
            float a = milestoneT < 1.6f ? 1f : 1f - (milestoneT - 1.6f) / 0.6f;
            float sc = 3f * Fx.easeOutBack(milestoneT / 0.35f);
            // The lower bound keeps the scale above zero while the pop-in easing starts.
            Fx.textC(g, font, milestone, bx + bw / 2f, by + bh / 3f, Math.max(0.01f, sc), Fx.alpha(0xFFFFD34A, a), true);
        }

        if (phase == Phase.OVER) {
            // overT is passed on so the banner can time its own entry.
            Fx.banner(g, font, bx, by, bw, bh, record ? I18n.t("Rekord!") : I18n.t("Voll!"),
                    score + I18n.t(" Punkte · Klick/R = neu"), record ? 0xFF5AD07A : 0xFFFF5F57, overT);
        }
    }
}
