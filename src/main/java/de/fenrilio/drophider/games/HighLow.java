/*
 * A higher-or-lower card game in which the player guesses whether the next random value from 0 to
 * 12 will be above or below the current one, and a tie counts as correct. guess() draws the value
 * into next and restarts flipT at 0. update() advances flipT and, once it reaches 1, moves next
 * into cur, so guesses are refused while a flip runs. A wrong guess costs one of three lives, and
 * at zero lives the streak is submitted and the game stops. render() stores the scale and offset
 * that click() later reuses to split the view into upper and lower halves.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Höher/Tiefer: aktuelle Zahl zeigen, nächste kommt verdeckt mit Flip-Animation,
 * Richtung erraten. Gleitende Kartenoptik über unsere eigenen block()-Flächen.
 */
public final class HighLow implements Game {

    /**
     * Indexed by card value, so it needs exactly 13 entries to cover every result of nextInt(13).
     */
    private static final class_1799[] ORES = {
            new class_1799(class_1802.field_20412), new class_1799(class_1802.field_8713),
            new class_1799(class_1802.field_27022), new class_1799(class_1802.field_8620),
            new class_1799(class_1802.field_8725), new class_1799(class_1802.field_8759),
            new class_1799(class_1802.field_8695), new class_1799(class_1802.field_8155),
            new class_1799(class_1802.field_27063), new class_1799(class_1802.field_8687),
            new class_1799(class_1802.field_8477), new class_1799(class_1802.field_22020),
            new class_1799(class_1802.field_8137) };

    private final Fx fx = new Fx();
    private int cur; // 0..12
    /**
     * -1 means no drawn card is waiting; otherwise the value being revealed on the right card.
     */
    private int next;
    private int streak;
    private int lives;
    /**
     * 1 means idle; any value below 1 means a flip is still animating and new guesses are ignored.
     */
    private float flipT = 1;
    private float overT;
    private boolean over, record, lastOk;
    /**
     * Written by render() and read by click(), so a click maps correctly only after at least one
     * render.
     */
    private float ox, oy, s = 1;

    public HighLow() { reset(); }

    public String id() { return "highlow"; }
    public String name() { return I18n.t("Höher/Tiefer"); }
    public String help() { return I18n.t("↑ / Klick oben = höher · ↓ / Klick unten = tiefer · 3 Leben · R = neu"); }

    public void reset() {
        cur = Fx.RND.nextInt(13);
        next = -1;
        streak = 0;
        lives = 3;
        flipT = 1;
        record = false;
        over = false;
        overT = 0;
        fx.clear();
    }

    public void update(double dt) {
        fx.update(dt);
        if (flipT < 1) {
            // At 3 units per second the flip goes from 0 to 1 in about 0.33 s.
            flipT = Math.min(1, flipT + (float)dt * 3f);
            if (flipT >= 1 && next >= 0) { cur = next; next = -1; }
        }
        if (over) overT += (float)dt;
    }

    private void guess(boolean higher) {
        if (over) {
            // The 0.5 s wait stops a burst of inputs from restarting the game the moment it ends.
            if (overT > 0.5f) reset();
            return;
        }
        if (flipT < 1) return;
        int n = Fx.RND.nextInt(13);
        // Example: with cur = 5, a "higher" guess wins for n from 5 to 12, which is 8 of 13
        // outcomes.
        boolean ok = (n == cur) || (higher ? n > cur : n < cur);
        next = n;
        flipT = 0;
        lastOk = ok;
        if (ok) {
            streak++;
            fx.text(200, 60, "+1", 0xFF5AD07A, 1.4f);
            fx.burst(200, 90, 12, 0xFF5AD07A, 60, 2.5f, 0.5f, 60);
            // Pitch rises 0.04 per streak step and stops rising at streak 20, so it peaks at 1.7.
            Fx.sound(net.minecraft.class_3417.field_14793, 0.9f + Math.min(streak, 20) * 0.04f, 0.6f);
        } else {
            lives--;
            fx.shake(4);
            Fx.sound(net.minecraft.class_3417.field_14624, 0.6f, 0.8f);
            if (lives <= 0) { over = true; record = Scores.submit(id(), streak, false); }
        }
    }

    public boolean click(double mx, double my, int button) {
        // Converts the mouse y into the 200-unit virtual view, so wy < 100 is the upper half and
        // means "higher", whatever the button.
        double wy = (my - oy) / s;
        guess(wy < 100);
        return true;
    }

    public boolean key(int key) {
        switch (key) {
            case GLFW.GLFW_KEY_W:
            case GLFW.GLFW_KEY_UP: guess(true); return true;
            case GLFW.GLFW_KEY_S:
            case GLFW.GLFW_KEY_DOWN: guess(false); return true;
            case GLFW.GLFW_KEY_R: reset(); return true;
        }
        return false;
    }

    /**
     * Draws a 64×88 card centred on (cx, cy), squeezed horizontally by sx; the 0.02 floor keeps
     * the matrix from collapsing to zero width at the edge-on point.
     */
    private void card(class_332 g, class_327 f, float cx, float cy, int v, float sx, boolean hidden) {
        var st = g.method_51448();
        st.pushMatrix();
        st.translate(cx, cy);
        st.scale(Math.max(0.02f, sx), 1f);
        int hw = 32, hh = 44;
        g.method_25294(-hw + 2, -hh + 2, hw, hh, 0x60000000);
        if (hidden) {
            Fx.block(g, -hw, -hh, hw * 2, hh * 2, 0xFF6E4622, 9);
            String q = "?";
            g.method_51433(f, q, -f.method_1727(q) / 2, -4, 0xFFFFD58A, true);
        } else {
            g.method_25294(-hw, -hh, hw, hh, Theme.ACCENT);
            g.method_25294(-hw + 1, -hh + 1, hw - 1, hh - 1, 0xFF24262D);
            // Values 0..12 are shown as 1..13.
            String num = String.valueOf(v + 1);
            g.method_51433(f, num, -hw + 5, -hh + 5, Theme.ACCENT, false);
            g.method_51433(f, num, hw - 5 - f.method_1727(num), hh - 12, Theme.ACCENT, false);
            st.pushMatrix();
            st.scale(2.4f, 2.4f);
            g.method_51427(ORES[v], -8, -8);
            st.popMatrix();
        }
        st.popMatrix();
    }

    public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        float VW = 320, VH = 200;
        // Fits the 320×200 virtual view into the area, never below half size; e.g. w=640, h=300
        // gives s=min(2, 1.5)=1.5 and ox = x + 80.
        s = Math.max(0.5f, Math.min(w / VW, h / VH));
        ox = x + (w - VW * s) / 2 + fx.shakeX();
        oy = y + (h - VH * s) / 2 + fx.shakeY();
        g.method_25296(x, y, x + w, y + h, 0xFF14301F, 0xFF0B1A11);

        var st = g.method_51448();
        st.pushMatrix();
        st.translate(ox, oy);
        st.scale(s, s);
        g.method_51433(f, I18n.t("Serie ") + streak, 6, 6, 0xFFFFFFFF, true);
        for (int i = 0; i < 3; i++) g.method_51433(f, "♥", 300 - i * 10, 6, i < lives ? 0xFFFF5F57 : 0xFF3A3B42, true);

        // Karte links: aktuelle Zahl; rechts: verdeckte/erscheinende
        card(g, f, 110, 100, cur, 1, false);
        if (next >= 0) {
            // |cos(πt)| is 1 at t=0, 0 at t=0.5 when the card is edge-on, and 1 again at t=1; the
            // back shows until the midpoint, then the face.
            float sx = Math.abs((float)Math.cos(flipT * Math.PI));
            card(g, f, 210, 100, next, sx, flipT < 0.5f);
        } else {
            // While idle, the right slot shows a face-down placeholder; the value 0 is never
            // drawn.
            card(g, f, 210, 100, 0, 1, true);
        }

        // Buttons
        boolean up = my >= 0 && (my - oy) / s < 100;
        g.method_25294(258, 62, 312, 92, up ? 0xFF2F4A35 : 0xFF2B2C33);
        g.method_51433(f, I18n.t("▲ höher"), 263, 73, 0xFF8CF58C, false);
        g.method_25294(258, 108, 312, 138, !up ? 0xFF4A2F2F : 0xFF2B2C33);
        g.method_51433(f, I18n.t("▼ tiefer"), 263, 119, 0xFFFF8C8C, false);

        if (next >= 0 && flipT > 0.5f)
            Fx.textC(g, f, lastOk ? I18n.t("Richtig!") : I18n.t("Falsch!"), 160, 165, 1.5f,
                    lastOk ? 0xFF5AD07A : 0xFFFF5F57, true);

        // Effects are drawn inside the virtual transform, so the coordinates passed to fx in
        // guess() are virtual units.
        fx.render(g, f, 0, 0, 1);
        st.popMatrix();

        // The banner is drawn after the matrix is popped, so it covers the whole area in screen
        // coordinates.
        if (over)
            Fx.banner(g, f, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Vorbei!"),
                    I18n.t("Serie ") + streak + I18n.t(" · Klick = neu"),
                    record ? 0xFF5AD07A : 0xFFFF5F57, overT);
    }
}
