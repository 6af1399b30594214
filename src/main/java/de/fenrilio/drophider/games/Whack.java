/*
 * Runs a timed whack-a-mole round on a 4×3 grid. update counts down, raises and sinks each
 * occupied hole and spawns figures, click scores the figure under the cursor, and render draws the
 * HUD, holes, figures and hammer cursor. Per-hole state lives in parallel arrays indexed
 * row-major, and holeAt relies on the offset and scale stored by the last render. In multiplayer
 * only the host spawns; it sends each spawn as an "sp" message and every player sends its hits as
 * "hit", which mpMessage applies to the local arrays and per-player scores.
 */
package de.fenrilio.drophider.games;

import com.google.gson.JsonObject;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Creeper-Hauen (Whack-a-Mole): 45 s, zwölf Löcher. Gold-Creeper bringen 3,
 * Dorfbewohner ziehen 5 ab.
 */
public final class Whack implements MultiGame
{
    /**
     * Index i maps to column i % 4 and row i / 4, so the twelve holes are numbered left to right,
     * top to bottom.
     */
    private static final int COLS = 4, ROWS = 3, N = COLS * ROWS;
    private static final float HOLE = 44f, GAP = 14f;
    /**
     * Virtual canvas in which everything is laid out before scaling: width 14 + 4 × 58 = 246
     * units, and the height covers the 22-unit HUD band plus the three rows.
     */
    private static final float VW = GAP + COLS * (HOLE + 14f), VH = 210f;
    private static final float ROUND = 45f;

    /**
     * These codes are stored in kind[] and sent as "kd" in spawn messages, so every player must
     * use the same values.
     */
    private static final int NONE = 0, CREEPER = 1, GOLD = 2, VILLAGER = 3;

    private final Fx fx = new Fx();
    private final int[] kind = new int[N];   // 0=leer 1=Creeper 2=Gold 3=Dorfbewohner
    private final float[] up = new float[N]; // 0=unten … 1=oben
    /**
     * Seconds the figure stays raised before it starts sinking.
     */
    private final float[] stay = new float[N];
    /**
     * Hit animation countdown from 1 to 0 at 3 per second (about 0.33 s); while positive, the hole
     * ignores clicks and the rise/sink logic.
     */
    private final float[] hit = new float[N];
    private int score;
    private int combo;
    private int hits;
    private int misses;
    /**
     * Seconds left in the round; spawnT counts down to the next spawn attempt; overT counts
     * seconds since the round ended and gates restart clicks.
     */
    private float left;
    private float spawnT;
    private float overT;
    private float bonk; // 1 direkt nach dem Klick, dann abklingend
    private boolean started;
    private boolean over;
    private boolean record;

    /**
     * Written by render each frame and read by holeAt to turn mouse positions into virtual
     * coordinates.
     */
    private float ox, oy, scale = 1f;

    private boolean mp;
    private boolean mpHost;
    private boolean coop;
    private UUID me;
    private final Map<UUID, String> names = new LinkedHashMap<>();
    /**
     * Points per player in multiplayer: the local player's gains are added in click, other
     * players' gains in mpMessage.
     */
    private final Map<UUID, Integer> scores = new LinkedHashMap<>();

    public Whack() { reset(); }

    @Override public String id() { return "whack"; }
    @Override public String name() { return I18n.t("Creeper hauen"); }
    @Override public String help() { return I18n.t("Creeper anklicken · Gold = +3 · Dorfbewohner nicht treffen! · R = neu"); }

    @Override
    public void reset()
    {
        for (int i = 0; i < N; i++) { kind[i] = NONE; up[i] = stay[i] = hit[i] = 0f; }
        misses = 0;
        hits = 0;
        combo = 0;
        score = 0;
        left = ROUND;
        spawnT = 0.6f;
        bonk = overT = 0f;
        over = false;
        started = false;
        record = false;
        fx.clear();
        // Keeps the player list but zeroes every entry; in single player the map is empty.
        for (UUID u : scores.keySet()) scores.put(u, 0);
    }

    /**
     * Rises from 0 at the start to 1 when time runs out and drives spawn rate, stay time and
     * speed.
     */
    private float progress() { return 1f - left / ROUND; }

    @Override
    public void update(double dt)
    {
        float d = (float) dt;
        fx.update(dt);
        // Drops from 1 to 0 in 0.25 s and keeps decaying after the round ends so the hammer
        // settles.
        if (bonk > 0f) bonk = Math.max(0f, bonk - d * 4f);
        if (over) { overT += d; return; }
        if (!started) return;

        left -= d;
        if (left <= 0f)
        {
            left = 0f;
            over = true;
            // Im Mehrspieler keine Rekorde
            record = !mp && Scores.submit(id(), score, false);
            Fx.sound(record ? class_3417.field_14709 : class_3417.field_14624, 1f, 0.9f);
            return;
        }
        // Speed goes from 1 at the start to 2.4 at the end; halfway it is 1.7.
        float speed = 1f + progress() * 1.4f;
        for (int i = 0; i < N; i++)
        {
            if (hit[i] > 0f)
            {
                // A hit figure skips rising and sinking; when the countdown ends the hole is
                // cleared without counting a miss.
                hit[i] -= d * 3f;
                if (hit[i] <= 0f) { hit[i] = 0f; kind[i] = NONE; up[i] = 0f; }
                continue;
            }
            if (kind[i] == NONE) continue;
            if (stay[i] > 0f)
            {
                // Rises at 7 × speed per second, capped at 1, so at the start a figure is fully up
                // in about 0.14 s.
                up[i] = Math.min(1f, up[i] + d * 7f * speed);
                stay[i] -= d;
            }
            else
            {
                up[i] -= d * 6f * speed;
                if (up[i] <= 0f)
                {
                    // Only creepers and gold creepers that sink unhit count as misses and break
                    // the combo; an unhit villager costs nothing.
                    if (kind[i] == CREEPER || kind[i] == GOLD) { combo = 0; misses++; }
                    kind[i] = NONE;
                    up[i] = 0f;
                }
            }
        }

        // Non-host players still animate holes but get new figures only through "sp" messages.
        if (mp && !mpHost) return;
        spawnT -= d;
        if (spawnT <= 0f)
        {
            // Anfangs alle 0,85 s, später schneller (bis 0,28 s)
            spawnT = Math.max(0.28f, 0.85f - progress() * 0.55f) * (0.7f + Fx.RND.nextFloat() * 0.6f);
            int tries = 0, i;
            // Up to 20 random picks look for an empty hole; if all fail, the last pick is
            // occupied, no figure spawns this time, and the timer has already been reset.
            do { i = Fx.RND.nextInt(N); } while (kind[i] != NONE && ++tries < 20);
            if (kind[i] == NONE)
            {
                // 10% Gold, 17% Dorfbewohner, Rest Creeper
                float r = Fx.RND.nextFloat();
                kind[i] = r < 0.1f ? GOLD : r < 0.27f ? VILLAGER : CREEPER;
                // Stay time falls from 1.25 s at the start to 0.55 s at the end; gold gets 70 %,
                // for example 0.875 s at the start.
                stay[i] = Math.max(0.45f, 1.25f - progress() * 0.7f) * (kind[i] == GOLD ? 0.7f : 1f);
                up[i] = 0f;
                // The host sends index, kind and stay time; receivers start the figure from fully
                // down.
                if (mp)
                {
                    JsonObject o = new JsonObject();
                    o.addProperty("k", "sp");
                    o.addProperty("i", i);
                    o.addProperty("kd", kind[i]);
                    o.addProperty("st", stay[i]);
                    Party.send(o);
                }
            }
        }
    }

    private int holeAt(double mx, double my)
    {
        double vx = (mx - ox) / scale;
        // Screen to virtual coordinates, then minus the 22-unit HUD band that render translates
        // the holes by.
        double vy = (my - oy) / scale - 22;
        for (int i = 0; i < N; i++)
        {
            float[] p = pos(i);
            // The hit box reaches 0.55 × 44 = 24.2 units above the hole top so the raised part of
            // a figure can be clicked.
            if (vx >= p[0] && vx < p[0] + HOLE && vy >= p[1] - HOLE * 0.55f && vy < p[1] + HOLE)
                return i;
        }
        return -1;
    }

    private static float[] pos(int i)
    {
        int col = i % COLS, row = i / COLS;
        return new float[]{GAP + col * (HOLE + GAP), GAP + row * (HOLE + GAP)};
    }

    @Override
    public boolean click(double mx, double my, int button)
    {
        if (over)
        {
            // In multiplayer only the host can restart, after 1 s, through Party.start; in single
            // player a click after 0.7 s resets.
            if (mp) { if (mpHost && overT > 1f) Party.start(new JsonObject()); } else if (overT > 0.7f) reset();
            return true;
        }
        if (!started)
        {
            // In multiplayer a click cannot start the round; mpStart sets started.
            if (!mp) started = true;
            return true;
        }
        int before = score;
        bonk = 1f;
        int i = holeAt(mx, my);
        // Clicks on empty holes, figures already hit or figures less than 35 % raised only play a
        // sound and leave score and combo unchanged.
        if (i < 0 || kind[i] == NONE || hit[i] > 0f || up[i] < 0.35f)
        {
            Fx.sound(class_3417.field_14628, 1.4f, 0.4f);
            return true;
        }
        float[] p = pos(i);
        // Hole centre in virtual coordinates, including the 22-unit band, used to place text and
        // particles.
        float cx = p[0] + HOLE / 2f, cy = 22f + p[1] + HOLE / 2f - 8f;
        if (kind[i] == VILLAGER)
        {
            // Floored at zero, so with 3 points a villager hit leaves 0 and the sent change is −3,
            // not −5.
            score = Math.max(0, score - 5);
            combo = 0;
            fx.text(cx, cy - 10, "-5", 0xFFFF5F57, 1.3f);
            fx.shake(4f);
            fx.flash(0xFFFF3030, 0.35f);
            Fx.sound(class_3417.field_15139, 1f, 0.9f);
        }
        else
        {
            combo++;
            hits++;
            // Base 1 or 3, plus 1 from the 5th consecutive hit and 2 from the 10th; a gold creeper
            // at combo 10 gives 5.
            int pts = (kind[i] == GOLD ? 3 : 1) + (combo >= 10 ? 2 : combo >= 5 ? 1 : 0);
            score += pts;
            fx.text(cx, cy - 10, "+" + pts + (combo >= 5 ? I18n.t(" Kombo!") : ""),
                kind[i] == GOLD ? 0xFFFFD34A : 0xFF8CF58C, 1.2f);
            fx.burst(cx, cy, kind[i] == GOLD ? 26 : 16, kind[i] == GOLD ? 0xFFFFD34A : 0xFF4FBF3A,
                80, 3.2f, 0.6f, 120f);
            Fx.sound(kind[i] == GOLD ? class_3417.field_14627 : class_3417.field_15192,
                1f + Math.min(combo, 12) * 0.03f, 0.8f);
        }
        hit[i] = 1f;
        if (mp)
        {
            // Sends the actual score change, so other players add exactly what this player gained
            // or lost.
            scores.merge(me, score - before, Integer::sum);
            JsonObject o = new JsonObject();
            o.addProperty("k", "hit");
            o.addProperty("i", i);
            o.addProperty("p", score - before);
            Party.send(o);
        }
        return true;
    }

    @Override
    public void mpStart(boolean host, boolean isCoop, long seed, JsonObject opts, Map<UUID, String> players, UUID self)
    {
        mp = true;
        mpHost = host;
        coop = isCoop;
        me = self;
        names.clear();
        names.putAll(players);
        scores.clear();
        for (UUID u : players.keySet()) scores.put(u, 0);
        // Must run after the map is filled so every player starts at 0; started is set afterwards
        // because reset clears it.
        reset(); // setzt scores/record neu
        started = true;
        Fx.sound(class_3417.field_14622, 1.4f, 0.6f);
    }

    @Override
    public void mpMessage(UUID from, JsonObject data)
    {
        String k = data.get("k").getAsString();
        if ("sp".equals(k))
        {
            int i = data.get("i").getAsInt();
            if (i < 0 || i >= N) return;
            // Overwrites the hole whatever it held, resetting rise and hit animation.
            kind[i] = data.get("kd").getAsInt();
            stay[i] = data.get("st").getAsFloat();
            up[i] = hit[i] = 0f;
        }
        else if ("hit".equals(k))
        {
            int i = data.get("i").getAsInt();
            int p = data.get("p").getAsInt();
            scores.merge(from, p, Integer::sum);
            // In co-op the shown score also collects other players' points, floored at zero; in
            // versus it stays the player's own.
            if (coop) score = Math.max(0, score + p);
            // Starts the hit animation only on an occupied hole that is not already animating.
            if (i >= 0 && i < N && kind[i] != NONE && hit[i] <= 0f) hit[i] = 1f;
        }
    }

    @Override
    public void mpPlayerLeft(UUID u) { names.remove(u); }

    @Override
    public void mpStop()
    {
        mp = coop = mpHost = false;
        names.clear();
        scores.clear();
        reset();
    }

    @Override
    public boolean mpActive() { return mp; }

    private int teamScore()
    {
        int t = 0;
        for (int v : scores.values()) t += v;
        return t;
    }

    private void renderBoard(class_332 gfx, class_327 font, int x, int y, int w)
    {
        int bx = x + w - 104, by = y + 4;
        // Panel height: 10 pixels per name plus one row for the team line in co-op.
        gfx.method_25294(bx - 4, by - 3, x + w - 2, by + 10 * (names.size() + (coop ? 1 : 0)) + 2, 0x90000000);
        List<Map.Entry<UUID, String>> list = new ArrayList<>(names.entrySet());
        // Highest score first; players missing from scores count as 0.
        list.sort((p1, p2) -> Integer.compare(scores.getOrDefault(p2.getKey(), 0), scores.getOrDefault(p1.getKey(), 0)));
        for (Map.Entry<UUID, String> e : list)
        {
            int v = scores.getOrDefault(e.getKey(), 0);
            gfx.method_51433(font, font.method_27523(e.getValue(), 70), bx, by,
                e.getKey().equals(me) ? 0xFFFFFFFF : 0xFFCFD2D9, false);
            String s = String.valueOf(v);
            gfx.method_51433(font, s, x + w - 6 - font.method_1727(s), by, 0xFFFFD34A, false);
            by += 10;
        }
        if (coop) gfx.method_51433(font, I18n.t("Team: ") + teamScore(), bx, by, 0xFF8CF58C, false);
    }

    @Override
    public boolean key(int key)
    {
        if (mp) return false;
        if (key == GLFW.GLFW_KEY_R) { reset(); return true; }
        if (key == GLFW.GLFW_KEY_SPACE && !started) { started = true; return true; }
        return false;
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, int w, int h, int mx, int my)
    {
        // Fits the virtual canvas into the area with 4 pixels of margin in height, never below
        // half size.
        scale = Math.max(0.5f, Math.min(w / VW, (h - 4) / VH));
        ox = x + (w - VW * scale) / 2f + fx.shakeX();
        oy = y + (h - VH * scale) / 2f + fx.shakeY();

        gfx.method_25296(x, y, x + w, y + h, 0xFF4E8F3A, 0xFF2F6224);

        Matrix3x2fStack pose = gfx.method_51448();
        pose.pushMatrix();
        pose.translate(ox, oy);
        pose.scale(scale, scale);

        // HUD
        gfx.method_51433(font, I18n.t("Punkte ") + score, 0, 3, 0xFFFFFFFF, true);
        // Kombo mittig
        String c = combo >= 2 ? I18n.t("Kombo x") + combo : "";
        gfx.method_51433(font, c, (int) (VW / 2) - font.method_1727(c) / 2, 3, 0xFFFFD34A, true);
        // Rounded up so the display shows "1 s" until time has fully run out.
        String tl = String.format("%.0f s", Math.ceil(left));
        gfx.method_51433(font, tl, (int) VW - font.method_1727(tl), 3, left < 10 ? 0xFFFF5F57 : 0xFFFFFFFF, true);
        gfx.method_25294(0, 14, (int) VW, 17, 0x60000000);
        // Bar width shrinks in proportion to remaining time, from 246 units to 0.
        gfx.method_25294(0, 14, Math.round(VW * left / ROUND), 17, left < 10 ? 0xFFFF5F57 : Theme.ACCENT);

        // Everything below is shifted by 22, matching holeAt and the centre computed in click.
        pose.translate(0, 22);
        // Rasen
        for (int gx = 0; gx < (int) VW; gx += 9)
            for (int gy = 0; gy < (int) (VH - 22); gy += 7)
                if (((gx * 31 + gy * 17) & 7) == 0)
                    gfx.method_25294(gx, gy, gx + 1, gy + 3, 0x30FFFFFF);

        for (int i = 0; i < N; i++)
        {
            float[] p = pos(i);
            int hx = Math.round(p[0]), hy = Math.round(p[1]), hw = (int) HOLE;
            // Erdloch
            gfx.method_25294(hx + 2, hy + hw - 14, hx + hw - 2, hy + hw, 0xFF3B2716);
            gfx.method_25294(hx + 5, hy + hw - 12, hx + hw - 5, hy + hw - 2, 0xFF1E140B);
            if (kind[i] != NONE)
            {
                // Kreatur fährt hoch, bei einem Treffer gestaucht
                float u = Fx.easeOutCubic(up[i]);
                int fh = 30;
                // Squash factor goes from 1 when hit to 0.4 as the countdown ends; the width then
                // grows by up to 18 %.
                float sq = hit[i] > 0f ? 1f - (1f - hit[i]) * 0.6f : 1f;
                // The 0.02 floor keeps the vertical scale above zero for a fully lowered figure.
                float sy = Math.max(0.02f, u * sq);
                pose.pushMatrix();
                pose.translate(hx + hw / 2f, hy + hw - 6);
                pose.scale(1f + (1f - sq) * 0.3f, sy);
                pose.translate(0, -fh);
                figure(gfx, kind[i], hit[i] > 0f);
                pose.popMatrix();
            }
            // Vorderer Lochrand, verdeckt den Fuß der Kreatur
            gfx.method_25294(hx, hy + hw - 6, hx + hw, hy + hw - 3, 0xFF6BB04F);
            gfx.method_25294(hx, hy + hw - 3, hx + hw, hy + hw, 0xFF5A3A20);
        }

        // Drawn inside the pushed matrix, so effect positions use the same virtual coordinates as
        // cx and cy in click.
        fx.render(gfx, font, 0, 0, 1f);
        pose.popMatrix();

        // Hammer-Cursor
        if (started && !over && mx >= x && mx < x + w && my >= y && my < y + h)
        {
            pose.pushMatrix();
            pose.translate(mx, my);
            // Rests at −0.6 rad and swings to +0.3 rad right after a click as bonk decays.
            pose.rotate(-0.6f + bonk * 0.9f);
            pose.scale(Math.max(0.6f, scale), Math.max(0.6f, scale));
            gfx.method_25294(-1, -2, 1, 14, 0xFF7A5536);
            gfx.method_25294(-6, -7, 6, -1, 0xFF8E9099);
            gfx.method_25294(-6, -7, 6, -6, 0xFFC8CAD0);
            pose.popMatrix();
        }

        fx.renderFlash(gfx, x, y, w, h);

        if (mp) renderBoard(gfx, font, x, y, w);
        if (!started)
            Fx.banner(gfx, font, x, y, w, h, I18n.t("Creeper hauen"), I18n.t("Klick zum Starten · 45 Sekunden"), 0xFF8CF58C, 1f);
        if (over && mp)
        {
            UUID best = null;
            for (Map.Entry<UUID, Integer> e : scores.entrySet())
                if (best == null || e.getValue() > scores.get(best)) best = e.getKey();
            String title = coop ? I18n.t("Team: ") + teamScore() + I18n.t(" Punkte")
                : best != null && best.equals(me) ? I18n.t("Du hast gewonnen!") : names.getOrDefault(best, "?") + I18n.t(" gewinnt!");
            Fx.banner(gfx, font, x, y, w, h, title,
                mpHost ? I18n.t("Klick = Revanche") : I18n.t("Warte auf den Host …"), Theme.ACCENT, overT);
        }
        else if (over)
            Fx.banner(gfx, font, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Zeit um!"),
                score + I18n.t(" Punkte · ") + hits + I18n.t(" Treffer · Klick = neu"),
                record ? 0xFF5AD07A : Theme.ACCENT, overT);
    }

    /** Kreatur als einfacher Block mit Pixelgesicht, Oberkante bei y=0 · Mitte bei x=0 */
    private static void figure(class_332 gfx, int kindId, boolean hurt)
    {
        if (kindId == VILLAGER)
        {
            // Kopf
            Fx.block(gfx, -14, 0, 28, 30, hurt ? 0xFFE08080 : 0xFFC9A27E, 7);
            gfx.method_25294(-14, 0, 14, 6, 0xFF5A3B22); // Haare
            gfx.method_25294(-9, 10, -4, 13, 0xFFFFFFFF);
            gfx.method_25294(-6, 10, -4, 13, 0xFF2E7D32);
            gfx.method_25294(4, 10, 9, 13, 0xFFFFFFFF);
            gfx.method_25294(4, 10, 6, 13, 0xFF2E7D32);
            gfx.method_25294(-3, 9, 3, 22, 0xFFB58360); // Nase
            gfx.method_25294(-6, 9, 6, 10, 0xFF4A3020); // Braue
            return;
        }
        int base = kindId == GOLD ? 0xFFE8C33A : 0xFF4FBF3A;
        if (hurt) base = 0xFFFF6A6A;
        Fx.block(gfx, -14, 0, 28, 30, base, kindId == GOLD ? 5 : 3);
        int face = kindId == GOLD ? 0xFF5A4300 : 0xFF0F2A0C;
        gfx.method_25294(-10, 7, -3, 14, face);  // Auge links
        gfx.method_25294(3, 7, 10, 14, face);    // Auge rechts
        gfx.method_25294(-3, 14, 3, 20, face);   // Mund
        gfx.method_25294(-6, 17, -3, 25, face);  // Mundwinkel
        gfx.method_25294(3, 17, 6, 25, face);
    }
}
