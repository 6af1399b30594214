/*
 * Keeps and paints the animated strip under the clicker game: villagers walking along the bottom
 * and a row of buildings for the upgrades owned. update advances the shared time clock and keeps
 * the villager list at owned[0] entries, capped at seven. render then draws the ground, lays out
 * buildings for indices 1 and up of owned, and paints the villagers last. Every animation reads
 * time, so update has to run each frame before render. The mine also stores each swing phase in
 * lastSwing between renders to tell when a strike starts.
 */
package de.fenrilio.drophider.games;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/**
 * The little world under the clicker game: a few villagers ambling along the bottom and a row
 * of buildings, one kind per owned upgrade, each with its own small animation. All pixel art,
 * drawn straight to the graphics context and animated from the accumulated frame time.
 */
final class ClickerScene {

    /**
     * Indexed by tier - 1, clamped to 0..5 in mine, so tiers 0 and 1 both show the first pickaxe.
     */
    private static final class_1792[] PICKS = {
            class_1802.field_8647, class_1802.field_8387, class_1802.field_8403,
            class_1802.field_8335, class_1802.field_8377, class_1802.field_22024};
    /** Ore vein colour per max-tier of pickaxe. */
    private static final int[] ORE = {0xFF8A8A8A, 0xFF2A2A2A, 0xFFD8AF93, 0xFFFCEE4B, 0xFF5DECF5, 0xFF5A3D35};

    /** Drawn width (px) per building type. */
    private static final int[] WIDTH = {0, 22, 20, 22, 18, 16, 14, 18, 20, 16};

    private final List<float[]> villagers = new ArrayList<>(); // x (0..1), speed, phase, dir(+1/-1)
    /**
     * Previous cycle phase per mine copy, indexed by mineIdx; an index past 3 shares the last
     * slot.
     */
    private final float[] lastSwing = new float[4];
    private float time;

    void update(double dt, int[] owned) {
        time += (float) dt;
        // A count of zero removes every villager. Growing adds entries with random position,
        // speed, phase and facing, and shrinking drops from the end.
        int want = Math.min(7, owned[0]);
        while (villagers.size() < want) villagers.add(new float[]{Fx.RND.nextFloat(), 0.04f + Fx.RND.nextFloat() * 0.05f, Fx.RND.nextFloat() * 10f, Fx.RND.nextBoolean() ? 1f : -1f});
        while (villagers.size() > want) villagers.remove(villagers.size() - 1);
        for (float[] v : villagers) {
            // The phase runs on real time even while paused, so the step animation in villager
            // keeps going.
            v[2] += (float) dt;
            // mostly walking back and forth, with the occasional pause mid-step
            float walk = Math.sin(v[2] * 0.7f + v[1] * 40f) > -0.4 ? 1f : 0f;
            // Speed is in strip widths per second. At 0.06 with no pauses, crossing 0.02..0.98
            // takes 0.96 / 0.06 = 16 s.
            v[0] += v[3] * v[1] * walk * (float) dt;
            // Clamping at the edges turns the villager inward. Inside the strip the chance of a
            // turn is dt * 0.08 per update, about one turn every 12.5 s whatever the frame rate.
            if (v[0] < 0.02f) {
                v[0] = 0.02f; v[3] = 1;
            } else if (v[0] > 0.98f) {
                v[0] = 0.98f; v[3] = -1;
            } else if (Fx.RND.nextFloat() < dt * 0.08f) {
                v[3] = -v[3];
            }
        }
    }

    /** Paint the whole strip. baseY is the ground line of the building row, sceneMinY the strip's top. */
    void render(class_332 g, class_327 font, Fx fx, int x, int w, int sceneMinY, int baseY, int sceneMaxY, int[] owned, int pickTier) {
        Matrix3x2fStack pose = g.method_51448();
        // ground
        g.method_25294(x, baseY, x + w, sceneMaxY, 0xFF5C4130);
        // The 1 px lighter line drawn next lies over the top of this 2 px band.
        g.method_25294(x, baseY, x + w, baseY + 2, 0xFF5E9E46);
        g.method_25294(x, baseY, x + w, baseY + 1, 0xFF7CC25C);
        // Small tufts hang below the grass every 7 px.
        for (int i = 0; i < w; i += 7) g.method_25294(x + i + 3, baseY + 2, x + i + 4, baseY + 4, 0xFF5E9E46);

        // buildings, in tier order, left to right
        List<int[]> cols = new ArrayList<>(); // [type, copyIndex]
        for (int t = 1; t < owned.length; t++) if (owned[t] > 0) {
            // Only types 1 and 2 repeat: one copy below 5 owned, two from 5, three from 25. For
            // example, 12 owned gives 2 copies.
            int copies = (t == 1 || t == 2) ? Math.min(owned[t] >= 25 ? 3 : owned[t] >= 5 ? 2 : 1, 3) : 1;
            for (int k = 0; k < copies; k++) cols.add(new int[]{t, k});
        }
        // shrink the row to fit, then drop extra copies (last first) until it does
        int total = 0;
        // Each building takes its width plus a 3 px gap, and the advance of cx at the end of the
        // loop uses the same sum.
        for (int[] col : cols) total += WIDTH[col[0]] + 3;
        int avail = w - 6;
        // Shrinks to fit but never below 0.55. With avail 100 and total 160 the scale is 0.625.
        // With total 250 it clamps to 0.55, and the loop below removes columns until total is at
        // most about 181.
        float scale = total > avail ? Math.max(0.55f, avail / (float) total) : 1f;
        while (total * scale > avail && !cols.isEmpty()) {
            int removeAt = -1;
            // Takes the last extra copy (copyIndex > 0) first. Once none are left, the first
            // column, the lowest type, goes.
            for (int i = cols.size() - 1; i >= 0; i--) if (cols.get(i)[1] > 0) { removeAt = i; break; }
            if (removeAt < 0) removeAt = 0;
            total -= WIDTH[cols.get(removeAt)[0]] + 3;
            cols.remove(removeAt);
        }
        // Centres the scaled row in the space left over.
        float cx = x + 3 + (avail - total * scale) / 2f;
        // Counts mine columns only, so each mine gets its own phase offset and lastSwing slot.
        int mineIdx = 0;
        for (int[] col : cols) {
            float cw = WIDTH[col[0]];
            pose.pushMatrix();
            pose.translate(cx, baseY); // each building is rooted on the ground line
            pose.scale(scale, scale);
            switch (col[0]) {
                case 1 -> wheat(g, cw, col[1]);
                // The mine gets its screen-space anchor and the scale because it places particles
                // in screen coordinates, outside the pose transform.
                case 2 -> mine(g, fx, cx, baseY, scale, cw, pickTier, mineIdx++);
                case 3 -> stall(g);
                case 4 -> { // three stacked items
                    item(g, class_1802.field_16307, 5, -5, 10);
                    item(g, class_1802.field_16307, 13, -5, 10);
                    item(g, class_1802.field_16307, 9, -13, 10);
                }
                case 5 -> { // a pile that grows with the owned count
                    int n = Math.min(3, 1 + owned[5] / 10);
                    for (int o = 0; o < n; o++) item(g, class_1802.field_8494, 7, -5 - o * 9, 10);
                }
                // sceneMinY - baseY is negative. Dividing by scale converts it to local units, so
                // the beam reaches the strip top at any scale.
                case 6 -> beacon(g, Math.round((sceneMinY - baseY) / scale));
                case 7 -> portal(g);
                case 8 -> endPortal(g);
                case 9 -> { // bobbing item with the occasional particle
                    float bob = (float) Math.sin(time * 2f) * 1.5f;
                    item(g, class_1802.field_8712, 8, -8 + bob, 14);
                    // Particle coordinates are worked out by hand in screen space from cx and
                    // scale.
                    if (Fx.RND.nextFloat() < 0.03f) fx.burst(cx + 8 * scale, baseY - 10 * scale, 1, 0xFFB57AFF, 8f, 2.0f, 1f, -10f);
                }
            }
            pose.popMatrix();
            // owned count under the first copy of each building
            if (owned[col[0]] > 1 && col[1] == 0) {
                String tag = "\u00D7" + owned[col[0]];
                pose.pushMatrix();
                // Centres the label under the scaled building at half text size, independent of
                // the row scale.
                pose.translate(cx + cw * scale / 2f, baseY + 6);
                pose.scale(0.5f, 0.5f);
                g.method_51433(font, tag, -font.method_1727(tag) / 2, 0, 0xB0FFFFFF, true);
                pose.popMatrix();
            }
            cx += (cw + 3) * scale;
        }

        // villagers walk along the bottom, on top of everything
        for (float[] v : villagers) villager(g, x + 4 + v[0] * (w - 8), sceneMaxY - 2, v[3], v[2]);
    }

    /**
     * A soil strip, then a stalk every 2 px. Height is 6..9 from (i*7 + copy*3) % 4; for i = 2 and
     * copy = 1 that is 17 % 4 = 1, so 7. Sway phase varies with i and copy, so copies move out of
     * step.
     */
    private void wheat(class_332 g, float w, int copy) {
        g.method_25294(0, -2, (int) w, 0, 0xFF4A3020);
        g.method_25294(0, -2, (int) w, -1, 0xFF6B4A2B);
        for (int i = 0; i < (int) w; i += 2) {
            int height = 6 + (i * 7 + copy * 3) % 4;
            float sway = (float) Math.sin(time * 2.2f + i * 0.5f + copy) * 1.2f;
            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(i + 1, -2);
            // Sway is at most ±1.2, so tilt is at most ±0.144 rad around the stalk base.
            pose.rotate(sway * 0.12f);
            g.method_25294(0, -height, 1, 0, 0xFF8DB040);
            g.method_25294(-1, -height - 2, 2, -height + 2, 0xFFD9B54A);
            pose.popMatrix();
        }
    }

    private void mine(class_332 g, Fx fx, float anchorX, int baseY, float scale, float w, int tier, int idx) {
        int block = 12;
        Fx.block(g, (int) w - block - 1, -block, block, block, 0xFF7D7D7D, 11 + idx);
        // Tier 0 shows no veins and no ore dust; tiers past the table use its last colour.
        int ore = ORE[Math.min(ORE.length - 1, tier)];
        if (tier > 0) {
            g.method_25294((int) w - block + 2, -block + 3, (int) w - block + 4, -block + 5, ore);
            g.method_25294((int) w - 5, -block + 6, (int) w - 3, -block + 8, ore);
            g.method_25294((int) w - block + 4, -4, (int) w - block + 6, -2, ore);
        }
        // the pick winds up slowly, then swings into the block once per cycle
        float bite = 4.5f + idx * 0.4f;
        // One cycle spans 2π phase units. For idx 0, bite is 4.5, so a swing lasts about 6.2832 /
        // 4.5 ≈ 1.4 s. Later mines are a bit faster and offset.
        float t = (time * bite + idx * 1.7f) % 6.2832f;
        // From 0 to 4.4 the wind-up eases from -1.1 to -0.7 rad. The last 1.88 units follow a
        // quarter sine up to about 0.9 rad at the end of the cycle.
        float swing = t < 4.4f ? -1.1f + (t / 4.4f) * 0.4f : -0.7f + (float) Math.sin((t - 4.4f) / 1.88f * Math.PI / 2) * 1.6f;
        swing = Math.min(1f, swing);
        // A strike fires on the frame where t first goes past 6. After the wrap, lastSwing holds a
        // small value again, so each cycle fires once.
        boolean strike = t > 6f;
        int li = Math.min(idx, lastSwing.length - 1);
        if (strike && lastSwing[li] <= 6f) {
            // The hit point is the block's left edge at half its height, in screen coordinates.
            float wx = anchorX + ((int) w - block) * scale;
            float wy = baseY - block / 2f * scale;
            fx.burst(wx, wy, 4, 0xFF8A8A8A, 40f, 1.5f, 0.4f, 200f); // stone dust
            if (tier > 0) fx.burst(wx, wy, 2, ore, 40f, 1.5f, 0.4f, 200f);
            // Only the first mine plays sound, on about 15% of its strikes.
            if (idx == 0 && Fx.RND.nextFloat() < 0.15f) Fx.sound(class_3417.field_14658, 1.2f, 0.08f);
        }
        lastSwing[li] = t;

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(w - block - 11, -3);
        pose.rotate(swing);
        pose.scale(0.75f, 0.75f);
        // Tier 6 and above clamp to the last pickaxe.
        g.method_51427(new class_1799(PICKS[Math.max(0, Math.min(PICKS.length - 1, tier - 1))]), -2, -14);
        pose.popMatrix();
    }

    private void stall(class_332 g) {
        g.method_25294(1, -14, 3, 0, 0xFF6B4A2B);   // posts
        g.method_25294(19, -14, 21, 0, 0xFF6B4A2B);
        g.method_25294(0, -6, 22, -4, 0xFF8B6542);  // shelf
        // awning: red and white stripes, with a dark red edge
        for (int i = 0; i < 22; i += 4) g.method_25294(i, -18, i + 2, -14, 0xFFE0303A);
        for (int i = 2; i < 22; i += 4) g.method_25294(i, -18, i + 2, -14, 0xFFF4F4F4);
        g.method_25294(-1, -19, 23, -18, 0xFFB02020);
        // A short wiggle during the first half second of every 4 s.
        float vend = (time % 4f) < 0.5f ? (float) Math.sin(time * 40f) * 0.25f : 0;
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(11, -10);
        pose.rotate(vend);
        pose.scale(0.5f, 0.5f);
        g.method_51427(new class_1799(class_1802.field_16315), -8, -4);
        pose.popMatrix();
    }

    private void beacon(class_332 g, int topLocal) {
        int bar = 3;
        float glow = 0.25f + 0.10f * (float) Math.sin(time * 3f);
        // The beam's bottom colour gets glow + 0.25 (0.40 to 0.60) and its top gets 0.
        g.method_25296(7 - bar / 2, topLocal, 7 + bar / 2 + 1, -8, Fx.alpha(0xFF9FF3FF, 0f), Fx.alpha(0xFF9FF3FF, glow + 0.25f));
        item(g, class_1802.field_8668, 7, -5, 10);
    }

    private void portal(class_332 g) {
        g.method_25294(0, -22, 16, 0, 0xFF140A22);
        for (int i = 0; i < 6; i++) {
            // wob runs 0..1 and blends each of the six 3 px bands between the two purples.
            float wob = (float) Math.sin(time * 3f + i * 1.1f) * 0.5f + 0.5f;
            g.method_25294(3, -19 + i * 3, 13, -16 + i * 3, Fx.mix(0xFF6A1FB5, 0xFFB45AF2, wob));
        }
        // The frame is drawn after the bands so it covers their edges.
        g.method_25294(0, -22, 3, 0, 0xFF1C1428);
        g.method_25294(13, -22, 16, 0, 0xFF1C1428);
        g.method_25294(0, -22, 16, -19, 0xFF1C1428);
        g.method_25294(1, -21, 2, -1, 0xFF3A2A55); // frame highlight
    }

    private void endPortal(class_332 g) {
        g.method_25294(2, -4, 18, 0, 0xFF050510);
        for (int i = 0; i < 5; i++) {
            // Sparks scroll right at 4 px/s and wrap within 14 px. The i * 37 offset spreads them
            // out.
            int sx = 3 + (int) ((i * 37 + time * 4) % 14);
            g.method_25294(sx, -3 + i % 3, sx + 1, -2 + i % 3, (i & 1) == 0 ? 0xFF4FE0C0 : 0xFFFFFFFF);
        }
        item(g, class_1802.field_8827, 4, -6, 9);
        item(g, class_1802.field_8827, 16, -6, 9);
    }

    private static void villager(class_332 g, float cx, int feet, float dir, float phase) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        // Rounding x keeps the sprite on whole pixels, and a negative dir mirrors it to face left.
        pose.translate(Math.round(cx), feet);
        if (dir < 0) pose.scale(-1f, 1f);
        // The leg frame flips every 1/8 s of phase, with a half-pixel bob on the second frame.
        int step = (int) (phase * 8f) % 2;
        float bob = step == 0 ? 0 : -0.5f;
        pose.translate(0, bob);
        // boots
        g.method_25294(-2, -2, 0, 0, step == 0 ? 0xFF3A2A1E : 0xFF4A3426);
        g.method_25294(0, -2, 2, 0, step == 0 ? 0xFF4A3426 : 0xFF3A2A1E);
        // robe
        g.method_25294(-3, -8, 3, -2, 0xFF6B4A33);
        g.method_25294(-3, -8, 3, -7, 0xFF7D5A3E);
        g.method_25294(-1, -7, 1, -4, 0xFF5A3D2A);
        g.method_25294(-3, -6, 3, -5, 0xFF8B6542);
        // head
        g.method_25294(-3, -13, 3, -8, 0xFFBD8B72);
        g.method_25294(-3, -13, 3, -12, 0xFF4A3426);
        g.method_25294(-2, -11, 3, -10, 0xFF3A2A1E);
        g.method_25294(1, -10, 2, -9, 0xFF2E5A2E); // eye
        g.method_25294(3, -10, 4, -7, 0xFFA8735C); // nose
        pose.popMatrix();
    }

    /** A single item icon, centred on (cx, cy) and scaled to size px. */
    private static void item(class_332 g, class_1792 id, float cx, float cy, float size) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(cx, cy);
        pose.scale(size / 16f, size / 16f);
        // Offsetting by -8 centres the 16 px icon on the translated point before scaling.
        g.method_51427(new class_1799(id), -8, -8);
        pose.popMatrix();
    }
}
