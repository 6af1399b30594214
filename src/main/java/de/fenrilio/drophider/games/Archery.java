/*
 * Runs a target-shooting round in a fixed 320×200 virtual space. update spawns up to four targets
 * that drift sideways along three lanes, and ages hit targets and arrow marks until they are
 * removed. click maps the mouse into virtual coordinates with the scale and offset that the latest
 * render computed, adds the wind, and scores the closest live target containing that point. The
 * round ends when the arrows run out; a later click or key code 82 calls reset to start again.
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
 * Target archery: targets drift across three lanes; click to shoot. Wind
 * (shown by the red dot) shifts where arrows land and changes every 5 arrows.
 * A round has 15 arrows.
 */
public final class Archery implements Game {

    /**
     * Virtual playfield size; all game positions use these units, and render scales them uniformly
     * to fit the panel.
     */
    private static final float VW = 320, VH = 200;
    private static final int ARROWS = 15;

    /**
     * v is horizontal speed in units per second, with its sign giving direction; hitT is -1 while
     * the target is live and otherwise counts seconds since it was hit.
     */
    private static final class Target { float x, y, r, v; boolean small; float hitT = -1; }
    /**
     * Landing mark of one arrow; it fades out and is dropped once its age passes 1.2 seconds.
     */
    private static final class Stuck { float x, y, age; }

    private final Fx fx = new Fx();
    private final List<Target> targets = new ArrayList<>();
    private final List<Stuck> stuck = new ArrayList<>();

    private int score, arrows;
    private float wind;
    private float spawnT, overT, recoil;
    private float mvx = 160, mvy = 100; // last mouse position (virtual)
    private boolean over, record, started;

    /**
     * Written by render and read by click; until the first render, click maps with scale 1 and
     * offset 0.
     */
    private float ox, oy, s = 1;

    public Archery() { reset(); }

    @Override public String id() { return "archery"; }
    @Override public String name() { return I18n.t("Zielschießen"); }
    @Override public String help() { return I18n.t("Maus zielen · Klick schießen · Wind beachten · 15 Pfeile · R = neu"); }

    @Override
    public void reset() {
        targets.clear();
        stuck.clear();
        score = 0;
        arrows = ARROWS;
        started = false;
        record = false;
        over = false;
        overT = 0;
        newWind();
        spawnT = 0;
        fx.clear();
    }

    /**
     * Uniform in [-8, 8) virtual units, and it shifts only the x of where an arrow lands.
     */
    private void newWind() { wind = (Fx.RND.nextFloat() - 0.5f) * 16f; }

    private void spawn() {
        Target t = new Target();
        int lane = Fx.RND.nextInt(3);
        t.small = Fx.RND.nextFloat() < 0.25f;
        t.r = t.small ? 9 : 15;
        // Lane centres are at y 50, 95 and 140.
        t.y = 50 + lane * 45;
        boolean left = Fx.RND.nextBoolean();
        // Base speed is 35–80 units/s, or 52.5–120 for small targets; the sign sends the target
        // inward from the edge it starts past.
        t.v = (left ? 1 : -1) * (35 + Fx.RND.nextFloat() * 45) * (t.small ? 1.5f : 1f);
        t.x = left ? -t.r : VW + t.r;
        targets.add(t);
    }

    @Override
    public void update(double dt) {
        float d = (float) dt;
        fx.update(dt);
        // Recoil falls from 1 to 0 in 0.25 seconds.
        recoil = Math.max(0, recoil - d * 4);
        // Once the round is over, targets and marks freeze and only the end timer advances.
        if (over) { overT += d; return; }
        spawnT -= d;
        // Targets still playing their hit animation count toward the limit of four.
        if (spawnT <= 0 && targets.size() < 4) {
            spawn();
            spawnT = 0.9f + Fx.RND.nextFloat() * 0.8f;
        }
        // Iterating backwards lets remove(i) run without skipping the next target.
        for (int i = targets.size() - 1; i >= 0; i--) {
            Target t = targets.get(i);
            if (t.hitT >= 0) {
                t.hitT += d;
                // The 0.4-second hit window matches the grow-and-fade animation in render.
                if (t.hitT > 0.4f) {
                    targets.remove(i);
                }
            } else {
                t.x += t.v * d;
                // The 40-unit margin exceeds the largest radius of 15, so a target is fully
                // off-screen before it is dropped.
                if (t.x < -40 || t.x > VW + 40) {
                    targets.remove(i);
                }
            }
        }
        for (Stuck st : stuck) {
            st.age += d;
        }
        stuck.removeIf(st -> st.age > 1.2f);
    }

    @Override
    public boolean click(double mx, double my, int button) {
        if (over) {
            // Clicks in the first 0.6 seconds after the end are swallowed, so a burst of clicks on
            // the last arrow does not restart at once.
            if (overT > 0.6f) {
                reset();
            }
            return true;
        }
        started = true;
        if (arrows <= 0) {
            return true;
        }
        arrows--;
        recoil = 1f;
        // For example, with wind 6, aiming at virtual x 100 lands the arrow at x 106.
        float ax = (float) ((mx - ox) / s) + wind; // arrows fly where the wind pushes them
        float ay = (float) ((my - oy) / s);
        Fx.sound(class_3417.field_14600, 1f + Fx.RND.nextFloat() * 0.2f, 0.6f);
        Stuck st = new Stuck();
        st.x = ax;
        st.y = ay;
        stuck.add(st);
        Target hit = null;
        float bestD = 999;
        // When targets overlap, the nearest centre wins; 999 starts bestD above any radius.
        for (Target t : targets) {
            if (t.hitT >= 0) {
                continue;
            }
            float dd = (float) Math.hypot(ax - t.x, ay - t.y);
            if (dd <= t.r && dd < bestD) {
                bestD = dd;
                hit = t;
            }
        }
        if (hit != null) {
            float rel = bestD / hit.r; // 0 bull .. 1 rim
            // Rings map to 10, 5 or 2 points, doubled for small targets: a small target (r 9) hit
            // 4 units off-centre gives rel 0.44, so 5 points become 10.
            int pts = rel < 0.3f ? 10 : rel < 0.65f ? 5 : 2;
            if (hit.small) {
                pts *= 2;
            }
            score += pts;
            // Setting hitT to 0 starts the hit animation and keeps the target from being hit
            // again.
            hit.hitT = 0;
            fx.text(hit.x, hit.y - hit.r - 4, "+" + pts + (rel < 0.3f ? I18n.t(" Volltreffer!") : ""), rel < 0.3f ? 0xFFFFD34A : -1, rel < 0.3f ? 1.4f : 1.1f);
            fx.burst(hit.x, hit.y, rel < 0.3f ? 24 : 12, rel < 0.3f ? 0xFFFFD34A : 0xFFE53935, 80, 2.5f, 0.5f, 90);
            Fx.sound(class_3417.field_15224, rel < 0.3f ? 1.5f : 1f, 0.7f);
        } else {
            Fx.sound(class_3417.field_15151, 1f, 0.5f);
        }
        // The wind is rerolled when 10, 5 and 0 arrows remain.
        if (arrows % 5 == 0) {
            newWind();
        }
        if (arrows <= 0) {
            over = true;
            overT = 0;
            // The returned flag selects the record banner title.
            record = Scores.submit(id(), score, false);
        }
        return true;
    }

    @Override
    public boolean key(int key) {
        // Key code 82 restarts at any time, even mid-round.
        if (key == 82) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        // The scale fits both dimensions and never drops below 0.5; for a 640×480 panel, s =
        // min(2, 2.4) = 2 and the field is centred with a 40-pixel vertical offset.
        s = Math.max(0.5f, Math.min(w / VW, h / VH));
        ox = x + (w - VW * s) / 2 + fx.shakeX();
        oy = y + (h - VH * s) / 2 + fx.shakeY();
        // The cursor position updates only while the mouse is inside the panel; otherwise it keeps
        // its last value.
        if (mx >= x && mx < x + w && my >= y && my < y + h) {
            mvx = (float) ((mx - ox) / s);
            mvy = (float) ((my - oy) / s);
        }

        // sky
        g.method_25296(x, y, x + w, y + h, 0xFF6FB2E8, 0xFFBFE2F5);
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(ox, oy);
        pose.scale(s, s);

        // lanes
        for (int lane = 0; lane < 3; lane++) {
            // Each lane strip sits 18 units below its lane's target centre.
            int ly = 50 + lane * 45 + 18;
            g.method_25294(0, ly, (int) VW, ly + 6, 0xFF3F7F2E);
            g.method_25294(0, ly, (int) VW, ly + 1, 0xFF6BB04F);
        }
        g.method_25294(0, (int) VH - 14, (int) VW, (int) VH, 0xFF5E9E46);

        // targets
        for (Target t : targets) {
            // A hit target grows to 1.6× and fades to transparent over 0.4 seconds.
            float sc = t.hitT >= 0 ? 1 + t.hitT * 1.5f : 1;
            float a = t.hitT >= 0 ? 1 - t.hitT / 0.4f : 1;
            pose.pushMatrix();
            pose.translate(t.x, t.y);
            pose.scale(sc, sc);
            int r = Math.round(t.r);
            g.method_25294(-1, r - 2, 1, r + 18, Fx.alpha(0xFF7A5536, a)); // post
            // Rings are drawn largest first so the inner ones paint over the outer; their radii of
            // 0.65 and 0.3 match the scoring thresholds.
            ring(g, r, Fx.alpha(0xFFFFFFFF, a));
            ring(g, Math.round(r * 0.65f), Fx.alpha(0xFFE53935, a));
            ring(g, Math.round(r * 0.3f), Fx.alpha(0xFFFFD34A, a));
            pose.popMatrix();
        }

        // stuck arrows
        for (Stuck st : stuck) {
            int sx = Math.round(st.x);
            int sy = Math.round(st.y);
            // Alpha falls from 255 to 0 over the mark's 1.2-second life and goes into the top
            // colour byte.
            int a = Math.round(255 * Math.max(0, 1 - st.age / 1.2f));
            g.method_25294(sx - 1, sy - 1, sx + 1, sy + 1, (a << 24) | 0x3A2A1A);
            g.method_25294(sx + 1, sy, sx + 6, sy + 1, (a << 24) | 0x7A5536);
            g.method_25294(sx + 6, sy - 1, sx + 8, sy + 2, (a << 24) | 0xEEEEEE);
        }

        // HUD
        g.method_25294(0, 0, (int) VW, 14, 0x70000000);
        g.method_51433(f, I18n.t("Punkte ") + score, 4, 3, 0xFFFFFFFF, false);
        String ar = I18n.t("Pfeile ") + arrows;
        g.method_51433(f, ar, (int) VW / 2 - f.method_1727(ar) / 2, 3, arrows <= 3 ? 0xFFFF8C8C : 0xFFFFFFFF, false);
        // A direction arrow appears only when the wind exceeds 0.5 in either direction; the number
        // is the rounded magnitude.
        String wd = I18n.t("Wind ") + (wind > 0.5f ? "→ " : wind < -0.5f ? "← " : "") + Math.round(Math.abs(wind));
        g.method_51433(f, wd, (int) VW - 4 - f.method_1727(wd), 3, 0xFFB8E6FF, false);

        // bow cursor + wind dot
        if (!over) {
            int cx = Math.round(mvx);
            // Recoil pushes the crosshair down by up to 3 units right after a shot.
            int cy = Math.round(mvy + recoil * 3);
            g.method_25294(cx - 7, cy, cx - 2, cy + 1, 0xFF111111);
            g.method_25294(cx + 2, cy, cx + 7, cy + 1, 0xFF111111);
            g.method_25294(cx, cy - 7, cx + 1, cy - 2, 0xFF111111);
            g.method_25294(cx, cy + 2, cx + 1, cy + 7, 0xFF111111);
            // The red dot marks the x where an arrow would land with the current wind.
            int wx = Math.round(mvx + wind);
            g.method_25294(wx, cy, wx + 1, cy + 1, 0xFFE53935);
        }

        // Drawn before popMatrix so it uses the same virtual-space transform as the targets.
        fx.render(g, f, 0, 0, 1);
        pose.popMatrix();

        // Banners are drawn after popMatrix, in panel coordinates.
        if (!started) {
            Fx.banner(g, f, x, y, w, h, I18n.t("Zielschießen"), I18n.t("Klick zum Schießen · roter Punkt = Wind"), 0xFFFFD34A, 1);
        }
        if (over) {
            Fx.banner(g, f, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Köcher leer!"),
                    score + I18n.t(" Punkte · Klick = neu"), record ? 0xFF5AD07A : Theme.ACCENT, overT);
        }
    }

    private static void ring(class_332 g, int r, int col) {
        // filled circle, drawn one row at a time
        for (int dy = -r; dy <= r; dy++) {
            // Half-width per row follows the circle equation; for r 15 and dy 9, sqrt(225 − 81) =
            // 12, so the row spans −12 to 12.
            int dx = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
            g.method_25294(-dx, dy, dx + 1, dy + 1, col);
        }
    }
}
