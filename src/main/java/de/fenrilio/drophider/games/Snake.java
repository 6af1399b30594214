/*
 * Runs a Snake game on a 24 by 16 grid with three modes picked by a static index: walls kill,
 * edges wrap round, or rocks appear as the score grows. update feeds frame time into acc and calls
 * move once per elapsed step, and the step gets shorter as the score rises. render interpolates
 * each segment between the prev snapshot and body using acc/step. key queues up to three turns,
 * and move takes one per step; food or a golden apple adds pending growth, score and a travelling
 * gulp bulge. On a collision, die submits the score, update then bursts the segments one by one,
 * and the game-over state lasts until R or a click resets it.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

public final class Snake implements Game {
    /**
     * Board size in cells; food, rocks and segments always lie in 0..GW-1 by 0..GH-1, apart from
     * the burst marker and gx/gy = -1 for no golden apple.
     */
    private static final int GW = 24, GH = 16;

    private final Fx fx = new Fx();
    private final List<int[]> body = new ArrayList<>(); // index 0 = head; x = Integer.MIN_VALUE marks a segment already burst while dying
    /**
     * Copy of body taken before each move, in the same index order, so pos can slide segment i
     * from its old cell to the cell segment i-1 held before the step.
     */
    private final List<int[]> prev = new ArrayList<>();
    /**
     * Pending direction changes, each checked against the last queued one rather than the current
     * heading.
     */
    private final Deque<int[]> turns = new ArrayDeque<>();
    private final List<Integer> gulps = new ArrayList<>(); // segment indices of swallowed bulges travelling towards the tail
    /**
     * dx/dy is the current heading; gx/gy is the golden apple cell, or -1 when none is on the
     * board.
     */
    private int dx = 1, dy = 0, foodX, foodY, gx = -1, gy = -1, score;
    /**
     * acc holds the seconds not yet spent on steps; step is seconds per move, 0.14 - 0.0025 *
     * score floored at 0.06 (score 10 gives 0.115, and the floor is reached at 32); goldLeft is
     * the golden apple's remaining lifetime.
     */
    private double acc, step = 0.14, goldLeft;
    /**
     * eatT starts at 1 on each meal and decays at 4 per second, driving the crunch ring around the
     * head.
     */
    private float time, deathT, overT, eatT;
    private boolean over, started, record, dying;
    private int cell, ox, oy;
    /**
     * Static, so the chosen mode carries over resets and new instances.
     */
    private static int mode; // 0 klassisch, 1 ohne Waende, 2 Felsen
    private static final String[] MODES = {"Klassisch", "Ohne Wände", "Felsen"};
    private final List<int[]> rocks = new ArrayList<>();
    /**
     * Number of upcoming steps in which the tail is kept instead of removed; plain food adds 1, a
     * golden apple adds 3.
     */
    private int pendingGrow;

    /**
     * Each mode keeps its own high score key.
     */
    private String scoreId() { return mode == 0 ? "snake" : (mode == 1 ? "snake_wrap" : "snake_rocks"); }

    private boolean rock(int x, int y) { for (int[] r : rocks) if (r[0] == x && r[1] == y) return true; return false; }

    /**
     * Tries up to 50 random cells and silently adds nothing if all fail; it rejects cells that are
     * taken, under either apple, within Manhattan distance 3 of the head, or on the start row left
     * of x = 9.
     */
    private void addRock() {
        for (int tries = 0; tries < 50; tries++) {
            int x = Fx.RND.nextInt(GW), y = Fx.RND.nextInt(GH);
            int[] h = body.isEmpty() ? new int[]{0, 0} : body.get(0);
            if (occupied(x, y) || x == foodX && y == foodY || (x == gx && y == gy)) continue;
            if (Math.abs(x - h[0]) + Math.abs(y - h[1]) < 4) continue;
            if (y == GH / 2 && x < 9) continue; // Schlangen-Startbahn freilassen
            rocks.add(new int[]{x, y}); return;
        }
    }

    public Snake() { reset(); }

    @Override public String id() { return "snake"; }
    @Override public String name() { return "Snake"; }
    @Override public String help() { return I18n.t("Pfeiltasten/WASD lenken · Goldapfel = +3 · M = Modus (Klassisch/Ohne Wände/Felsen) · R = neu"); }

    /**
     * Body is rebuilt before rocks and food are placed, so addRock avoids the new snake and food()
     * avoids both the snake and the rocks.
     */
    @Override public void reset() {
        body.clear(); prev.clear(); turns.clear(); gulps.clear(); fx.clear();
        // Inserting each new segment at index 0 leaves the head at (6, 8) and the tail at (3, 8),
        // facing right.
        for (int i = 0; i < 4; i++) body.add(0, new int[]{3 + i, GH / 2});
        // prev must match body, or the first frame would interpolate from the previous game's
        // positions.
        snapshot();
        dx = 1; dy = 0; score = 0; acc = 0; dying = false; record = false; started = false; over = false; gy = -1; gx = -1;
        rocks.clear();
        if (mode == 2) for (int i = 0; i < 6; i++) addRock();
        food();
    }

    private void snapshot() { prev.clear(); for (int[] b : body) prev.add(b.clone()); }

    /**
     * Every segment counts, including the tail; move removes the tail before calling this, so
     * entering the cell the tail is leaving is allowed.
     */
    private boolean occupied(int x, int y) {
        if (rock(x, y)) return true;
        for (int[] b : body) if (b[0] == x && b[1] == y) return true;
        return false;
    }
    private void food() {
        do { foodX = Fx.RND.nextInt(GW); foodY = Fx.RND.nextInt(GH); }
        while (occupied(foodX, foodY) || (foodX == gx && foodY == gy));
    }

    @Override public void update(double dt) {
        float d = (float) dt; time += d; eatT = Math.max(0, eatT - d * 4f); fx.update(dt);

        // The death animation returns early, so no steps or apple timers run while segments burst.
        if (dying) { // cascading death animation: segments pop one after another
            deathT += d;
            // Segments burst at 40 per second from the head, so deathT = 0.1 has burst indices
            // 0..3.
            int gone = Math.min(body.size(), (int) (deathT * 40));
            for (int i = 0; i < gone && i < body.size(); i++) {
                int[] b = body.get(i);
                // Already burst segments are skipped so each one bursts and sounds only once.
                if (b[0] == Integer.MIN_VALUE) continue;
                fx.burst(b[0] + 0.5f, b[1] + 0.5f, 5, i == 0 ? 0xFF9BFF7A : 0xFF4CC94C, 6, 0.3f, 0.7f, 12f);
                if (i % 3 == 0) Fx.sound(class_3417.field_15148, 1.4f + i * 0.02f, 0.25f);
                b[0] = Integer.MIN_VALUE;
            }
            if (gone >= body.size()) { dying = false; over = true; overT = 0; }
            return;
        }
        // While over, only overT advances; it delays click restarts and drives the banner.
        if (over) { overT += d; return; }
        // Nothing moves until the first direction key sets started.
        if (!started) return;

        // A golden apple lives 6 seconds; with none on the board and score >= 3, each update
        // spawns one with chance dt/14, averaging one about every 14 seconds of play.
        if (gx >= 0) { // golden apple timing
            goldLeft -= dt;
            if (goldLeft <= 0) { fx.burst(gx + 0.5f, gy + 0.5f, 8, 0xFFFFD34A, 4, 0.2f, 0.5f, 0); gy = gx = -1; }
        } else if (score >= 3 && Fx.RND.nextDouble() < dt / 14.0) {
            do { gx = Fx.RND.nextInt(GW); gy = Fx.RND.nextInt(GH); }
            while (occupied(gx, gy) || (gx == foodX && gy == foodY));
            goldLeft = 6.0;
            Fx.sound(class_3417.field_14725, 1.8f, 0.4f);
        }

        acc += dt;
        step = Math.max(0.06, 0.14 - score * 0.0025);
        // A long frame catches up with several steps; the loop stops as soon as a move calls die.
        while (acc >= step && !dying) { acc -= step; move(); }
    }

    private void move() {
        // Only one queued turn is applied per step, so two quick presses take effect on
        // consecutive steps.
        if (!turns.isEmpty()) { int[] t = turns.poll(); dx = t[0]; dy = t[1]; }
        snapshot();
        int[] h = body.get(0);
        int nx = h[0] + dx, ny = h[1] + dy;
        // floorMod wraps -1 to GW-1 or GH-1 and GW to 0, so wrap mode never leaves the board.
        if (mode == 1) { nx = Math.floorMod(nx, GW); ny = Math.floorMod(ny, GH); }
        boolean eat = nx == foodX && ny == foodY, gold = nx == gx && ny == gy;
        if (eat) pendingGrow++;
        if (gold) pendingGrow += 3;
        int[] removed = null;
        // When growth is pending, the tail is kept, and its cell stays occupied for the collision
        // check below.
        if (pendingGrow > 0) pendingGrow--; else removed = body.remove(body.size() - 1);
        if (nx < 0 || ny < 0 || nx >= GW || ny >= GH || occupied(nx, ny)) {
            // Puts the tail back and re-snapshots so the dead snake is drawn exactly where it was;
            // die clears the growth that was used up.
            if (removed != null) body.add(removed);
            snapshot();
            die();
            return;
        }
        body.add(0, new int[]{nx, ny});
        // The head was inserted at index 0, so every bulge index shifts by one, and bulges past
        // the tail are dropped.
        for (int i = 0; i < gulps.size(); i++) gulps.set(i, gulps.get(i) + 1);
        gulps.removeIf(v -> v > body.size());

        if (eat || gold) {
            score += gold ? 3 : 1;
            gulps.add(0);
            eatT = 1f;
            float cx = nx + 0.5f, cy = ny + 0.5f;
            fx.burst(cx, cy, 12, gold ? 0xFFFFD34A : 0xFFD8262E, 7, 0.28f, 0.5f, 10f);
            fx.burst(cx, cy, 4, 0xFF6BBF3A, 5, 0.22f, 0.4f, 10f);
            fx.text(cx, cy - 0.8f, gold ? "+3" : "+1", gold ? 0xFFFFD34A : 0xFFFFFFFF, 1.1f);
            Fx.sound(class_3417.field_20614, 0.9f + Fx.RND.nextFloat() * 0.3f, 0.6f);
            // The two apples never share a cell, so only plain food respawns here; a golden apple
            // just disappears.
            if (gold) { Fx.sound(class_3417.field_14709, 1.6f, 0.35f); gy = gx = -1; } else food();
            // Because a golden apple adds 3 points, multiples of 5 or 10 can be skipped; for
            // example 4 to 7 adds no rock.
            if (mode == 2 && score % 5 == 0) addRock();
            if (score % 10 == 0) { fx.text(12, 8, score + "!", 0xFF9BFF7A, 2.5f); Fx.sound(class_3417.field_14627, 1, 0.5f); }
        }
    }

    private void die() {
        dying = true; deathT = 0; pendingGrow = 0;
        // record keeps the result of Scores.submit for the game-over banner.
        record = Scores.submit(scoreId(), score, false);
        fx.shake(5); fx.flash(0xFFFF3030, 0.5f);
        Fx.sound(class_3417.field_14840, 0.7f, 0.7f);
        Fx.sound(class_3417.field_14928, 0.9f, 0.6f);
    }

    // interpolated grid position; null once that segment has burst (dying)
    private float[] pos(int i, float t) {
        // After a growth step prev is one entry shorter, so the new tail has no old cell and stays
        // still.
        int[] b = body.get(i), p = i < prev.size() ? prev.get(i) : b;
        if (b[0] == Integer.MIN_VALUE) return null;
        if (p[0] == Integer.MIN_VALUE) p = b;
        return new float[]{p[0] + (b[0] - p[0]) * t, p[1] + (b[1] - p[1]) * t};
    }

    /**
     * Cell size fits the board into the area below a 12 px header, at least 4 px; w = 300, h = 220
     * gives min(12, 13) = 12.
     */
    @Override public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        cell = Math.max(4, Math.min(w / GW, (h - 12) / GH));
        ox = x + (w - cell * GW) / 2;
        oy = y + 12;
        int W = cell * GW, H = cell * GH;

        // The record shown is the larger of the live score and the stored best, so it rises during
        // a record run.
        g.method_51433(f, I18n.t("Punkte: ") + score + "   " + I18n.t("Rekord: ") + Math.max(score, Scores.best(scoreId())), ox, y, 0xFFEDEDEF, false);
        String md = I18n.t(MODES[mode]) + " [M]";
        g.method_51433(f, md, ox + cell * GW - f.method_1727(md), y, mode == 0 ? 0xFF8E9099 : Theme.ACCENT, false);

        Matrix3x2fStack pose = g.method_51448();
        // Shake is applied only inside this push/pop, so the flash and banners drawn later stay
        // steady.
        pose.pushMatrix();
        pose.translate(fx.shakeX(), fx.shakeY());

        g.method_25294(ox - 3, oy - 3, ox + W + 3, oy + H + 3, 0xFF4A3426);
        g.method_25294(ox - 2, oy - 2, ox + W + 2, oy + H + 2, 0xFF6B4A33);
        for (int cy2 = 0; cy2 < GH; cy2++)
            for (int cx2 = 0; cx2 < GW; cx2++) {
                int col = ((cx2 + cy2) & 1) == 0 ? 0xFF4F8A3A : 0xFF4A8236;
                int px = ox + cx2 * cell, py = oy + cy2 * cell;
                g.method_25294(px, py, px + cell, py + cell, col);
                // The speck position is derived from the cell coordinates, so the grass pattern is
                // fixed between frames; the cell >= 6 test keeps the modulus cell - 2 at 4 or
                // more.
                int hsh = cx2 * 31 + cy2 * 17;
                if (cell >= 6 && hsh % 5 == 0)
                    g.method_25294(px + hsh % (cell - 2) + 1, py + (hsh / 3) % (cell - 2) + 1,
                            px + hsh % (cell - 2) + 2, py + (hsh / 3) % (cell - 2) + 3, 0xFF5E9E46);
            }

        for (int[] rk : rocks) Fx.block(g, ox + rk[0] * cell, oy + rk[1] * cell, cell, cell, 0xFF7D7F86, rk[0] * 7 + rk[1]);
        if (mode == 1) // ohne Waende: sichtbarer Rand
            for (int i2 = 0; i2 < cell * GW; i2 += 6) {
                g.method_25294(ox + i2, oy - 2, ox + i2 + 3, oy, 0xFF9BFF7A);
                g.method_25294(ox + i2, oy + cell * GH, ox + i2 + 3, oy + cell * GH + 2, 0xFF9BFF7A);
            }

        // food apple with a gentle bob
        float bob = (float) Math.sin(time * 4) * 0.08f;
        item(g, new class_1799(class_1802.field_8279), ox + foodX * cell + cell / 2f, oy + foodY * cell + cell / 2f + bob * cell,
                cell * (1.15f + 0.08f * (float) Math.sin(time * 5)));
        // During the last 2 seconds the golden apple blinks, toggling every 1/8 second.
        if (gx >= 0 && (goldLeft > 2 || (int) (time * 8) % 2 == 0)) {
            float gc = cell * (1.25f + 0.12f * (float) Math.sin(time * 7));
            g.method_25294(ox + gx * cell - 1, oy + gy * cell - 1, ox + gx * cell + cell + 1, oy + gy * cell + cell + 1,
                    Fx.alpha(0xFFFFE070, 0.25f + 0.15f * (float) Math.sin(time * 7)));
            item(g, new class_1799(class_1802.field_8463), ox + gx * cell + cell / 2f, oy + gy * cell + cell / 2f, gc);
        }

        // --- snake body: interpolated segments, color blended from head to tail ---
        float t = started && !over && !dying ? (float) Math.min(1, acc / step) : 1f;
        // t is the interpolation fraction acc/step while running, and 1 when idle, dying or over.
        int n = body.size();
        float[] last = null;
        // Drawn from tail to head so the head is painted on top.
        for (int i = n - 1; i >= 0; i--) {
            float[] p = pos(i, t);
            // Clearing last keeps a bridge from being drawn across a gap left by a burst segment.
            if (p == null) { last = null; continue; }
            float along = n <= 1 ? 0 : i / (float) (n - 1);
            int col = Fx.mix(0xFF6EE05A, 0xFF2E8A2E, along);
            boolean gulp = gulps.contains(i);
            // With inset at the head 0.12 gives a 0.76-cell square, at the tail 0.20 gives 0.6,
            // and a bulge of -0.12 gives 1.24.
            float inset = gulp ? -0.12f : 0.12f + 0.08f * along; // bigger at head, smaller at tail; negative = swollen gulp bulge
            if (last != null) { // join to the previous (towards tail) segment
                float x0 = Math.min(last[0], p[0]), x1 = Math.max(last[0], p[0]);
                float y0 = Math.min(last[1], p[1]), y1 = Math.max(last[1], p[1]);
                // Only neighbours less than 1.5 cells apart are bridged, so a wrap from one edge
                // to the other draws no bar across the board.
                if (x1 - x0 < 1.5f && y1 - y0 < 1.5f)
                    g.method_25294(Math.round(ox + (x0 + inset) * cell), Math.round(oy + (y0 + inset) * cell),
                            Math.round(ox + (x1 + 1 - inset) * cell), Math.round(oy + (y1 + 1 - inset) * cell), col);
            }
            int sx = Math.round(ox + (p[0] + inset) * cell), sy = Math.round(oy + (p[1] + inset) * cell);
            int sz = Math.round((1 - inset * 2) * cell);
            g.method_25294(sx, sy, sx + sz, sy + sz, col);
            if (sz >= 5) g.method_25294(sx + 1, sy + 1, sx + sz - 1, sy + 2, Fx.shade(col, 1.25f)); // top highlight
            if (i % 2 == 1 && sz >= 6) // scale markings
                g.method_25294(sx + sz / 2 - 1, sy + sz / 2 - 1, sx + sz / 2 + 1, sy + sz / 2 + 1, Fx.shade(col, 0.8f));
            last = p;
        }

        // --- head: eyes + tongue that flicks now and then ---
        float[] hp = n > 0 ? pos(0, t) : null;
        if (hp != null) {
            float hx = ox + (hp[0] + 0.5f) * cell, hy = oy + (hp[1] + 0.5f) * cell;
            int fx2 = dx, fy2 = dy; // facing
            // (-dy, dx) is the heading rotated a quarter turn, so side = -1 and 1 place the eyes
            // on either side of the centre line.
            float px2 = -fy2 * cell * 0.22f, py2 = fx2 * cell * 0.22f; // perpendicular
            float fwd = cell * 0.18f;
            int eyeR = Math.max(1, cell / 5);
            for (int side = -1; side <= 1; side += 2) {
                int ex = Math.round(hx + fx2 * fwd + px2 * side), ey = Math.round(hy + fy2 * fwd + py2 * side);
                g.method_25294(ex - eyeR, ey - eyeR, ex + eyeR, ey + eyeR, 0xFFFFFFFF);
                g.method_25294(ex - eyeR / 2 + fx2 * (eyeR / 2), ey - eyeR / 2 + fy2 * (eyeR / 2),
                        ex + Math.max(1, eyeR / 2) + fx2 * (eyeR / 2), ey + Math.max(1, eyeR / 2) + fy2 * (eyeR / 2), 0xFF111111);
            }
            // The tongue shows for the first 0.35 of every third 1/1.3-second period, about 0.27
            // seconds in each 2.3.
            if (!dying && !over && (int) (time * 1.3f) % 3 == 0 && time * 1.3f % 1f < 0.35f) {
                int tx = Math.round(hx + fx2 * cell * 0.5f), ty = Math.round(hy + fy2 * cell * 0.5f);
                int len = Math.max(2, cell / 3);
                // min/max keep the rectangle well formed for negative headings, and the +1 gives
                // it one pixel of width across the heading.
                g.method_25294(Math.min(tx, tx + fx2 * len), Math.min(ty, ty + fy2 * len),
                        Math.max(tx, tx + fx2 * len) + (fx2 == 0 ? 1 : 0), Math.max(ty, ty + fy2 * len) + (fy2 == 0 ? 1 : 0), 0xFFE0303A);
            }
            if (eatT > 0) { // crunch ring
                // Radius grows from 0.7 to 1.2 cells as eatT falls from 1 to 0.
                int rr = Math.round(cell * (0.7f + 0.5f * (1 - eatT)));
                g.method_73198(Math.round(hx) - rr, Math.round(hy) - rr, 2 * rr, 2 * rr, Fx.alpha(0xFFFFFFFF, eatT * 0.6f));
            }
        }

        fx.render(g, f, ox, oy, cell);
        pose.popMatrix();
        fx.renderFlash(g, ox, oy, W, H);

        if (!started && !over) Fx.banner(g, f, ox, oy, W, H, "Snake", I18n.t("Pfeiltaste drücken zum Starten"), 0xFF9BFF7A, 1);
        if (over) Fx.banner(g, f, ox, oy, W, H, record ? I18n.t("Rekord!") : I18n.t("Game Over"),
                score + I18n.t(" Punkte · Klick/R = neu"), record ? 0xFF5AD07A : 0xFFFF5F57, overT);
    }

    /**
     * Scales the 16-pixel item drawing to size pixels, centred on (cx, cy), by translating there
     * and drawing at -8, -8.
     */
    private static void item(class_332 g, class_1799 st, float cx, float cy, float size) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(cx, cy);
        pose.scale(size / 16f, size / 16f);
        g.method_51427(st, -8, -8);
        pose.popMatrix();
    }

    @Override public boolean key(int keyCode) {
        int[] dir = switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> new int[]{-1, 0};
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> new int[]{1, 0};
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> new int[]{0, -1};
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> new int[]{0, 1};
            default -> null;
        };
        // R and M work in every state; M cycles the three modes and starts a fresh game.
        if (keyCode == GLFW.GLFW_KEY_R) { reset(); return true; }
        if (keyCode == GLFW.GLFW_KEY_M) { mode = (mode + 1) % MODES.length; reset(); return true; }
        if (dir == null || over || dying) return false;
        // Checking against the last queued turn lets moving right, then up, then left work within
        // one step, while a direct reversal is never queued.
        int[] last = turns.isEmpty() ? new int[]{dx, dy} : turns.peekLast();
        if (dir[0] == -last[0] && dir[1] == -last[1]) return true; // ignore 180 turns
        // Pressing the current heading starts the game without queuing a turn.
        if (dir[0] == last[0] && dir[1] == last[1]) { started = true; return true; }
        // Beyond three pending turns, further presses are dropped but still start the game.
        if (turns.size() < 3) turns.add(dir);
        started = true;
        return true;
    }

    @Override public boolean click(double mx, double my, int button) {
        // A click restarts only after the game-over banner has been up for half a second.
        if (over && overT > 0.5f) { reset(); return true; }
        return false;
    }

    /**
     * Centres s in the given box over a translucent backing 6 px wider on each side and 18 px
     * tall.
     */
    static void center(class_332 g, class_327 f, int x, int y, int w, int h, String s, int col) {
        int tw = f.method_1727(s);
        g.method_25294(x + (w - tw) / 2 - 6, y + h / 2 - 9, x + (w + tw) / 2 + 6, y + h / 2 + 9, 0xC0000000);
        g.method_51433(f, s, x + (w - tw) / 2, y + h / 2 - 4, col, false);
    }
}
