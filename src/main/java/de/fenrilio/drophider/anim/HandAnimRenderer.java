/*
 * Draws the held item and the player's arm for item animations through the AnimationMotion.Draw
 * callbacks, using per-item offsets and scales that are resolved once when an instance is built.
 * render passes the playing animation, its settle flag and its phase progress from ItemAnimations
 * to AnimationMotion, which calls back into item, ghostItem, arm and ghostArm. inspect skips
 * AnimationMotion and drives item and arm itself from the inspect blend and clock. Each draw saves
 * the pose, translates, rotates and scales it, renders, then restores it, so no call leaks
 * transforms into the next.
 */
package de.fenrilio.drophider.anim;

import de.fenrilio.drophider.hand.HandTransform;
import de.fenrilio.drophider.mixin.ItemInHandRendererInvoker;

import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Vector3f;

/**
 * Concrete {@link AnimationMotion.Draw} implementation for a player hand.
 * The ghost variants mirror the item and arm onto the other side of the view.
 */
public final class HandAnimRenderer implements AnimationMotion.Draw {

    private final class_759 renderer;
    private final class_742 player;
    private final class_1799 stack;
    private final class_4587 pose;
    private final class_11659 collector;
    private final int light;
    private final class_1306 mainArm;
    private final float handScale, ox, oy, oz, armScale;

    private HandAnimRenderer(class_759 renderer, class_742 player,
                             class_1799 stack, class_4587 pose, class_11659 collector, int light) {
        this.renderer = renderer;
        this.player = player;
        this.stack = stack;
        this.pose = pose;
        this.collector = collector;
        this.light = light;
        // The main arm is read once per instance. drawArm uses it for normal arms and its opposite
        // for ghost arms.
        this.mainArm = player.method_6068();
        // With no resolved transform, the item stays unscaled (1) and unshifted (0,0,0), so items
        // without custom settings draw at their default place.
        HandTransform.Transform ht = HandTransform.resolve(stack, true);
        this.handScale = ht == null ? 1f : ht.scale;
        this.ox = ht == null ? 0f : ht.x;
        this.oy = ht == null ? 0f : ht.y;
        this.oz = ht == null ? 0f : ht.z;
        HandTransform.Transform at = HandTransform.resolveArm(true);
        this.armScale = at == null ? 1f : at.scale;
    }

    /** Pull-out/settle draw of the currently playing animation. */
    public static void render(class_759 renderer, class_742 player,
                              class_1799 stack, class_4587 pose, class_11659 collector, int light, float d) {
        // A new renderer is built for every call, so the current transforms for the stack are
        // used. d is the partial tick that smooths the phase progress.
        AnimationMotion.render(ItemAnimations.playing(), ItemAnimations.settling(),
                ItemAnimations.progress(d),
                new HandAnimRenderer(renderer, player, stack, pose, collector, light));
    }

    /**
     * Inspect draw: the item is pulled toward the screen center, slowly
     * rotated to show every side, bobbing gently — then the hand returns.
     * Reuses the item transform (handScale/ox/oy/oz included) so customised
     * items render like in-hand.
     */
    public static void inspect(class_759 renderer, class_742 player,
                               class_1799 stack, class_4587 pose, class_11659 collector, int light, float d) {
        float b = ItemAnimations.inspectBlend(d);
        // Cubic ease-in-out of the blend: b=0.25 gives 0.0625, b=0.5 gives 0.5 and b=0.75 gives
        // 0.9375, so e stays within 0..1 with a slow start and a slow end.
        float e = b < 0.5f ? 4f * b * b * b : 1f - (float) Math.pow(2 - 2 * b, 3) / 2f;
        float t = ItemAnimations.inspectTime(d);
        HandAnimRenderer r = new HandAnimRenderer(renderer, player, stack, pose, collector, light);
        // resting ~(0.56, -0.52, -0.72) -> presented ~(0.0, -0.3, -0.62)
        float xHu = AnimationMotion.lerp(0.56f, 0.0f, e);
        float yHu = AnimationMotion.lerp(-0.52f, -0.3f, e);
        float zHu = AnimationMotion.lerp(-0.72f, -0.62f, e);
        // Each rotation term is multiplied by e, so at e=0 the item rests with no turn. At e=1 and
        // t=10 the yaw is 25+24=49 degrees and keeps growing with the clock.
        float ry = 25f * e + e * 2.4f * t;                                   // slow turn
        float rx = 12f * e + e * 6f * (float) Math.sin(t * 0.08f);
        float rz = 8f * e * (float) Math.sin(t * 0.05f);
        // At full blend the item is 1.2 times larger; item multiplies this by handScale.
        float boost = 1.0f + 0.2f * e;                                       // a touch larger while shown
        r.item(xHu, yHu + (float) Math.sin(t * 0.12f) * 0.01f * e,
                zHu, rx, ry, rz, boost);
        // the arm is only drawn while the blend is low, sliding down as the item is presented
        if (e < 0.6f) r.arm(0f, -0.9f * e, 0f, 0f, 0f, 0f);
    }

    @Override
    public void item(float xHu, float yHu, float zHu, float pitch, float yaw, float roll, float scale) {
        pose.method_22903();
        // The stack's offsets are added to the animation position before yaw, pitch and roll are
        // applied in that order. Reordering the rotations changes the final orientation.
        pose.method_46416(xHu + ox, yHu + oy, zHu + oz);
        pose.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        pose.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        pose.method_22907(class_7833.field_40718.rotationDegrees(roll));
        float s = scale * handScale;
        // Scaling is skipped only when the product is exactly 1. For example, boost 1.2 with
        // handScale 1 scales by 1.2.
        if (s != 1f) pose.method_22905(s, s, s);
        renderer.method_3233(player, stack, class_811.field_4322, pose, collector, light);
        pose.method_22909();
    }

    @Override
    public void ghostItem(float xHu, float yHu, float zHu, float pitch, float yaw, float roll, float scale) {
        pose.method_22903();
        // Mirrors item: x, yaw and roll change sign, pitch stays the same, and rendering uses a
        // different class_811 constant.
        pose.method_46416(-(xHu + ox), yHu + oy, zHu + oz);
        pose.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
        pose.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        pose.method_22907(class_7833.field_40718.rotationDegrees(-roll));
        float s = scale * handScale;
        if (s != 1f) pose.method_22905(s, s, s);
        renderer.method_3233(player, stack, class_811.field_4321, pose, collector, light);
        pose.method_22909();
    }

    @Override
    public void arm(float px, float py, float pz, float rx2, float ry2, float rz2) {
        drawArm(false, px, py, pz, rx2, ry2, rz2);
    }

    @Override
    public void ghostArm(float px, float py, float pz, float rx2, float ry2, float rz2) {
        drawArm(true, px, py, pz, rx2, ry2, rz2);
    }

    /**
     * The base 90-degree yaw plus the jolt rotations also swing the shoulder point. That point is
     * rotated the same way and subtracted from the rest position, which keeps the shoulder in
     * place.
     */
    private void drawArm(boolean ghost, float px, float py, float pz, float rx2, float ry2, float rz2) {
        float joltX = rx2;
        float joltY = 90f + ry2;
        float joltZ = rz2;
        // Rotation moves the shoulder directly -> pull the model back
        Vector3f shoulderShift = new Vector3f(-0.01026f, -0.869535f, 0.004725f)
                .rotateZ((float) Math.toRadians(joltZ))
                .rotateX((float) Math.toRadians(joltX))
                .rotateY((float) Math.toRadians(joltY));
        // With zero jolt, only the 90-degree yaw applies: the shoulder vector becomes about
        // (0.004725, -0.869535, 0.01026), so ax≈0.475, ay≈-0.0005 and az≈-0.730.
        float ax = 0.48f - shoulderShift.x;
        float ay = -0.87f - shoulderShift.y;
        float az = -0.72f - shoulderShift.z;
        class_1306 arm2 = ghost ? mainArm.method_5928() : mainArm;
        // sgn is +1 only when the drawn arm equals class_1306.field_6183, which puts the scale
        // pivot at x=+0.64 or -0.64.
        float sgn = (arm2 == class_1306.field_6183) ? 1f : -1f;
        pose.method_22903();
        if (armScale != 1f) {
            // zoom on the shoulder pivot so bigger/smaller keeps the same grip
            pose.method_46416(sgn * 0.64f, -0.60f, -0.72f);
            pose.method_22905(armScale, armScale, armScale);
            pose.method_46416(-sgn * 0.64f, 0.60f, 0.72f);
        }
        if (ghost) {
            // The ghost arm negates the whole x offset, including ox, and flips yaw and roll like
            // ghostItem. The extra -184-degree yaw after scaling applies only to this mirrored
            // model.
            pose.method_46416(-(ax + px + ox), ay + py + oy, az + pz + oz);
            pose.method_22907(class_7833.field_40716.rotationDegrees(-joltY));
            pose.method_22907(class_7833.field_40714.rotationDegrees(joltX));
            pose.method_22907(class_7833.field_40718.rotationDegrees(-joltZ));
            // The fixed 1.35 scale applies after the rotations and on top of any armScale applied
            // earlier.
            pose.method_22905(1.35f, 1.35f, 1.35f);
            pose.method_22907(class_7833.field_40716.rotationDegrees(-184f));
        } else {
            pose.method_46416(ax + px + ox, ay + py + oy, az + pz + oz);
            pose.method_22907(class_7833.field_40716.rotationDegrees(joltY));
            pose.method_22907(class_7833.field_40714.rotationDegrees(joltX));
            pose.method_22907(class_7833.field_40718.rotationDegrees(joltZ));
            pose.method_22905(1.35f, 1.35f, 1.35f);
        }
        ((ItemInHandRendererInvoker) renderer).multimod$renderMapHand(pose, collector, light, arm2);
        pose.method_22909();
    }
}
