/*
 * Runs a Breakout game inside a fixed 260×190 virtual field that render scales and centres in
 * whatever area it is given. update moves the paddle and advances each ball in sub-steps against
 * the walls, the paddle and the brick grid. It also handles lost balls, catches falling powerups
 * and rebuilds the grid once every brick is gone. render draws everything under a scale transform
 * and also reads input: it turns the mouse x into virtual coordinates and clears the key direction
 * once its timeout passes. reset and buildLevel must run before the first update, which the
 * constructor ensures.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/**
 * Mauerbrecher — Breakout mit Erz- und harten Obsidian-Steinen,
 * Powerups (Breit / Mehrfachball / +Leben) und Screenshake.
 */
public final class Bricks implements Game {

    /**
     * VW and VH give the virtual field size, PY is the top edge of the paddle and BR is the ball
     * radius, all in virtual units.
     */
    private static final float VW = 260, VH = 190, PY = 178, BR = 2.6f;
    private static final int COLS = 10, ROWS = 7;
    /**
     * Bricks are BW wide with a 2-unit gap, so column c starts at 6 + c·25; column 9 spans 231 to
     * 254, inside the 260-wide field.
     */
    private static final float BW = 23, BH = 9, BX0 = 6, BY0 = 22;

    /**
     * Picked by row as ORE[r % 7], so each of the seven rows has its own colour.
     */
    private static final int[] ORE = {
            0xFF9E9E9E, 0xFFD8AF93, 0xFFF4D03F, 0xFF4FC3F7,
            0xFF43D17A, 0xFFE53935, 0xFF7E57C2};
    /**
     * This colour also marks a brick as obsidian: scoring and crack drawing test color == OBSIDIAN
     * rather than keeping a separate flag.
     */
    private static final int OBSIDIAN = 0xFF2A1B3D;

    /**
     * A stuck ball rides on the paddle and has no velocity until launch frees it.
     */
    private static final class Ball { float x, y, vx, vy; boolean stuck; }
    private static final class Drop { float x, y; int type; } // 0 wide 1 life 2 multi

    private final Fx fx = new Fx();
    /**
     * The arrays are indexed r * COLS + c; an hp of 0 or less means an empty cell, and the level
     * is cleared when no cell is above 0.
     */
    private final int[] hp = new int[COLS * ROWS];
    private final int[] color = new int[COLS * ROWS];
    /**
     * Hit flash strength, set to 1 on each hit and faded by render.
     */
    private final float[] crack = new float[COLS * ROWS];
    private final List<Ball> balls = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();

    /**
     * mouseVX holds the mouse x in virtual units, not a velocity; -1 means no mouse position has
     * been seen. wideT, overT and levelT are timers in seconds.
     */
    private float px = VW / 2, pw = 40, wideT, overT, levelT, mouseVX = -1;
    private int score, lives, level, keyDir;
    private boolean over, record, started;
    /**
     * Written by render each frame and used there to map the mouse into virtual units.
     */
    private float ox, oy, s = 1;
    /**
     * Key events only set a direction; render clears keyDir once this time passes, so holding a
     * key relies on repeated events.
     */
    private long keyReleaseAt;

    public Bricks() {
        reset();
    }

    @Override
    public String id() {
        return "bricks";
    }

    @Override
    public String name() {
        return I18n.t("Mauerbrecher");
    }

    @Override
    public String help() {
        return I18n.t("Maus oder ←/→ bewegen · Klick/Leertaste = Ball los · R = neu");
    }

    @Override
    public void reset() {
        score = 0;
        lives = 3;
        level = 1;
        started = false;
        record = false;
        over = false;
        overT = 0;
        fx.clear();
        buildLevel();
    }

    private void buildLevel() {
        levelT = 1.2f;
        drops.clear();
        wideT = 0;
        pw = 40;
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++) {
                int i = r * COLS + c;
                // Muster rotieren über die Level — nie zwei gleiche am Stück
                boolean on = switch ((level - 1) % 4) {
                    // Checkerboard plus the two top rows full.
                    case 1 -> (r + c) % 2 == 0 || r < 2;
                    // Pyramid: row 0 keeps only columns 4 and 5 (|c − 4.5| ≤ 0.5), and each lower
                    // row widens by one column on each side.
                    case 2 -> Math.abs(c - 4.5f) <= r + 0.5f;
                    case 3 -> r != 3 && c != 0 && c != 9;
                    // Pattern 0 fills every row except the top one.
                    default -> r >= 1;
                };
                // From level 2, top-row cells in columns 1, 4 and 7 become obsidian, but only
                // where the pattern turns the cell on.
                boolean obs = level >= 2 && on && r == 0 && (c % 3) == 1;
                // Obsidian takes 3 hits; from level 3 the two top rows take 2; every other brick
                // takes 1.
                hp[i] = !on ? 0 : obs ? 3 : (level >= 3 && r < 2 ? 2 : 1);
                color[i] = obs ? OBSIDIAN : ORE[r % ORE.length];
                crack[i] = 0;
            }
        // Extra balls from a multiball do not carry over, and each level starts with a single ball
        // stuck to the paddle.
        balls.clear();
        newBall();
    }

    private void newBall() {
        Ball b = new Ball();
        b.stuck = true;
        balls.add(b);
    }

    private void launch() {
        started = true;
        for (Ball b : balls)
            if (b.stuck) {
                b.stuck = false;
                float sp = speed();
                // Straight up is −π/2 because y grows downward; the random offset adds up to ±0.4
                // rad of spread.
                double a = -Math.PI / 2 + (Fx.RND.nextFloat() - 0.5f) * 0.8f;
                b.vx = (float) Math.cos(a) * sp;
                b.vy = (float) Math.sin(a) * sp;
                Fx.sound(class_3417.field_14699, 1.4f, 0.6f);
            }
    }

    private float speed() {
        // 120 units per second on level 1, plus 14 for each later level (134 on level 2).
        return 120 + (level - 1) * 14; // ppS
    }

    @Override
    public void update(double dt) {
        float d = (float) dt;
        fx.update(dt);
        if (over) {
            overT += d;
            return;
        }
        if (levelT > 0) levelT -= d;
        // When the wide powerup runs out, the paddle returns to its base width of 40.
        if (wideT > 0 && (wideT -= d) <= 0) pw = 40;

        // Paddle
        if (keyDir != 0) px += keyDir * 220 * d;
        else if (mouseVX >= 0) px += (mouseVX - px) * Math.min(1, d * 18f);
        // Keeps the whole paddle inside the field whether it is moved by mouse or keys.
        px = Math.max(pw / 2, Math.min(VW - pw / 2, px));

        // Bälle
        for (int bi = balls.size() - 1; bi >= 0; bi--) {
            Ball b = balls.get(bi);
            if (b.stuck) {
                b.x = px;
                b.y = PY - 3.6f;
                continue;
            }
            // Four sub-steps per frame cut how far a fast ball moves between checks, and each
            // sub-step can break at most one brick.
            int steps = 4;
            for (int k = 0; k < steps; k++) {
                b.x += b.vx * d / steps;
                b.y += b.vy * d / steps;
                if (b.x < BR) {
                    b.x = BR;
                    b.vx = Math.abs(b.vx);
                }
                if (b.x > VW - BR) {
                    b.x = VW - BR;
                    b.vx = -Math.abs(b.vx);
                }
                // The top wall sits at 14 + BR because the HUD bar covers y 0 to 13.
                if (b.y < 14 + BR) {
                    b.y = 14 + BR;
                    b.vy = Math.abs(b.vy);
                }
                // Paddle
                if (b.vy > 0 && b.y + BR >= PY && b.y < PY + 4
                        && b.x >= px - pw / 2 - BR && b.x <= px + pw / 2 + BR) {
                    // rel runs from −1 at the left end to +1 at the right, a little beyond with
                    // the BR margin. It maps to an angle up to 1.05 rad either side of vertical,
                    // so hits near the edge leave at a steeper angle.
                    float rel = (b.x - px) / (pw / 2);
                    double a = -Math.PI / 2 + rel * 1.05;
                    // Each paddle hit adds 1.2 % speed, capped at 1.6 × the level speed (192 on
                    // level 1).
                    float sp = (float) Math.min(speed() * 1.6f, Math.hypot(b.vx, b.vy) * 1.012f);
                    b.vx = (float) Math.cos(a) * sp;
                    b.vy = (float) Math.sin(a) * sp;
                    b.y = PY - BR;
                    fx.burst(b.x, PY, 4, 0xFFFFFFFF, 30, 1.5f, 0.25f, 0);
                    Fx.sound(class_3417.field_15204, 1.2f, 0.4f);
                }
                hitBricks(b);
            }
            // A ball counts as lost only once it is 6 units below the field.
            if (b.y > VH + 6) balls.remove(bi);
        }
        // A life is lost only when every ball is gone, so with a multiball one ball can be dropped
        // for free.
        if (balls.isEmpty()) {
            lives--;
            fx.shake(5);
            fx.flash(0xFFFF3030, 0.3f);
            Fx.sound(class_3417.field_15075, 0.8f, 0.8f);
            if (lives <= 0) {
                over = true;
                // The return skips drop handling and the level check once the game ends.
                record = Scores.submit(id(), score, false);
                return;
            } else newBall();
        }

        // Drops
        for (int i = drops.size() - 1; i >= 0; i--) {
            Drop dr = drops.get(i);
            dr.y += 55 * d;
            // Caught when the drop is between 4 above and 6 below the paddle top and within half
            // the paddle width plus 5 horizontally.
            if (dr.y >= PY - 4 && dr.y <= PY + 6 && Math.abs(dr.x - px) <= pw / 2 + 5) {
                switch (dr.type) {
                    case 0 -> {
                        pw = 62;
                        wideT = 12;
                        fx.text(dr.x, PY - 10, I18n.t("Breit!"), Theme.ACCENT, 1f);
                    }
                    case 1 -> {
                        // Lives are capped at 6.
                        lives = Math.min(6, lives + 1);
                        fx.text(dr.x, PY - 10, I18n.t("+1 Leben"), 0xFFFF7A7A, 1f);
                    }
                    default -> {
                        // The copies go into a separate list because adding to balls while looping
                        // over it would throw ConcurrentModificationException. Each copy mirrors
                        // vx, and at most 4 are added.
                        List<Ball> add = new ArrayList<>();
                        for (Ball b : balls)
                            if (!b.stuck && add.size() < 4) {
                                Ball n = new Ball();
                                n.x = b.x;
                                n.y = b.y;
                                n.vx = -b.vx;
                                n.vy = b.vy;
                                add.add(n);
                            }
                        balls.addAll(add);
                        fx.text(dr.x, PY - 10, I18n.t("Mehrfachball!"), 0xFF4FC3F7, 1f);
                    }
                }
                Fx.sound(class_3417.field_14627, 1.3f, 0.7f);
                drops.remove(i);
            } else if (dr.y > VH + 8) drops.remove(i);
        }

        // Level geschafft?
        boolean any = false;
        for (int v : hp)
            if (v > 0) {
                any = true;
                break;
            }
        if (!any) {
            // A cleared level is worth 50 points; buildLevel then resets the paddle width, drops
            // and balls.
            level++;
            score += 50;
            Fx.sound(class_3417.field_14709, 1f, 0.8f);
            fx.flash(0xFFFFFFFF, 0.4f);
            buildLevel();
        }
    }

    private void hitBricks(Ball b) {
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++) {
                int i = r * COLS + c;
                if (hp[i] <= 0) continue;
                float x0 = BX0 + c * (BW + 2), y0 = BY0 + r * (BH + 2);
                // Clamps the ball centre to the brick rectangle to find the nearest point, then
                // checks that point against the radius.
                float nx = Math.max(x0, Math.min(b.x, x0 + BW));
                float ny = Math.max(y0, Math.min(b.y, y0 + BH));
                float ddx = b.x - nx, ddy = b.y - ny;
                if (ddx * ddx + ddy * ddy > BR * BR) continue;
                // Whichever edge pair is closer picks the bounce axis: a centre nearer a left or
                // right edge flips vx, otherwise vy.
                float penX = Math.min(Math.abs(b.x - x0), Math.abs(b.x - (x0 + BW)));
                float penY = Math.min(Math.abs(b.y - y0), Math.abs(b.y - (y0 + BH)));
                if (penX < penY) b.vx = -b.vx;
                else b.vy = -b.vy;
                hp[i]--;
                crack[i] = 1f;
                float cx = x0 + BW / 2, cy = y0 + BH / 2;
                if (hp[i] <= 0) {
                    // Obsidian gives 15 points, ore gives 5 + row, so the bottom row (r = 6) gives
                    // 11.
                    score += color[i] == OBSIDIAN ? 15 : 5 + r;
                    fx.burst(cx, cy, 12, color[i], 70, 2.6f, 0.5f, 140);
                    Fx.sound(class_3417.field_15026, 0.9f + Fx.RND.nextFloat() * 0.3f, 0.6f);
                    // 12 % chance of a drop; of those, 50 % widen the paddle, 20 % give a life and
                    // 30 % split the balls.
                    if (Fx.RND.nextFloat() < 0.12f) {
                        Drop dr = new Drop();
                        dr.x = cx;
                        dr.y = cy;
                        float t = Fx.RND.nextFloat();
                        dr.type = t < 0.5f ? 0 : t < 0.7f ? 1 : 2;
                        drops.add(dr);
                    }
                } else {
                    fx.burst(cx, cy, 5, 0xFFB0A0C8, 40, 1.8f, 0.3f, 80);
                    Fx.sound(class_3417.field_14658, 1.2f, 0.5f);
                }
                return; // ein Stein pro Teilschritt
            }
    }

    @Override
    public boolean click(double mx, double my, int button) {
        if (over) {
            // The 0.6 s wait stops the click that ended the game from restarting it at once.
            if (overT > 0.6f) reset();
            return true;
        }
        launch();
        return true;
    }

    @Override
    public boolean key(int key) {
        switch (key) {
            // GLFW key codes: 263 is the left arrow and 65 is A; below, 262 is the right arrow, 68
            // is D, 32 is space and 82 is R.
            case 263, 65 -> {
                keyDir = -1;
                keyReleaseAt = System.currentTimeMillis() + 140;
            }
            case 262, 68 -> {
                keyDir = 1;
                keyReleaseAt = System.currentTimeMillis() + 140;
            }
            case 32 -> {
                if (over) {
                    if (overT > 0.6f) reset();
                } else launch();
            }
            case 82 -> reset();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        // Release is handled here by timeout because only key presses reach this class.
        if (keyDir != 0 && System.currentTimeMillis() > keyReleaseAt) keyDir = 0;

        // Scales to fit, never below 0.5; for example a 520×382 area gives min(2, 380/190) = 2.
        s = Math.max(0.5f, Math.min(w / VW, (h - 2) / VH));
        ox = x + (w - VW * s) / 2f;
        oy = y + (h - VH * s) / 2f;
        // The mouse steers only while it is inside the area and no key direction is active.
        if (mx >= x && mx < x + w && my >= y && my < y + h && keyDir == 0)
            mouseVX = (mx - ox) / s;

        g.method_25294(x, y, x + w, y + h, 0xFF0B0C10);

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(ox + fx.shakeX(), oy + fx.shakeY());
        pose.scale(s, s);

        g.method_25296(0, 0, (int) VW, (int) VH, 0xFF23252D, 0xFF121318);
        for (int i = 0; i < 40; i++) {
            // Fixed multipliers place the 40 specks at the same spots every frame.
            int sx = (i * 71) % (int) VW, sy = 14 + (i * 37) % (int) (VH - 20);
            g.method_25294(sx, sy, sx + 3, sy + 2, 0x10FFFFFF);
        }

        // HUD
        g.method_25294(0, 0, (int) VW, 13, 0xC0000000);
        g.method_51433(f, I18n.t("Punkte ") + score, 4, 3, 0xFFFFFFFF, false);
        String lv = I18n.t("Level ") + level;
        g.method_51433(f, lv, (int) VW / 2 - f.method_1727(lv) / 2, 3, Theme.ACCENT, false);
        // Hearts are drawn right to left from x = 250, 9 units apart.
        for (int i = 0; i < lives; i++) heart(g, (int) VW - 10 - i * 9, 3);

        // Steine
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++) {
                int i = r * COLS + c;
                if (hp[i] <= 0) continue;
                int bx = Math.round(BX0 + c * (BW + 2)), by = Math.round(BY0 + r * (BH + 2));
                // A fresh hit blends the brick up to 50 % toward white.
                int col = crack[i] > 0 ? Fx.mix(color[i], 0xFFFFFFFF, crack[i] * 0.5f) : color[i];
                Fx.block(g, bx, by, (int) BW, (int) BH, col, i);
                // Damaged obsidian shows one crack line at 2 hp and two at 1 hp.
                if (color[i] == OBSIDIAN && hp[i] < 3) {
                    g.method_25294(bx + 5, by + 2, bx + 6, by + 7, 0xFFB0A0C8);
                    if (hp[i] < 2) g.method_25294(bx + 14, by + 3, bx + 15, by + 8, 0xFFB0A0C8);
                } else if (hp[i] >= 2 && color[i] != OBSIDIAN)
                    g.method_25294(bx + 2, by + 2, bx + 4, by + 4, 0x90FFFFFF); // Glanz für harte Steine
                // The fade runs once per rendered frame, so it lasts longer at lower frame rates.
                if (crack[i] > 0) crack[i] = Math.max(0, crack[i] - 0.08f);
            }

        // Drops
        for (Drop dr : drops) {
            int col = dr.type == 0 ? Theme.ACCENT : dr.type == 1 ? 0xFFFF5F57 : 0xFF4FC3F7;
            int dx = Math.round(dr.x), dy = Math.round(dr.y);
            g.method_25294(dx - 6, dy - 3, dx + 6, dy + 3, col);
            g.method_25294(dx - 5, dy - 2, dx + 5, dy - 1, 0x80FFFFFF);
            String t = dr.type == 0 ? "W" : dr.type == 1 ? "♥" : "M";
            g.method_51433(f, t, dx - f.method_1727(t) / 2, dy - 3, 0xFF1A1A1A, false);
        }

        // Paddle
        int p0 = Math.round(px - pw / 2), p1 = Math.round(px + pw / 2);
        g.method_25294(p0, (int) PY, p1, (int) PY + 4, wideT > 0 ? Theme.ACCENT : 0xFFB8BCC6);
        g.method_25294(p0, (int) PY, p1, (int) PY + 1, 0xFFFFFFFF);
        g.method_25294(p0, (int) PY + 3, p1, (int) PY + 4, 0xFF5A5D66);

        // Bälle
        for (Ball b : balls) {
            int bx = Math.round(b.x), by = Math.round(b.y);
            g.method_25294(bx - 3, by - 2, bx + 3, by + 2, 0xFFFFFFFF);
            g.method_25294(bx - 2, by - 3, bx + 2, by + 3, 0xFFFFFFFF);
            g.method_25294(bx - 1, by - 2, bx + 1, by - 1, 0xFFB8E6FF);
        }

        // Particles are drawn inside the transform in virtual units; the flash and banners below
        // use screen coordinates.
        fx.render(g, f, 0, 0, 1f);
        pose.popMatrix();

        fx.renderFlash(g, x, y, w, h);
        if (!started && !over)
            Fx.banner(g, f, x, y, w, h, I18n.t("Mauerbrecher"), I18n.t("Klick oder Leertaste zum Starten"), 0xFF4FC3F7, 1f);
        else if (levelT > 0 && level > 1 && !over)
            Fx.banner(g, f, x, y, w, h, I18n.t("Level ") + level, null, Theme.ACCENT, 1.2f - levelT);
        if (over)
            Fx.banner(g, f, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Vorbei!"),
                    score + I18n.t(" Punkte · Level ") + level + I18n.t(" · Klick = neu"),
                    record ? 0xFF5AD07A : 0xFFFF5F57, overT);
    }

    /**
     * Draws a 7×7 pixel heart with one lighter highlight pixel.
     */
    private static void heart(class_332 g, int x, int y) {
        g.method_25294(x + 1, y, x + 3, y + 1, 0xFFFF4D4D);
        g.method_25294(x + 4, y, x + 6, y + 1, 0xFFFF4D4D);
        g.method_25294(x, y + 1, x + 7, y + 4, 0xFFFF4D4D);
        g.method_25294(x + 1, y + 4, x + 6, y + 5, 0xFFFF4D4D);
        g.method_25294(x + 2, y + 5, x + 5, y + 6, 0xFFFF4D4D);
        g.method_25294(x + 3, y + 6, x + 4, y + 7, 0xFFFF4D4D);
        g.method_25294(x + 1, y + 1, x + 2, y + 2, 0xFFFFB0B0);
    }
}
