/*
 * Runs a memory game on four coloured pads. After the first input starts it, the game appends a
 * random pad to a melody, plays the melody back note by note, then checks the player's presses
 * against it. update() drives playback timing and glow decay. input() is the single entry for both
 * clicks and keys and decides start, progress, success or failure. render() draws in a 320×200
 * virtual space and stores the offset and scale that click() later uses to map the mouse back. A
 * wrong note ends the round and submits the length of the last fully repeated melody.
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
import org.lwjgl.glfw.GLFW;

/** Melody memory game on four note blocks, each with its own pitch. */
public final class NoteSeq implements Game {

    private final Fx fx = new Fx();
    private final List<Integer> seq = new ArrayList<>();
    /**
     * Per-pad highlight from 0 to 1, set to 1 when a pad sounds and faded in update(); it drives
     * pad size, colour and halo.
     */
    private final float[] glow = new float[4];
    private static final int[] COL = {0xFF4FBF3A, 0xFFE53935, 0xFF4F7CFF, 0xFFF4D03F};
    private static final float[] PITCH = {0.7f, 0.9f, 1.12f, 1.4f};
    /**
     * pos is the index of the next note the player must hit; showIdx is the note currently being
     * played back, -1 before the first.
     */
    private int pos, showIdx;
    private float showT, overT;
    private boolean showing, over, started, record;
    /**
     * Screen offset and scale from the last render(); click() reads them, so until the first frame
     * they map mouse coordinates unchanged.
     */
    private float ox, oy, s = 1f;

    public NoteSeq() { reset(); }
    @Override public String id() { return "notes"; }
    @Override public String name() { return I18n.t("Notenblock-Melodie"); }
    @Override public String help() { return I18n.t("Melodie anhören, dann nachspielen · Klick oder Tasten 1–4 · R = neu"); }

    @Override
    public void reset() {
        seq.clear(); pos = 0; record = false; started = false; over = false;
        showing = false; overT = 0; fx.clear();
    }

    private void extend() {
        // Grows the melody by one random pad and restarts the player's position; showIdx -1 with
        // showT 0.6 means the first note sounds 0.6 s later, when update() advances showIdx to 0.
        seq.add(Fx.RND.nextInt(4)); pos = 0;
        showing = true; showIdx = -1; showT = 0.6f;
    }

    private void play(int i) {
        glow[i] = 1f;
        Fx.sound(class_3417.field_15114, PITCH[i], 0.8f);
    }

    @Override
    public void update(double dt) {
        float d = (float) dt;
        fx.update(dt);
        // Glow falls by 3 per second, so a full highlight fades in about a third of a second.
        for (int i = 0; i < 4; i++) glow[i] = Math.max(0, glow[i] - d * 3f);
        if (over) overT += d;
        if (!showing) return;
        showT -= d;
        if (showT <= 0) {
            showIdx++;
            // Playback ends once every note has been started; player input is ignored until then.
            if (showIdx >= seq.size()) { showing = false; return; }
            play(seq.get(showIdx));
            // The gap between notes shrinks with melody length: 5 notes give 0.6 − 0.1 = 0.5 s,
            // and from 16 notes on it stays at the 0.28 s floor.
            showT = Math.max(0.28f, 0.6f - seq.size() * 0.02f);
        }
    }

    private void input(int i) {
        // After a loss, input is ignored for 0.6 s so the press that caused it cannot restart at
        // once; after that any pad restarts.
        if (over) { if (overT > 0.6f) reset(); return; }
        // The first input only starts the game; the pad pressed is not checked against anything.
        if (!started) { started = true; extend(); return; }
        if (showing) return;
        play(i);
        float[] c = center(i);
        if (seq.get(pos) == i) {
            pos++;
            fx.burst(c[0], c[1], 8, COL[i], 50, 2.5f, 0.4f, 0);
            // The whole melody was repeated, so the length is shown, then a note is appended and
            // the melody replays.
            if (pos == seq.size()) {
                fx.text(160, 100, seq.size() + "!", 0xFFFFFFFF, 2f);
                Fx.sound(class_3417.field_14627, 1f, 0.5f);
                extend();
                showT = 1.0f;   // longer pause before the melody replays
            }
        } else {
            over = true; overT = 0;
            // seq.size() - 1 is the longest melody fully reproduced, e.g. failing during a 5-note
            // melody submits 4.
            record = Scores.submit(id(), seq.size() - 1, false);
            fx.shake(5); fx.flash(0xFFFF3030, 0.4f);
            Fx.sound(class_3417.field_14624, 0.5f, 1.0f);
        }
    }

    private static float[] center(int i) {
        // Pads sit on a 2×2 grid: 0 at (110,55), 1 at (210,55), 2 at (110,145), 3 at (210,145).
        return new float[]{110 + (i % 2) * 100, 55 + (i / 2) * 90};
    }

    @Override
    public boolean click(double mx, double my, int button) {
        // Undoes render()'s translate and scale to get virtual coordinates; each pad's hit area is
        // an 80×80 square around its center.
        double vx = (mx - ox) / s, vy = (my - oy) / s;
        for (int i = 0; i < 4; i++) {
            float[] c = center(i);
            if (Math.abs(vx - c[0]) < 40 && Math.abs(vy - c[1]) < 40) { input(i); return true; }
        }
        // Clicks off the pads still start or restart the game but do nothing mid-game.
        if (!started || over) input(0);
        return true;
    }

    @Override
    public boolean key(int key) {
        if (key == GLFW.GLFW_KEY_R) { reset(); return true; }
        // Keys 1–4 map to pads 0–3 because the GLFW key codes for 1 to 4 are consecutive.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) { input(key - GLFW.GLFW_KEY_1); return true; }
        if (key == GLFW.GLFW_KEY_SPACE && (!started || over)) { input(0); return true; }
        return false;
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        final float VW = 320, VH = 200;
        // Fits the 320×200 layout into the panel keeping aspect ratio, never below half size; e.g.
        // a 640×480 panel gives s = 2 and a 40 px top margin.
        s = Math.max(0.5f, Math.min(w / VW, h / VH));
        ox = x + (w - VW * s) / 2f + fx.shakeX();
        oy = y + (h - VH * s) / 2f + fx.shakeY();
        g.method_25294(x, y, x + w, y + h, 0xFF141017);

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(ox, oy);
        pose.scale(s, s);

        for (int i = 0; i < 4; i++) {
            float[] c = center(i);
            float gl = glow[i];
            float sc = 1f + gl * 0.08f;
            pose.pushMatrix();
            // Scaling around the pad center makes a glowing pad swell in place by up to 8%.
            pose.translate(c[0], c[1]); pose.scale(sc, sc);
            if (gl > 0) g.method_25294(-44, -44, 44, 44, Fx.alpha(COL[i], gl * 0.35f));
            Fx.block(g, -36, -36, 72, 72, Fx.mix(0xFF6B4A2E, COL[i], 0.25f + gl * 0.75f), i + 2);
            g.method_25294(-14, -14, 14, 14, Fx.mix(0xFF2A1C10, 0xFFFFFFFF, gl * 0.6f));
            g.method_51433(f, String.valueOf(i + 1), -3, -4, 0xFFFFFFFF, true);
            pose.popMatrix();
        }

        String st = !started ? I18n.t("Klick zum Starten")
                : showing ? I18n.t("Zuhören …")
                : I18n.t("Du bist dran: ") + pos + "/" + seq.size();
        // Status lines are centered on x = 270, to the right of the pads.
        g.method_51433(f, st, 270 - f.method_1727(st) / 2, 95, showing ? Theme.ACCENT : 0xFFEDEDEF, true);
        String lv = I18n.t("Länge ") + seq.size();
        g.method_51433(f, lv, 270 - f.method_1727(lv) / 2, 110, 0xFF8E9099, false);
        long best = Scores.best(id());
        if (best > 0) { String b = I18n.t("Rekord ") + best; g.method_51433(f, b, 270 - f.method_1727(b) / 2, 122, 0xFF8E9099, false); }

        fx.render(g, f, 0, 0, 1);
        pose.popMatrix();
        // Flash and banner are drawn after the transform is popped, so they cover the whole panel
        // unscaled.
        fx.renderFlash(g, x, y, w, h);
        if (over) Fx.banner(g, f, x, y, w, h,
                record ? I18n.t("Rekord!") : I18n.t("Falscher Ton!"),
                I18n.t("Länge ") + (seq.size() - 1) + I18n.t(" · Klick = neu"),
                record ? 0xFF5AD07A : 0xFFFF5F57, overT);
    }
}
