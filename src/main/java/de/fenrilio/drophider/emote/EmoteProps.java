/*
 * Adds emote props to a player render layer by drawing small builds of scaled block cubes.
 * method_4199 runs for each render state: only states that implement EmoteState with an emote and
 * a non-negative time from EmotePlayer get a prop, chosen by the emote's id. Every prop is made of
 * calls to box, and each helper pairs its method_22903 calls with method_22909 before returning,
 * so one prop's offsets do not carry into the next. Time t drives all motion, and the weight only
 * gates the guitar and DJ deck. The floating blocks look up block states around the state's
 * position through class_310.method_1551().
 */
package de.fenrilio.drophider.emote;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_7833;

/**
 * Prop renderer: draws small builds of block cubes on the player for
 * emotes that have props.
 */
public final class EmoteProps extends class_3887<class_10055, class_591> {
    /**
     * Passed in place of the scene light for pieces meant to glow: the lit DJ lamp, the crystal
     * and its shards, and every wisp.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * The parent goes straight to the superclass; guitar later reads the model back through
     * method_17165 so it can follow a body part.
     */
    public EmoteProps(class_3883<class_10055, class_591> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 pose, class_11659 out, int light, class_10055 state, float yRot, float xRot) {
        // States that are not EmoteState, a null emote or a negative time all draw nothing. Time
        // and weight are read once here, so every piece of a prop uses the same frame values.
        if (!(state instanceof EmoteState es)) return;
        Emote e = es.multimod$emote();
        if (e == null) return;
        float t = EmotePlayer.time(es);
        if (t < 0) return;
        float w = EmotePlayer.weight(es);
        // Ids without a prop fall to the empty default. Only telekinesis needs the state itself,
        // and only guitar and djset receive the weight.
        switch (e.id()) {
            case "guitar" -> guitar(pose, out, light, w);
            case "djset" -> djDeck(pose, out, light, t, w);
            case "telekinesis" -> floatingBlocks(pose, out, light, state, t);
            case "telepathy" -> mindCrystal(pose, out, t);
            case "wisps" -> wisps(pose, out, t);
            default -> {
            }
        }
    }

    private static void box(class_4587 pose, class_11659 out, class_2680 state, int light,
                             float x, float y, float z, float sx, float sy, float sz) {
        // (x, y, z) is the box's centre: the offset is moved back by half of each size before the
        // scale. For example, x = 0 and sx = 0.24 gives a span from -0.12 to 0.12 on that axis.
        pose.method_22903();
        pose.method_46416(x - sx / 2f, y - sy / 2f, z - sz / 2f);
        pose.method_22905(sx, sy, sz);
        out.method_73481(pose, state, light, class_4608.field_21444, 0);
        pose.method_22909();
    }

    private void guitar(class_4587 pose, class_11659 out, int light, float w) {
        // Draws nothing while the weight is below 0.6. For example, w = 0.5 hides the guitar and w
        // = 0.6 shows it.
        if (w < 0.6f) return;
        pose.method_22903();
        // Follow the model's body part.
        ((class_591) method_17165()).field_3391.method_22703(pose);
        // This offset and the -28 degree tilt come after the body-part transform, so they apply in
        // that part's space and every box below inherits them.
        pose.method_46416(-0.06f, 0.52f, -0.24f);
        pose.method_22907(class_7833.field_40718.rotationDegrees(-28f));
        class_2680 body = class_2246.field_10058.method_9564();
        class_2680 black = class_2246.field_10458.method_9564();
        // Body, neck, headstock, tuning pegs and strings: all in cube units.
        box(pose, out, body, light, -0.08f, 0f, 0f, 0.27f, 0.27f, 0.07f);
        box(pose, out, body, light, 0.10f, 0f, 0f, 0.14f, 0.21f, 0.07f);
        // Body boxes are 0.07 deep and centred at z = 0, so their front face is at -0.035. These
        // thin plates at -0.038 and -0.039 sit mostly in front of that face rather than inside it.
        box(pose, out, class_2246.field_10107.method_9564(), light, -0.03f, 0.05f, -0.038f, 0.13f, 0.09f, 0.008f);
        box(pose, out, black, light, -0.10f, -0.02f, -0.039f, 0.03f, 0.13f, 0.008f);
        box(pose, out, black, light, 0.02f, -0.02f, -0.039f, 0.03f, 0.13f, 0.008f);
        box(pose, out, class_2246.field_10075.method_9564(), light, 0.42f, 0f, -0.005f, 0.52f, 0.055f, 0.035f);
        box(pose, out, black, light, 0.72f, 0f, -0.005f, 0.11f, 0.085f, 0.035f);
        // Three pegs stepped 0.03 apart along the headstock, at x = 0.69, 0.72 and 0.75.
        for (int i = 0; i < 3; i++) {
            box(pose, out, class_2246.field_10085.method_9564(), light,
                    0.69f + i * 0.03f, -0.05f, -0.005f, 0.015f, 0.020f, 0.015f);
        }
        // Two strings 0.022 apart in y. Each is 0.78 long and centred at x = 0.30, so it runs from
        // -0.09 to 0.69.
        box(pose, out, class_2246.field_10107.method_9564(), light, 0.30f, -0.01f, -0.026f, 0.78f, 0.005f, 0.004f);
        box(pose, out, class_2246.field_10107.method_9564(), light, 0.30f, 0.012f, -0.026f, 0.78f, 0.005f, 0.004f);
        pose.method_22909();
    }

    private void djDeck(class_4587 pose, class_11659 out, int light, float t, float w) {
        // Same 0.6 weight cut-off as the guitar.
        if (w < 0.6f) return;
        pose.method_22903();
        // A fixed offset from the layer's pose; unlike the guitar, the deck does not follow a body
        // part.
        pose.method_46416(0f, 0.62f, -0.50f);
        class_2680 black = class_2246.field_10458.method_9564();
        class_2680 grey = class_2246.field_10038.method_9564();
        box(pose, out, black, light, 0f, 0f, 0f, 0.82f, 0.09f, 0.36f);
        box(pose, out, class_2246.field_23873.method_9564(), light, 0f, 0.42f, 0.02f, 0.12f, 0.75f, 0.12f);
        // side takes only -1 and 1, which puts the two platters at x = -0.24 and 0.24. They spin
        // at 200 degrees per second in opposite directions.
        for (int side = -1; side <= 1; side += 2) {
            pose.method_22903();
            pose.method_46416(side * 0.24f, -0.06f, 0f);
            pose.method_22907(class_7833.field_40716.rotationDegrees(t * 200f * side));
            box(pose, out, grey, light, 0f, 0f, 0f, 0.24f, 0.025f, 0.24f);
            box(pose, out, class_2246.field_10058.method_9564(), light, 0f, -0.016f, 0f, 0.06f, 0.01f, 0.06f);
            pose.method_22909();
        }
        box(pose, out, class_2246.field_10038.method_9564(), light, 0f, -0.06f, 0.02f, 0.14f, 0.03f, 0.22f);
        // beat advances four times per second, and exactly one of the three lamps is lit at a
        // time. beat 0 lights lamp 0, beat 1 lights lamp 2 and beat 2 lights lamp 1, then the
        // pattern repeats. t is not negative here, so neither is the remainder.
        int beat = (int) (t * 4f);
        for (int i = 0; i < 3; i++) {
            boolean on = ((beat + i) % 3) == 0;
            box(pose, out, (on ? class_2246.field_10174 : class_2246.field_10421).method_9564(),
                    on ? FULL_BRIGHT : light, -0.04f + i * 0.04f, -0.08f, -0.06f, 0.025f, 0.015f, 0.025f);
        }
        pose.method_22909();
    }

    /** Blocks copied from around the player's feet rise into the air and orbit slowly. */
    private static void floatingBlocks(class_4587 pose, class_11659 out, int light, class_10055 state, float t) {
        class_310 mc = class_310.method_1551();
        // There is nothing to sample until class_310.method_1551() has a non-null field_1687.
        if (mc.field_1687 == null) return;
        // The sample point is the state's three coordinate fields, with the second lowered by 0.5
        // before it becomes a class_2338.
        class_2338 feet = class_2338.method_49637(
                state.field_53325, state.field_53326 - 0.5, state.field_53327);
        // Four side neighbours plus one diagonal. Each index also sets that block's orbit phase,
        // height drop and size.
        int[][] offs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}};
        // rise grows linearly until it reaches 1 at t = 1.2 and then stays there; for example, t =
        // 0.6 gives 0.5.
        float rise = Math.min(1f, t / 1.2f);
        for (int i = 0; i < offs.length; i++) {
            class_2680 b = mc.field_1687.method_8320(feet.method_10069(offs[i][0], 0, offs[i][1]));
            // A block that fails either check is swapped for class_2246.field_10340's default
            // state, so each of the five slots still draws a cube.
            if (b.method_26215() || b.method_26217() != class_2464.field_11458) {
                b = class_2246.field_10340.method_9564();
            }
            // The five slots start 2π/5 (72 degrees) apart and turn together at 0.9 rad per unit
            // of t. Their radius wobbles between 1.15 and 1.35.
            double ang = t * 0.9 + i * Math.PI * 2 / offs.length;
            float r = 1.25f + (float) Math.sin(t * 1.3 + i) * 0.1f;
            float x = (float) Math.cos(ang) * r;
            float z = (float) Math.sin(ang) * r;
            // y starts at 1.5 and falls as rise grows. At full rise, slot 0 is centred near 1.5 -
            // 0.7 = 0.8 and slot 4 near 1.5 - 0.98 = 0.52, each swinging by ±0.12.
            float y = 1.5f - rise * (0.7f + 0.35f * i / offs.length + 0.12f * (float) Math.sin(t * 2.2 + i * 1.7));
            // Size shrinks by 0.03 per slot, from 0.32 for slot 0 down to 0.20 for slot 4.
            float size = 0.32f - 0.03f * i;
            pose.method_22903();
            pose.method_46416(x, y, z);
            // Two spins per cube, each offset by the index so the five cubes turn out of phase.
            pose.method_22907(class_7833.field_40716.rotationDegrees(t * 70f + i * 40));
            pose.method_22907(class_7833.field_40714.rotationDegrees(t * 45f + i * 25));
            box(pose, out, b, light, 0f, 0f, 0f, size, size, size);
            pose.method_22909();
        }
    }

    /** A glowing crystal block floats above the player with orbiting shards. */
    private static void mindCrystal(class_4587 pose, class_11659 out, float t) {
        // bob swings ±0.04 with a period of 2π/3 (about 2.09) in t. The crystal and its shards
        // share it, so they rise and fall together.
        float bob = 0.04f * (float) Math.sin(t * 3f);
        pose.method_22903();
        pose.method_46416(0f, -0.95f + bob, 0f);
        // Spins 90 degrees per unit of t about one axis, then takes fixed tilts of 45 and 35
        // degrees.
        pose.method_22907(class_7833.field_40716.rotationDegrees(t * 90f));
        pose.method_22907(class_7833.field_40718.rotationDegrees(45f));
        pose.method_22907(class_7833.field_40714.rotationDegrees(35f));
        // FULL_BRIGHT stands in for the light here, which is why this method takes no light
        // parameter.
        box(pose, out, class_2246.field_27159.method_9564(), FULL_BRIGHT, 0f, 0f, 0f, 0.16f, 0.16f, 0.16f);
        pose.method_22909();
        for (int i = 0; i < 3; i++) {
            // Three shards start 120 degrees apart at radius 0.32 and circle at 2.2 rad per unit
            // of t with a negative sign. Each adds its own ±0.05 vertical wobble.
            double ang = -t * 2.2 + i * Math.PI * 2 / 3;
            pose.method_22903();
            pose.method_46416((float) Math.cos(ang) * 0.32f, -0.95f + bob + 0.05f * (float) Math.sin(t * 4f + i),
                    (float) Math.sin(ang) * 0.32f);
            pose.method_22907(class_7833.field_40716.rotationDegrees(t * 180f + i * 60));
            box(pose, out, class_2246.field_10399.method_9564(), FULL_BRIGHT, 0f, 0f, 0f, 0.06f, 0.06f, 0.06f);
            pose.method_22909();
        }
    }

    /**
     * A wisp's index in this array sets its speed, phase and size pulse, so reordering the array
     * changes the motion; its length sets how many wisps are drawn.
     */
    private static final class_2680[] WISPS = {
            class_2246.field_10174.method_9564(), class_2246.field_22122.method_9564(),
            class_2246.field_10171.method_9564(), class_2246.field_37572.method_9564(),
            class_2246.field_37574.method_9564()
    };

    /** Glowing blocks orbit the player at varying radius and height. */
    private static void wisps(class_4587 pose, class_11659 out, float t) {
        for (int i = 0; i < WISPS.length; i++) {
            // Speeds run from 1.1 for wisp 0 to 1.7 for wisp 4, so the wisps drift away from their
            // starting 72 degree spacing.
            double ang = t * (1.1 + i * 0.15) + i * Math.PI * 2 / WISPS.length;
            // Radius ranges from 0.6 to 1.1 and height from 0.05 to 1.15. At t = 0, wisp 0 has r =
            // 0.85 and y = 0.60.
            float r = 0.85f + 0.25f * (float) Math.sin(t * 1.7 + i);
            float y = 0.60f - 0.55f * (float) Math.sin(t * 1.3 + i * 1.1);
            pose.method_22903();
            pose.method_46416((float) Math.cos(ang) * r, y, (float) Math.sin(ang) * r);
            pose.method_22907(class_7833.field_40716.rotationDegrees(t * 120f + i * 30));
            // Size pulses between 0.07 and 0.11.
            float sz = 0.09f + 0.02f * (float) Math.sin(t * 6f + i);
            box(pose, out, WISPS[i], FULL_BRIGHT, 0f, 0f, 0f, sz, sz, sz);
            pose.method_22909();
        }
    }

}
