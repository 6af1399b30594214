package de.fenrilio.drophider.emote;

import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_7833;

public final class Rig {

    float[] head = nan();
    float[] body = nan();
    float[] rightArm = nan();
    float[] leftArm = nan();
    float[] rightLeg = nan();
    float[] leftLeg = nan();
    float drop;   // shifts the whole figure down into a crouch
    float pitch, yaw, roll;  // tilts the whole standing figure (keyframed, interpolated)
    float lift;   // raises the whole figure (keyframed)
    float pivot;  // raises the tilt pivot above the feet (keyframed, interpolated)
    boolean touch; // keyframes where the hands touch skip the arm clipping fix
    String shout; // text attached to this keyframe
    float shoutSize;

    /**
     * NaN marks an unset axis. set() skips it, and the blends take the other side's value in its
     * place.
     */
    private static float[] nan() {
        return new float[]{Float.NaN, Float.NaN, Float.NaN};
    }

    /**
     * Set the head rotation in degrees (x = nod, y = turn, z = tilt).
     */
    public Rig head(float x, float y, float z) {
        head = new float[]{x, y, z};
        return this;
    }

    /**
     * Rotate the whole upper body as one rigid piece (x = lean forward).
     */
    public Rig body(float x, float y, float z) {
        body = new float[]{x, y, z};
        return this;
    }

    /**
     * Set the right arm rotation in degrees (Minecraft style: x = -90 raises it out in front).
     */
    public Rig rightArm(float x, float y, float z) {
        rightArm = new float[]{x, y, z};
        return this;
    }

    /**
     * Set the left arm rotation in degrees (Minecraft style: x = -90 raises it out in front).
     */
    public Rig leftArm(float x, float y, float z) {
        leftArm = new float[]{x, y, z};
        return this;
    }

    /**
     * Set the right leg rotation in degrees (Minecraft style).
     */
    public Rig rightLeg(float x, float y, float z) {
        rightLeg = new float[]{x, y, z};
        return this;
    }

    /**
     * Set the left leg rotation in degrees (Minecraft style).
     */
    public Rig leftLeg(float x, float y, float z) {
        leftLeg = new float[]{x, y, z};
        return this;
    }

    /**
     * Marks a keyframe where the hands touch: skips the arm clipping fix for
     * this pose only.
     */
    public Rig touch() {
        touch = true;
        return this;
    }

    /**
     * Sets the text and its size attached to this keyframe.
     */
    public Rig shout(String text, float size) {
        shout = text;
        shoutSize = size;
        return this;
    }

    /**
     * Shifts the whole figure down by the given pixels (a crouch/kowtow).
     */
    public Rig drop(float px) {
        drop = px;
        return this;
    }

    /**
     * Tilts the whole standing figure forward in degrees (bow/kowtow); eased
     * between keyframes along with drop.
     */
    public Rig pitch(float deg) {
        pitch = deg;
        return this;
    }

    /**
     * Whole-figure turn in degrees; eased between keyframes like pitch.
     */
    public Rig yaw(float deg) {
        yaw = deg;
        return this;
    }

    /**
     * Whole-figure tilt in degrees; eased between keyframes like pitch.
     */
    public Rig roll(float deg) {
        roll = deg;
        return this;
    }

    /**
     * Raises the whole figure by the given blocks; eased between keyframes.
     */
    public Rig lift(float blocks) {
        lift = blocks;
        return this;
    }

    /**
     * Raises the tilt pivot above the feet by the given blocks. 0 (default)
     * keeps the pivot at the feet. Eased between keyframes like pitch.
     */
    public Rig pivot(float blocks) {
        pivot = blocks;
        return this;
    }

    /**
     * Linear blend: a NaN axis on one side takes the other side's value.
     */
    static Rig lerp(Rig a, Rig b, float f) {
        Rig r = new Rig();
        r.head = mix3(a.head, b.head, f);
        r.body = mix3(a.body, b.body, f);
        r.rightArm = mix3(a.rightArm, b.rightArm, f);
        r.leftArm = mix3(a.leftArm, b.leftArm, f);
        r.rightLeg = mix3(a.rightLeg, b.rightLeg, f);
        r.leftLeg = mix3(a.leftLeg, b.leftLeg, f);
        r.drop = a.drop + (b.drop - a.drop) * f;
        r.pitch = a.pitch + (b.pitch - a.pitch) * f;
        r.yaw = a.yaw + (b.yaw - a.yaw) * f;
        r.roll = a.roll + (b.roll - a.roll) * f;
        r.lift = a.lift + (b.lift - a.lift) * f;
        r.pivot = a.pivot + (b.pivot - a.pivot) * f;
        r.touch = a.touch || b.touch;
        return r;
    }

    /**
     * Monotone cubic Hermite blend between p1 and p2 at f in [0,1]; g0, g1, g2
     * are the lengths of the segments p0-p1, p1-p2 and p2-p3.
     */
    static Rig spline(Rig p0, Rig p1, Rig p2, Rig p3,
                       float g0, float g1, float g2, float f) {
        Rig r = new Rig();
        r.head = spl3(p0.head, p1.head, p2.head, p3.head, g0, g1, g2, f);
        r.body = spl3(p0.body, p1.body, p2.body, p3.body, g0, g1, g2, f);
        r.rightArm = spl3(p0.rightArm, p1.rightArm, p2.rightArm, p3.rightArm, g0, g1, g2, f);
        r.leftArm = spl3(p0.leftArm, p1.leftArm, p2.leftArm, p3.leftArm, g0, g1, g2, f);
        r.rightLeg = spl3(p0.rightLeg, p1.rightLeg, p2.rightLeg, p3.rightLeg, g0, g1, g2, f);
        r.leftLeg = spl3(p0.leftLeg, p1.leftLeg, p2.leftLeg, p3.leftLeg, g0, g1, g2, f);
        r.drop = spl(p0.drop, p1.drop, p2.drop, p3.drop, g0, g1, g2, f);
        r.pitch = spl(p0.pitch, p1.pitch, p2.pitch, p3.pitch, g0, g1, g2, f);
        r.yaw = spl(p0.yaw, p1.yaw, p2.yaw, p3.yaw, g0, g1, g2, f);
        r.roll = spl(p0.roll, p1.roll, p2.roll, p3.roll, g0, g1, g2, f);
        r.lift = spl(p0.lift, p1.lift, p2.lift, p3.lift, g0, g1, g2, f);
        r.pivot = spl(p0.pivot, p1.pivot, p2.pivot, p3.pivot, g0, g1, g2, f);
        // Touch holds for the whole segment if either inner key has it set, so the clipping fix
        // stays off between them.
        r.touch = p1.touch || p2.touch;
        // Shouts are discrete: the nearer keyframe owns the text.
        Rig near = f < 0.5f ? p1 : p2;
        r.shout = near.shout;
        r.shoutSize = near.shoutSize;
        return r;
    }

    private static float[] spl3(float[] p0, float[] p1, float[] p2, float[] p3,
                                 float g0, float g1, float g2, float f) {
        float[] o = new float[3];
        for (int i = 0; i < 3; i++) {
            float a = p1[i], b = p2[i];
            // If both inner keys are unset, the axis stays unset, so the model part keeps its own
            // value.
            if (Float.isNaN(a) && Float.isNaN(b)) {
                o[i] = Float.NaN;
                continue;
            }
            // If only one inner key is set, that value is used at both ends.
            if (Float.isNaN(a)) {
                a = b;
            }
            if (Float.isNaN(b)) {
                b = a;
            }
            // A missing outer key copies the adjacent inner value, so the slope on that side is 0.
            float q0 = Float.isNaN(p0[i]) ? a : p0[i];
            float q3 = Float.isNaN(p3[i]) ? b : p3[i];
            o[i] = spl(q0, a, b, q3, g0, g1, g2, f);
        }
        return o;
    }

    static float spl(float p0, float p1, float p2, float p3,
                       float g0, float g1, float g2, float f) {
        // Returns p1 exactly, without evaluating the cubic, when the middle segment and one of its
        // neighbours are level.
        if (p1 == p2 && (p0 == p1 || p3 == p2)) {
            return p1; // flat runs stay flat
        }
        float m1;
        float m2;
        {
            // A segment of length 1e-4 or less counts as slope 0, which avoids dividing by a
            // near-zero length and flattens that tangent.
            float s0 = g0 > 1e-4f ? (p1 - p0) / g0 : 0f;
            float s1 = g1 > 1e-4f ? (p2 - p1) / g1 : 0f;
            float s2 = g2 > 1e-4f ? (p3 - p2) / g2 : 0f;
            m1 = tangent(s0, s1);
            m2 = tangent(s1, s2);
        }
        float f2 = f * f;
        float f3 = f2 * f;
        // Hermite basis over one segment. Tangents are per unit of length, so they are scaled by
        // g1. Example: p1 = 0, p2 = 10, g1 = 1 and both tangents 10 give 5 at f = 0.5.
        return (2 * f3 - 3 * f2 + 1) * p1 + (f3 - 2 * f2 + f) * g1 * m1
                + (-2 * f3 + 3 * f2) * p2 + (f3 - f2) * g1 * m2;
    }

    private static float tangent(float s0, float s1) {
        // Slopes of opposite sign, or a zero slope, give a zero tangent. Otherwise the harmonic
        // mean is never more than twice the smaller slope. Example: slopes 1 and 3 give 2 * 3 / 4
        // = 1.5.
        if (s0 * s1 <= 0f) {
            return 0f; // local extremum flattens (Fritsch-Carlson)
        }
        return 2 * s0 * s1 / (s0 + s1); // harmonic mean of the slopes
    }

    private static float[] mix3(float[] a, float[] b, float f) {
        float[] o = new float[3];
        for (int i = 0; i < 3; i++) {
            // An axis unset on one side takes the other side's value for every f, including f = 0,
            // not just at the ends.
            if (Float.isNaN(a[i])) {
                o[i] = b[i];
            } else if (Float.isNaN(b[i])) {
                o[i] = a[i];
            } else {
                o[i] = a[i] + (b[i] - a[i]) * f;
            }
        }
        return o;
    }

    void copyTo(Rig r) {
        // Arrays are cloned because add() and fixClipping() mutate them in place, and a shared
        // array would change the source rig too.
        r.head = head.clone();
        r.body = body.clone();
        r.rightArm = rightArm.clone();
        r.leftArm = leftArm.clone();
        r.rightLeg = rightLeg.clone();
        r.leftLeg = leftLeg.clone();
        r.drop = drop;
        r.pitch = pitch;
        r.yaw = yaw;
        r.roll = roll;
        r.lift = lift;
        r.pivot = pivot;
        r.touch = touch;
    }

    /**
     * Adds degrees to the current head rotation (an unset axis counts as 0
     * when a non-zero amount is added to it).
     */
    public Rig addHead(float x, float y, float z) {
        add(head, x, y, z);
        return this;
    }

    public Rig addBody(float x, float y, float z) {
        add(body, x, y, z);
        return this;
    }

    public Rig addRightArm(float x, float y, float z) {
        add(rightArm, x, y, z);
        return this;
    }

    public Rig addLeftArm(float x, float y, float z) {
        add(leftArm, x, y, z);
        return this;
    }

    public Rig addRightLeg(float x, float y, float z) {
        add(rightLeg, x, y, z);
        return this;
    }

    public Rig addLeftLeg(float x, float y, float z) {
        add(leftLeg, x, y, z);
        return this;
    }

    public Rig addDrop(float d) {
        drop += d;
        return this;
    }

    public Rig addYaw(float d) {
        yaw += d;
        return this;
    }

    public Rig addLift(float d) {
        lift += d;
        return this;
    }

    private static void add(float[] p, float x, float y, float z) {
        float[] d = {x, y, z};
        for (int i = 0; i < 3; i++) {
            // A zero amount leaves an unset axis as NaN. Only a non-zero amount turns NaN into 0 +
            // amount.
            if (d[i] != 0f) {
                p[i] = (Float.isNaN(p[i]) ? 0f : p[i]) + d[i];
            }
        }
    }

    /**
     * Pushes raised arms out sideways so the hands don't clip into the head.
     */
    void fixClipping() {
        fixArm(rightArm, 1);
        fixArm(leftArm, -1);
    }

    /**
     * Works in place on the rig's own array. side is 1 for the right arm and -1 for the left,
     * which mirrors the y and z signs.
     */
    private static void fixArm(float[] a, int side) {
        if (Float.isNaN(a[0])) {
            return;
        }
        float up = -a[0]; // 0 = hanging, 90 = horizontal, 180 = overhead
        // Only arms raised past 115 degrees and short of 245 are adjusted. Example: up = 150 needs
        // 14 + 35 * 0.25 = 22.75 degrees of outward roll, and anything at 180 or higher needs
        // 30.25.
        if (up > 115f && up < 245f) {
            // Minimum outward roll, growing as the arm rises toward overhead,
            // plus extra when the arm is turned in toward the body.
            float need = 14f + (Math.min(up, 180f) - 115f) * 0.25f;
            float z = Float.isNaN(a[2]) ? 0f : a[2];
            float yRc = Float.isNaN(a[1]) ? 0f : a[1];
            // Extra roll applies only when the arm is turned in toward the body, at 0.4 per degree
            // capped at 25. Example: right arm with y = -30 adds 12.
            float dist = side * yRc < 0f ? Math.min(25f, -side * yRc * 0.4f) : 0f;
            // The roll is only ever raised to the minimum, never lowered, so running this again on
            // an already adjusted arm changes nothing.
            if (side * z < need + dist) {
                a[2] = side * (need + dist);
            }
        }
    }

    /**
     * Pivot alone does not count, because without a rotation its two translations cancel.
     */
    boolean hasRoot() {
        return pitch != 0f || yaw != 0f || roll != 0f || lift != 0f;
    }

    /**
     * The whole-figure tilt/lift applied to the model root.
     */
    void applyRoot(class_4587 ms, float w) {
        // Rotate about a pivot raised above the feet by pivot blocks; lift
        // raises the whole figure.
        ms.method_46416(0f, (lift + pivot) * w, 0f);
        // Rotations happen about the raised pivot in the order yaw, pitch, roll, each scaled by w.
        if (yaw != 0f) {
            ms.method_22907(class_7833.field_40716.rotationDegrees(yaw * w));
        }
        if (pitch != 0f) {
            ms.method_22907(class_7833.field_40714.rotationDegrees(-pitch * w));
        }
        if (roll != 0f) {
            ms.method_22907(class_7833.field_40718.rotationDegrees(roll * w));
        }
        // Only the pivot offset is undone, so lift * w remains as the net raise.
        ms.method_46416(0f, -pivot * w, 0f);
    }

    /**
     * Full-figure apply: every limb, the head riding the body, with `drop`
     * settling everything into the crouch.
     */
    void apply(class_572<?> m, float w) {
        // Clipping is corrected on this rig's stored arrays before the angles are written, so the
        // adjustment persists in the pose.
        if (!touch) {
            fixClipping(); // touch frames keep the authored hand placement
        }
        set(m.field_3398, head, w);
        set(m.field_3391, body, w);
        set(m.field_3401, limb(rightArm), w);
        set(m.field_27433, limb(leftArm), w);
        set(m.field_3392, limb(rightLeg), w);
        set(m.field_3397, limb(leftLeg), w);
        // This must follow set(), since it moves the pivots of the parts it has just rotated.
        bendAtWaist(m, w);
        // Drop is added last, so it shifts the bent figure uniformly.
        if (drop != 0f) {
            float d = drop * w;
            m.field_3398.field_3656 += d;
            m.field_3391.field_3656 += d;
            m.field_3401.field_3656 += d;
            m.field_27433.field_3656 += d;
            m.field_3392.field_3656 += d;
            m.field_3397.field_3656 += d;
        }
    }

    /**
     * Body as a single rigid piece: head/body/arms rotate as one about the
     * waist, 12px below the body pivot. Legs untouched.
     */
    private void bendAtWaist(class_572<?> m, float w) {
        if (Float.isNaN(body[0]) && Float.isNaN(body[1]) && Float.isNaN(body[2])) {
            return;
        }
        double rx = Float.isNaN(body[0]) ? 0 : Math.toRadians(body[0]) * w;
        double ry = Float.isNaN(body[1]) ? 0 : Math.toRadians(body[1]) * w;
        double rz = Float.isNaN(body[2]) ? 0 : Math.toRadians(body[2]) * w;
        // A near-zero bend is skipped, which leaves the positions exactly as they were.
        if (Math.abs(rx) + Math.abs(ry) + Math.abs(rz) < 1e-4) {
            return;
        }
        double cx = Math.cos(rx), sx = Math.sin(rx);
        double cy = Math.cos(ry), sy = Math.sin(ry);
        double cz = Math.cos(rz), sz = Math.sin(rz);
        // The rotation matrix is Rz * Ry * Rx. Only pivot positions are moved here, because set()
        // already wrote each part's rotation.
        double[][] rot = mul(new double[][]{{cz, -sz, 0}, {sz, cz, 0}, {0, 0, 1}},
                mul(new double[][]{{cy, 0, sy}, {0, 1, 0}, {-sy, 0, cy}},
                        new double[][]{{1, 0, 0}, {0, cx, -sx}, {0, sx, cx}}));
        // pivot at the waist, 12px below the body pivot (model coords, y down)
        float px = m.field_3391.field_3657, py = m.field_3391.field_3656 + 12f, pz = m.field_3391.field_3655;
        // Legs are left out, so they stay put while the upper body swings about the waist.
        for (class_630 part : new class_630[]{m.field_3391, m.field_3398, m.field_3401, m.field_27433}) {
            double dx = part.field_3657 - px, dy = part.field_3656 - py, dz = part.field_3655 - pz;
            part.field_3657 = (float) (px + rot[0][0] * dx + rot[0][1] * dy + rot[0][2] * dz);
            part.field_3656 = (float) (py + rot[1][0] * dx + rot[1][1] * dy + rot[1][2] * dz);
            part.field_3655 = (float) (pz + rot[2][0] * dx + rot[2][1] * dy + rot[2][2] * dz);
        }
    }

    /**
     * Re-expresses angles composed in Y-X-Z order as the Z-Y-X euler angles
     * the model applies. Returns the input unchanged if any axis is unset.
     */
    static float[] limb(float[] deg) {
        if (Float.isNaN(deg[0]) || Float.isNaN(deg[1]) || Float.isNaN(deg[2])) {
            // This returns the caller's own array, not a copy.
            return deg;
        }
        double rx = Math.toRadians(deg[0]);
        double ry = Math.toRadians(deg[1]);
        double rz = Math.toRadians(deg[2]);
        double cx = Math.cos(rx), sx = Math.sin(rx);
        double cy = Math.cos(ry), sy = Math.sin(ry);
        double cz = Math.cos(rz), sz = Math.sin(rz);
        double[][] mx = {{1, 0, 0}, {0, cx, -sx}, {0, sx, cx}};
        double[][] my = {{cy, 0, sy}, {0, 1, 0}, {-sy, 0, cy}};
        double[][] mz = {{cz, -sz, 0}, {sz, cz, 0}, {0, 0, 1}};
        // The matrix is composed as Ry * Rx * Rz. The angles are read back as the Z * Y * X form,
        // in which m[2][0] is -sin(y).
        double[][] m = mul(my, mul(mx, mz));
        double y = Math.asin(Math.max(-1, Math.min(1, -m[2][0])));
        double x, z;
        // Within about 0.8 degrees of y = +-90 the x and z turns become one, so z is pinned to 0.
        if (Math.abs(m[2][0]) < 0.9999) {
            x = Math.atan2(m[2][1], m[2][2]);
            z = Math.atan2(m[1][0], m[0][0]);
        } else {
            // gimbal lock: fold the z turn into x
            z = 0;
            x = Math.atan2(-m[1][2], m[1][1]);
        }
        return new float[]{(float) Math.toDegrees(x), (float) Math.toDegrees(y),
                (float) Math.toDegrees(z)};
    }

    private static double[][] mul(double[][] a, double[][] b) {
        double[][] o = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                o[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return o;
    }

    private static void set(class_630 p, float[] deg, float w) {
        if (!Float.isNaN(deg[0])) {
            // w = 0 keeps the model's current angle and w = 1 takes the pose's. An unset axis is
            // never written.
            p.field_3654 = mix(p.field_3654, (float) Math.toRadians(deg[0]), w);
        }
        if (!Float.isNaN(deg[1])) {
            p.field_3675 = mix(p.field_3675, (float) Math.toRadians(deg[1]), w);
        }
        if (!Float.isNaN(deg[2])) {
            p.field_3674 = mix(p.field_3674, (float) Math.toRadians(deg[2]), w);
        }
    }

    private static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
