/*
 * A side-scrolling flap game in a fixed 300 by 200 virtual canvas. update pulls a chicken down
 * under gravity, spawns gap pipes on a timer, scores each pipe once it passes and detects hits
 * against pipes and ground. render scales that canvas into the given rectangle and draws sky,
 * parallax hills, pipes, ground tiles and the rotated chicken. The flags started and over give
 * three phases: idle bobbing until the first flap, play, and a death fall that ends when landed is
 * set. key and click both go through flap, which starts play, lifts the chicken or, after a short
 * delay, restarts via reset.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/**
 * Flappy-Bird-Variante mit Retro-Huhn. Leertaste/Klick flattert, mit Flügelschlag
 * und parallaxer Landschaft.
 */
public final class Flappy implements Game {

    /**
     * Virtual canvas width and height plus the ground strip height; everything is drawn in these
     * units, so the ground top sits at y 178.
     */
    private static final float VW = 300, VH = 200, GROUND = 22;
    /**
     * Fixed chicken x and collision radius, vertical pipe gap, pipe width and scroll speed in
     * units per second.
     */
    private static final float BX = 70, R = 6, GAP = 60, PW = 26, SPEED = 95;

    private final Fx fx = new Fx();
    /**
     * passed stays 0 until the pipe's right edge clears the chicken, then becomes 1 so each pipe
     * scores only once.
     */
    private final List<float[]> pipes = new ArrayList<>();   // x, gapY, passed
    /**
     * Clouds are not cleared by reset and keep drifting in every phase, only slowed to 30% after
     * game over.
     */
    private final List<float[]> clouds = new ArrayList<>();  // x, y, scale, speed

    /**
     * by and vy are the chicken's centre y and vertical speed (positive is down); spawn counts
     * down to the next pipe; scroll accumulates distance for ground and hills; overT is seconds
     * since death; scorePop decays from 1 to 0 to enlarge the score briefly.
     */
    private float by, vy, spawn, angle, wing, scroll, time, overT, scorePop;
    private int score;

    /**
     * record holds whether the last submitted score was a best; landed marks that the dead chicken
     * has reached the ground.
     */
    private boolean started, over, record, landed;

    public Flappy() {
        for (int i = 0; i < 6; i++) {
            clouds.add(new float[]{
                    Fx.RND.nextFloat() * VW,
                    12 + Fx.RND.nextFloat() * 70,
                    0.6f + Fx.RND.nextFloat() * 0.8f,       // Scale
                    6 + Fx.RND.nextFloat() * 10             // Tempo
            });
        }
        // Clouds are filled before this call because reset does not touch them.
        reset();
    }

    @Override public String id() { return "flappy"; }
    @Override public String name() { return I18n.t("Flatter-Huhn"); }
    @Override public String help() { return I18n.t("Leertaste/Klick = flattern · R = neu"); }

    /**
     * time, wing, scroll and overT keep their values; overT is set again in die, and scroll only
     * shifts the scenery.
     */
    @Override public void reset() {
        pipes.clear();
        fx.clear();
        by = 89;
        vy = 0;
        // The first pipe comes 0.4 s into play instead of after a full 1.45 s interval.
        spawn = 0.4f;
        score = 0;
        angle = 0;
        over = started = landed = record = false;
    }

    @Override
    public void update(double dtd) {
        // Clamps the step to 0.05 s so a stalled frame cannot carry the chicken through a pipe or
        // the ground in one jump.
        float dt = (float) Math.min(dtd, 0.05);
        time += dt;
        fx.update(dt);
        scorePop = Math.max(0, scorePop - dt * 3);
        // Wings beat at 26 rad/s while rising and 9 while falling; wing feeds the sine in chicken.
        wing += dt * (vy < 0 ? 26 : 9);
        float spd = over ? 0 : SPEED;
        if (!over) scroll += spd * dt;

        // Parallax-Wolken
        for (float[] c : clouds) {
            c[0] -= c[3] * dt * (over ? 0.3f : 1f);
            // A cloud is about 36 times its scale wide, so below -40 times scale it is off screen
            // and is moved back to the right with a new height.
            if (c[0] < -40 * c[2]) {
                c[0] = VW + 20;
                c[1] = 12 + Fx.RND.nextFloat() * 70;
            }
        }

        // Before the first flap only scenery moves: the chicken bobs 5 units around y 89, and no
        // gravity or pipes run.
        if (!started) {
            by = 89 + (float) Math.sin(time * 3) * 5;
            angle = 0;
            return;
        }

        // After death, gravity is stronger (900 instead of 720) and the tilt climbs toward 1.5
        // rad. Once the circle touches the ground it is pinned, landed stops further motion, and
        // the dust burst and sound play once.
        if (over) {
            overT += dt;
            if (!landed) {
                // Landet mit Aufprall
                vy += 900 * dt;
                by += vy * dt;
                angle = Math.min(1.5f, angle + dt * 6);
                if (by + R >= VH - GROUND) {
                    by = VH - GROUND - R;
                    landed = true;
                    fx.burst(BX, VH - GROUND, 10, 0xFF8B6B4A, 40, 2, 0.5f, 200);
                    Fx.sound(class_3417.field_15018, 1f, 0.6f);
                }
            }
            return;
        }

        // Play phase: explicit Euler step, velocity first and then position.
        vy += 720 * dt;
        by += vy * dt;
        // Flugwinkel folgt der Geschwindigkeit
        float target = Math.max(-0.45f, Math.min(1.3f, vy / 380f));
        // Eases the tilt toward vy/380 clamped to [-0.45, 1.3]; for example, vy 190 gives 0.5. A
        // rising tilt (nose down) follows at rate 5 and a falling one at 14, so a flap snaps the
        // nose up and a fall turns slowly.
        angle += (target - angle) * Math.min(1f, dt * (target > angle ? 5 : 14));

        spawn -= dt;
        // Every 1.45 s a pipe appears just right of the canvas with its gap centre between 40 and
        // 138. That keeps the 60-unit gap between y 10 and 168, above the ground at 178.
        if (spawn <= 0) {
            spawn = 1.45f;
            pipes.add(new float[]{VW + 26, 40 + Fx.RND.nextFloat() * 98, 0});
        }
        for (float[] p : pipes) {
            p[0] -= SPEED * dt;
            // Scores once the right edge passes BX. A pipe spawned at x 326 reaches 44 after
            // (326-44)/95, about 2.97 s.
            if (p[2] == 0 && p[0] + PW < BX) {
                p[2] = 1;
                score++;
                scorePop = 1f;
                // Pitch rises 0.02 per point, capped at +0.8 from score 40 on.
                Fx.sound(class_3417.field_14627, 1f + Math.min(0.8f, score * 0.02f), 0.45f);
                fx.burst(BX, by, 6, 0xFFFFE070, 60, 2, 0.4f, 0);
                if (score % 10 == 0) {
                    fx.text(VW / 2, 60, score + "!", 0xFFFFD34A, 3f);
                    Fx.sound(class_3417.field_14709, 1.2f, 0.4f);
                }
            }
            // Kollision mit Rohr
            boolean inX = BX + R > p[0] && BX - R < p[0] + PW;
            // Overlap in x uses the radius; then it is a hit if the circle's top or bottom leaves
            // the gap. die returns early once over is set, so further hits in this loop change
            // nothing.
            if (inX && (by - R < p[1] - GAP / 2 || by + R > p[1] + GAP / 2)) die();
        }
        // Pipes are dropped only after fully leaving the left edge, and only after the loop above
        // has finished iterating the list.
        pipes.removeIf(p -> p[0] < -30);
        // Ground contact sets landed at once, so the death-fall branch does nothing for ground
        // deaths.
        if (by + R > VH - GROUND) { by = VH - GROUND - R; die(); landed = true; }
        // The ceiling clamps position and cancels upward speed without ending the run.
        if (by - R < 0) { by = R; vy = Math.max(vy, 0); }
    }

    /**
     * Runs once per run; later calls return early. It turns the fall into an upward hop, submits
     * the score with false as the third argument and keeps whether it was a record for the banner.
     */
    private void die() {
        if (over) return;
        over = true;
        overT = 0;
        // Math.min keeps a faster upward speed and otherwise sets a -120 hop.
        vy = Math.min(vy, -120);
        record = Scores.submit(id(), score, false);
        fx.shake(6);
        fx.flash(-1, 0.8f);
        fx.burst(BX, by, 26, 0xFFF4F4F4, 120, 3, 1.1f, 160);
        fx.burst(BX, by, 6, 0xFFE0303A, 70, 2, 0.6f, 200);
        Fx.sound(class_3417.field_14840, 1.2f, 0.6f);
        Fx.sound(class_3417.field_14928, 1.3f, 0.5f);
    }

    /**
     * During game over, input only restarts, and only after 0.6 s, so a press at the moment of
     * impact does not skip the result screen.
     */
    private void flap() {
        if (over) {
            if (overT > 0.6f) reset();
            return;
        }
        started = true;
        // Velocity is set outright, not added, so every flap gives the same lift whatever the
        // current fall speed.
        vy = -235;
        wing = 0;
        fx.spray(BX - 6, by + R - 4, 3, -1, -60, 40, 40, 2, 0.7f, 60);
        Fx.sound(class_3417.field_14706, 1.7f + Fx.RND.nextFloat() * 0.3f, 0.2f);
    }

    @Override
    public boolean key(int keyCode) {
        // Code 82 resets at any time; 32, 265 and 87 flap; any other code returns false and is
        // left unconsumed.
        if (keyCode == 82) { reset(); return true; }
        if (keyCode == 32 || keyCode == 265 || keyCode == 87) { flap(); return true; }
        return false;
    }

    /**
     * Every button flaps and the click is always consumed.
     */
    @Override public boolean click(double mx, double my, int button) { flap(); return true; }

    @Override
    public void render(class_332 g, class_327 font, int x, int y, int w, int h, int mx, int my) {
        // Fits the canvas under a 12-pixel header. For example, w 450 and h 312 give min(1.5, 1.5)
        // = 1.5, and the canvas is centred horizontally below the header.
        float s = Math.min(w / VW, (h - 12) / VH);
        int vw = Math.round(VW * s), vh = Math.round(VH * s);
        int ox = x + (w - vw) / 2, oy = y + 12;

        // Shows the larger of the current score and the stored best, so a new record shows before
        // it is submitted.
        g.method_51433(font, I18n.t("Rekord: ") + Math.max(score, Scores.best(id())), ox, y, 0xFFEDEDEF, false);

        g.method_44379(ox, oy, ox + vw, oy + vh);
        Matrix3x2fStack M = g.method_51448();
        M.pushMatrix();
        // The shake offset is applied before scaling, so it is in screen pixels.
        M.translate(ox + fx.shakeX(), oy + fx.shakeY());
        M.scale(s, s);

        // Himmel: Verlauf
        g.method_25296(-4, -4, (int) VW + 4, (int) VH + 4, 0xFF3F8FD8, 0xFFBFE6FF);
        // Sonne
        g.method_25294(232, 18, 254, 40, 0xFFFFF3B0);
        g.method_25294(235, 21, 251, 37, 0xFFFFE070);
        // Wolken
        for (float[] c : clouds) cloud(g, c[0], c[1], c[2]);
        // Fernberge (langsam)
        hills(g, scroll * 0.15f, 120, 18, 0xFF7FB98A, 26);
        // Hill layers move at 0.15 and 0.35 of the ground scroll, which gives the parallax; each
        // has its own base, amplitude and column width.
        hills(g, scroll * 0.35f, 140, 14, 0xFF5E9E5A, 18);

        // Rohre
        for (float[] p : pipes) pipe(g, p[0], p[1]);

        // Boden (scrollt mit Gameplay, Raster) + Grasstreifen
        int gy = (int) (VH - GROUND);
        // Ground tiles are 12 units wide. Starting at -(scroll mod 12) makes them slide left;
        // scroll 30 starts the first tile at -6.
        float off = -(scroll % 12);
        for (float gx = off; gx < VW; gx += 12) {
            int ix = Math.round(gx);
            g.method_25294(ix, gy, ix + 12, gy + 4, 0xFF5E9E46);
            g.method_25294(ix, gy + 4, ix + 12, (int) VH, 0xFF7A5536);       // Erde
            g.method_25294(ix, gy, ix + 12, gy + 1, 0xFF7CC25C);             // Graskante
            g.method_25294(ix + 3, gy + 4, ix + 5, gy + 6, 0xFF5E9E46);      // Gras-Tupfer
            g.method_25294(ix + 8, gy + 4, ix + 9, gy + 7, 0xFF5E9E46);
            // Steine
            g.method_25294(ix + 2, gy + 11, ix + 4, gy + 13, 0xFF664630);
            g.method_25294(ix + 8, gy + 15, ix + 10, gy + 17, 0xFF8B6542);
            // Schatten-Vignette rechts
            g.method_25294(ix + 11, gy, ix + 12, (int) VH, 0x22000000);
        }

        // Huhn
        chicken(g, BX, by, angle, wing);

        // Particles and text draw in canvas units inside the transform, while the flash after
        // popMatrix takes screen coordinates.
        fx.render(g, font, 0, 0, 1f);
        M.popMatrix();
        g.method_44380();
        fx.renderFlash(g, ox, oy, vw, vh);

        // Punkte
        if (started) {
            String t = String.valueOf(score);
            // The score grows by up to 35% while scorePop decays over a third of a second after
            // each point.
            Fx.textC(g, font, t, ox + vw / 2f, oy + 18 * s + 6, 2.6f * (1f + scorePop * 0.35f), 0xFFFFFFFF, true);
        }

        if (!started) {
            Fx.banner(g, font, ox, oy, vw, vh, I18n.t("Flatter-Huhn"), I18n.t("Leertaste oder Klick zum Starten"),
                    0xFFFFD34A, 1f);
        }
        // The banner appears 0.5 s after death, and its animation value counts from zero at that
        // moment.
        if (over && overT > 0.5f) {
            Fx.banner(g, font, ox, oy, vw, vh,
                    record ? I18n.t("Rekord!") : I18n.t("Autsch!"),
                    score + I18n.t(" Punkte · Klick/R = neu"),
                    record ? 0xFF5AD07A : 0xFFFF5F57, overT - 0.5f);
            // Medaille je nach Punktzahl (ab 5)
            class_1799 medal =
                    score >= 50 ? new class_1799(class_1802.field_8477)
                    : score >= 30 ? new class_1799(class_1802.field_8695)
                    : score >= 15 ? new class_1799(class_1802.field_8620)
                    : score >= 5 ? new class_1799(class_1802.field_27022)
                    : class_1799.field_8037;
            // Tiers are checked from 50 down through 30, 15 and 5, so each score gets the highest
            // tier it reaches; under 5 the field_8037 stack is chosen.
            if (!medal.method_7960() && overT > 0.8f) {
                // Scale eases toward 1.6 over 0.3 s from overT 0.8 via easeOutBack, floored at
                // 0.01 so the matrix is never scaled to zero.
                float pop = Fx.easeOutBack((overT - 0.8f) / 0.3f) * 1.6f;
                Matrix3x2fStack Z = g.method_51448();
                Z.pushMatrix();
                Z.translate(ox + vw / 2f, oy + vh / 2f - 34);
                Z.scale(Math.max(0.01f, pop), Math.max(0.01f, pop));
                g.method_51427(medal, -8, -8);
                Z.popMatrix();
            }
        }
    }

    /**
     * Builds a stepped cloud from three bars sized by u = 6 times scale, at least 2; scale 1 gives
     * a 36-wide base with a translucent strip along its bottom.
     */
    private static void cloud(class_332 g, float cx, float cy, float sz) {
        int x = Math.round(cx), y = Math.round(cy);
        int u = Math.max(2, Math.round(6 * sz));
        g.method_25294(x, y + u, x + u * 6, y + u * 2, 0xEEFFFFFF);
        g.method_25294(x + u, y, x + u * 4, y + u, 0xEEFFFFFF);
        g.method_25294(x + u * 2, y - u / 2, x + u * 3, y, 0xEEFFFFFF);
        g.method_25294(x, y + u * 2 - 1, x + u * 6, y + u * 2, 0x30000000);
    }

    /**
     * Draws step-wide columns from x -step to past the canvas, shifted left by off mod step. The
     * height index adds the whole steps scrolled, mod 16, so a column keeps its height while
     * sliding and the profile repeats every 16 columns. Height is
     * amp*(0.5+0.5*sin(1.3k)*cos(0.7k)), which stays between 0 and amp; each column fills down to
     * the ground with a lighter 2-unit top.
     */
    private static void hills(class_332 g, float off, int base, int amp, int color, int step) {
        int ground = (int) (VH - GROUND);
        float o = off % step;
        for (int i = -1; i < VW / step + 2; i++) {
            int x0 = Math.round(i * step - o);
            // Skalierte Sinusform
            int idx = Math.floorMod(i + (int) (off / step), 16);
            int hgt = (int) (amp * (0.5 + 0.5 * Math.sin(idx * 1.3) * Math.cos(idx * 0.7)));
            g.method_25294(x0, base - hgt, x0 + step, ground, color);
            g.method_25294(x0, base - hgt, x0 + step, base - hgt + 2, Fx.shade(color, 1.15f));
        }
    }

    /**
     * Turns the gap centre into top and bottom edges. The 9-unit caps overhang 3 units on each
     * side and sit on the gap edges; the lower column runs down to the ground.
     */
    private static void pipe(class_332 g, float px, float gapY) {
        int x = Math.round(px), top = Math.round(gapY - GAP / 2f), bot = Math.round(gapY + GAP / 2f);
        int ground = (int) (VH - GROUND), pw = (int) PW;
        // Oberes und unteres Rohr
        column(g, x, -2, pw, top - 8);
        column(g, x, bot + 8, pw, ground - bot - 8);
        // Köpfe
        cap(g, x - 3, top - 9, pw + 6, 9);
        cap(g, x - 3, bot, pw + 6, 9);
    }

    private static void column(class_332 g, int x, int y, int w, int h) {
        // Skips empty or negative heights, which occur when a gap sits near the top.
        if (h <= 0) return;
        g.method_25294(x, y, x + w, y + h, 0xFF2E7D32);
        g.method_25294(x + 1, y, x + w - 1, y + h, 0xFF43A047);
        g.method_25294(x + 3, y, x + 6, y + h, 0xFF7CD67F);       // Glanz
        g.method_25294(x + 7, y, x + 9, y + h, 0xFF5CBF60);
        g.method_25294(x + w - 6, y, x + w - 2, y + h, 0xFF338A38);
    }

    private static void cap(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, 0xFF1F5E23);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF4CAF50);
        g.method_25294(x + 3, y + 1, x + 7, y + h - 1, 0xFF8EE091);
        g.method_25294(x + w - 7, y + 1, x + w - 2, y + h - 1, 0xFF388E3C);
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0xFFA5E8A8);
    }

    // Retro-Huhn, um den Flugwinkel gedreht
    private static void chicken(class_332 g, float cx, float cy, float angle, float wing) {
        // Parts are drawn around the origin after translate and rotate, so the sprite tilts about
        // its centre; popping the matrix keeps later drawing unrotated.
        Matrix3x2fStack M = g.method_51448();
        M.pushMatrix();
        M.translate(cx, cy);
        M.rotate(angle);
        // Grundfläche (Körper) px-Quadrate um 0
        g.method_25294(-7, -6, 6, 6, 0xFF6E6E6E);       // outline
        g.method_25294(-6, -5, 5, 5, 0xFFF4F4F4);       // Körper
        g.method_25294(-6, 3, 5, 5, 0xFFD8D8D8);        // Bauchschatten
        // Schwanz
        g.method_25294(-8, -3, -6, 1, 0xFFE6E6E6);
        // Kopf vorne
        g.method_25294(1, -9, 7, -2, 0xFFFFFFFF);       // Kopf
        g.method_25294(1, -9, 7, -8, 0xFFE8E8E8);
        g.method_25294(5, -7, 6, -6, 0xFF111111);       // Auge
        g.method_25294(7, -6, 10, -4, 0xFFF2A33A);      // Schnabel
        g.method_25294(7, -4, 9, -3, 0xFFD9822B);       // Unterschnabel
        g.method_25294(6, -3, 8, 0, 0xFFE0303A);        // Kehllappen
        g.method_25294(2, -11, 5, -9, 0xFFE0303A);      // Kamm
        // Flügel (schlagen mit Sinus)
        int wy = Math.round((float) Math.sin(wing) * 3);
        g.method_25294(-4, -1 + wy, 2, 3 + wy, 0xFFDADADA);
        g.method_25294(-4, -1 + wy, 2, 0 + wy, 0xFFFFFFFF);   // Highlight
        // Beine
        g.method_25294(-2, 5, -1, 8, 0xFFF2A33A);
        g.method_25294(1, 5, 2, 8, 0xFFF2A33A);
        M.popMatrix();
    }
}
