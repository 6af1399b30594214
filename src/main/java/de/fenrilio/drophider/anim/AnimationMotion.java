/*
 * Computes first-person item and arm poses as pure functions of a progress value r, expected in
 * 0..1, built from small curve primitives: ramps (seg), eases, arches and damped springs. render
 * either sends a playable type to the shared settle exit or dispatches to one per-type sequence.
 * Each sequence blends those curves into positions, angles and a scale and emits them through the
 * Draw callback; every path except the default emits both an item and an arm pose. Item positions
 * are absolute and built around the rest point RX/RY/RZ, while arm values are offsets from zero.
 * No state is kept between calls, so frames can be rendered for any r in any order.
 */
package de.fenrilio.drophider.anim;

/**
 * Procedural first-person transforms. No keyframes, no bones, no models: every effect is
 * composed from the handful of curve primitives below and handed to a {@link Draw}.
 */
public final class AnimationMotion {

    /**
     * Receives one frame's pose; angles are in degrees, as pendulum shows by converting its swing
     * with Math.toRadians and also passing that same swing as rz.
     */
    public interface Draw {
        void item(float x, float y, float z, float rx, float ry, float rz, float scale);
        void arm(float x, float y, float z, float rx, float ry, float rz);

        void ghostItem(float x, float y, float z, float rx, float ry, float rz, float alpha);
        void ghostArm(float x, float y, float z, float rx, float ry, float rz);
    }

    private AnimationMotion() {}

    // The item's view-space rest point; every sequence starts from and returns to it.
    private static final float RX = 0.56F, RY = -0.52F, RZ = -0.72F;

    // ---- primitives -------------------------------------------------------

    static float sat(float t) { return Math.max(0, Math.min(1, t)); }

    /**
     * Unclamped, so a t outside 0..1 extrapolates; eOutBack's overshoot relies on this, e.g.
     * lerp(65, 0, 1.05) gives -3.25.
     */
    static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** Squared sine arch rising 0→1→0 across [t0,t1]. */
    static float arch(float t, float t0, float t1) {
        // Returns 0 outside the open interval, so arches placed on adjoining intervals never
        // overlap; at the midpoint sin(π/2)² = 1, and a quarter of the way in it gives 0.5.
        if (t <= t0 || t >= t1) {
            return 0;
        }
        float s = (float) Math.sin(Math.PI * (t - t0) / (t1 - t0));
        return s * s;
    }

    /** Damped oscillation: e^(-d t) sin(π f t). */
    static float spring(float t, float freq, float damp) {
        // spring(0) is 0, so every effect driven by a spring starts from its base pose; with damp
        // 7.5 the envelope at t=1 is about 0.00055, nearly but not exactly zero.
        return (float) (Math.exp(-damp * t) * Math.sin(freq * t * Math.PI));
    }

    static float eIn(float t) { return t * t; }
    static float eOut(float t) { return 1 - (1 - t) * (1 - t); }
    static float eOutC(float t) { float u = 1 - t; return 1 - u * u * u; }
    /**
     * Both halves meet at t=0.5 with value 0.5, so the curve is continuous; eIOC and eIOQ join the
     * same way.
     */
    static float eIO(float t) { return t < 0.5F ? 2 * t * t : 1 - (float) Math.pow(2 - 2 * t, 2) / 2; }
    static float eIOC(float t) { return t < 0.5F ? 4 * t * t * t : 1 - (float) Math.pow(2 - 2 * t, 3) / 2; }
    // Quartic ease in-out.
    static float eIOQ(float t) { return t < 0.5F ? 8 * t * t * t * t : 1 - (float) Math.pow(2 - 2 * t, 4) / 2; }
    /**
     * Reaches exactly 1 at t=1, and at t=0 gives 1 - s1 + s2, which is 0 for (2.2,1.2), (3,2) and
     * (2.6,1.6) but -0.1 for (2.4,1.3). The overshoot peaks at u = -2·s2/(3·s1); for (2.2,1.2)
     * that is about 1.053.
     */
    static float eOutBack(float t, float s1, float s2) {
        float u = t - 1;
        return 1 + s1 * u * u * u + s2 * u * u;
    }

    /** 0..1 ramp across [a,b]. */
    static float seg(float t, float a, float b) { return sat((t - a) / (b - a)); }

    // Downward tuck over the last 22% of the run.
    private static float exit(float r) { return eIn(sat((r - 0.78F) / 0.22F)) * 0.4F; }

    // ---- effect selector --------------------------------------------------

    public static void render(ItemAnimations.Type type, boolean withExit, float r, Draw d) {
        // The exit settle replaces the per-type sequence only when withExit and type.playable()
        // both hold; otherwise withExit has no effect.
        if (withExit && type.playable()) {
            settle(r, d);
            return;
        }
        switch (type) {
            case KATANA -> katana(r, d);
            case BOOMERANG -> boomerang(r, d);
            case COMET -> comet(r, d);
            case PENDULUM -> pendulum(r, d);
            case SHOWCASE -> showcase(r, d);
            case SALTO -> salto(r, d);
            case TORNADO -> tornado(r, d);
            case HAMMER -> hammer(r, d);
            case HOPS -> hops(r, d);
            case DRIFT -> drift(r, d);
            case SCREW -> screw(r, d);
            case MAGIC -> magic(r, d);
            case TOSS -> toss(r, d);
            case BLADEDANCE -> bladeDance(r, d);
            case BACKDRAW -> backDraw(r, d);
            case CHARGE -> charge(r, d);
            // Any other type draws the item still at rest and makes no arm call.
            default -> d.item(RX, RY, RZ, 0, 0, 0, 1);
        }
    }

    /** Exit motion: damped wobble back to rest, with the arm tucking away near the end. */
    private static void settle(float r, Draw d) {
        // The four springs use different frequencies and damping so the axes wobble out of step;
        // all start at 0, so the exit begins exactly at rest.
        float x = spring(r, 1.0F, 7.5F);
        float y = spring(r, 1.5F, 8.0F);
        float z = spring(r, 1.9F, 8.0F);
        float w = spring(r, 2.3F, 9.0F);
        // exit adds a downward tuck from r=0.78 on, e.g. 0.1 at r=0.89 and 0.4 at r=1.
        d.arm(0, -0.05F * x - exit(r), 0, -5 * x, 0, 0);
        d.item(RX, RY + y * 0.014F,
                RZ, z * 2.4F, 0, -w * 1.6F, 1);
    }

    // ---- sequences --------------------------------------------------------

    private static void katana(float r, Draw d) {
        // The outer lerp blends the draw pose toward rest by slash. Because eOutBack(0,2.2,1.2) is
        // 0, slash stays at 0 until r passes 0.42, then overshoots rest by about 5% and lands
        // there at r=0.66; at r=0 the item sits at RX-0.55 with rz=65.
        float draw = eIOC(seg(r, 0.00F, 0.42F));     // draw up and back
        float slash = eOutBack(seg(r, 0.42F, 0.66F), 2.2F, 1.2F); // snap back to rest with overshoot
        float x = lerp(lerp(RX - 0.55F, RX + 0.14F, draw), RX, slash);
        float y = lerp(lerp(RY - 0.50F, RY + 0.28F, draw), RY, slash);
        float z = lerp(lerp(RZ + 0.08F, RZ - 0.12F, draw), RZ, slash);
        float rz = lerp(lerp(65, -75, draw), 0, slash);
        float lean = lerp(lerp(-35, 10, draw), 0, slash);
        // short vibration after the slash
        rz += (float) Math.sin(60.0F * r) * 1.5F * arch(r, 0.62F, 0.90F);
        d.item(x, y, z, lean, 0, rz, 1);
        float rise = arch(r, 0.00F, 0.66F);
        float pump = arch(r, 0.60F, 0.80F);
        // The arm copies a damped share of the item's offset from rest, plus a raise during the
        // draw and a short downward pump after the slash.
        d.arm((x - RX) * 0.45F,
                (y - RY) * 0.40F - 0.05F * pump,
                (z - RZ) * 0.30F,
                -18 * rise + 10 * arch(r, 0.42F, 0.66F), -6 * rise, 0);
    }

    private static void boomerang(float r, Draw d) {
        // thrown out, looping flight, caught again
        float u = seg(r, 0.08F, 0.86F);
        // sin(πu) goes out and back, so the item is 1.5 deeper at u=0.5 (r=0.47) and home at u=1;
        // the sin(2πu) term traces a sideways loop that also closes at u=1.
        float loop = (float) Math.sin(Math.PI * u);
        float x = RX - 0.38F * (float) Math.sin(2 * Math.PI * u) - 0.15F * loop;
        float y = RY + 0.16F * loop;
        float z = RZ - 1.5F * loop;
        float roll = 80 * arch(r, 0.04F, 0.92F);
        // 1800 is five full turns, ending on a multiple of 360 so the caught item matches its rest
        // orientation.
        float spin = 1800 * eIO(u);
        d.item(x, y, z, roll, 0, spin, 1);
        float flick = arch(r, 0.00F, 0.16F);         // throw
        float catch_ = arch(r, 0.82F, 1.00F);        // catch
        d.arm(0.04F * flick, 0.05F * flick - 0.07F * catch_,
                -0.18F * flick + 0.06F * catch_, -22 * flick + 9 * catch_, 0, 0);
    }

    private static void comet(float r, Draw d) {
        // falls in from above while spinning, then bounces and squashes on landing
        float f = seg(r, 0.0F, 0.5F);
        // eIn makes the fall accelerate, and the item reaches rest at r=0.5; the spin eases out to
        // -1080 (three turns) by then and is held after.
        float fall = eIn(f);
        float after = seg(r, 0.5F, 1.0F);
        // abs keeps the bounce upward only, and it is added only after r=0.5.
        float bounce = Math.abs(spring(after, 2.2F, 5.0F)) * 0.12F;
        float x = lerp(0.31F, RX, fall);
        float y = lerp(0.93000007F, RY, fall) + (r > 0.5F ? bounce : 0);
        float z = lerp(-1.07F, RZ, fall);
        float spin = r < 0.5F ? -1080 * eOut(f) : -1080;
        float squash = r > 0.5F ? 1 + 0.18F * Math.abs(spring(after, 2.2F, 6.0F)) : 1;
        d.item(x, y, z, spin, 25 * (1 - fall), 0, squash);
        float hit = r > 0.5F ? spring(after, 1.4F, 6.0F) : 0;
        // The arm starts 0.3 low and rises over the first 20%, then recoils with the landing
        // spring.
        d.arm(0, -0.12F * hit - (1 - eOut(seg(r, 0.0F, 0.20F))) * 0.3F, 0, -10 * hit, 0, 0);
    }

    private static void pendulum(float r, Draw d) {
        // rises in, then swings around the rest point with decaying amplitude
        float wind = eOutC(seg(r, 0.00F, 0.12F));
        float t = seg(r, 0.05F, 1.0F);
        // At t=0 (r up to 0.05) the swing is a full 75; the exp(-4.2t) envelope leaves about 1.1
        // at r=1.
        float swing = 75 * (float) Math.exp(-4.2F * t) * (float) Math.cos(20.1061932825803 * t);
        float theta = (float) Math.toRadians(swing);
        float x = RX + 0.14F * (float) Math.sin(theta);
        // The first term lifts the item as the pendulum swings out; the second holds it 0.5 low
        // until wind ramps in.
        float y = RY - 0.06F * (1 - (float) Math.cos(theta)) - (1 - wind) * 0.50F;
        d.item(x, y, RZ, 0, 0, swing, 1);
        d.arm(0.03F * (float) Math.sin(theta), -(1 - wind) * 0.50F, 0, 0, 0, swing * 0.08F);
    }

    private static void showcase(float r, Draw d) {
        float present = eIOC(seg(r, 0.00F, 0.22F));
        float present2 = eIOC(seg(r, 0.80F, 1.00F));
        // up is 0 at r=0, 1 from 0.22 to 0.80, and back to 0 at r=1.
        float up = present * (1 - present2);         // up and back at rest
        float spin = 360 * eIO(seg(r, 0.22F, 0.80F));
        // While fully presented the item turns once about y, floats 0.02 up and down, and grows to
        // scale 1.25.
        d.item(lerp(RX, 0.02F, up), lerp(RY, -0.28F, up) + (float) Math.sin(8.0F * r) * 0.02F * up, lerp(RZ, -0.95F, up), 8 * up, spin, 0, lerp(1, 1.25F, up));
        d.arm(-0.12F * up, -0.65F * up, 0, 10 * up, 0, 0);
    }

    private static void salto(float r, Draw d) {
        float leap = arch(r, 0.00F, 0.85F);
        // -360 is one full turn, so the item lands at rest orientation.
        float flip = -360 * eIO(seg(r, 0.05F, 0.80F));
        float z = eOutC(seg(r, 0.00F, 0.20F));        // rise in from below
        // z here is an entry ramp, not a depth: it brings the item up from 0.4 below rest over the
        // first 20%.
        d.item(RX, RY + 0.35F * leap - (1 - z) * 0.40F, RZ - 0.10F * leap, flip, 0, 0, 1);
        d.arm(0, 0.06F * arch(r, 0.00F, 0.20F) - 0.05F * arch(r, 0.80F, 1.00F), 0, -15 * arch(r, 0.00F, 0.20F), 0, 0);
    }

    private static void tornado(float r, Draw d) {
        float merge = seg(r, 0.00F, 0.85F);
        // orbit: wide at the start, tight at the end
        float orbit = 0.22F * (1 - eOut(merge));
        double a = 4 * Math.PI * merge;   // 2 orbits
        float x = RX + orbit * (float) Math.cos(a);
        float z = RZ + orbit * (float) Math.sin(a);
        float y = lerp(RY - 0.45F, RY, eOutC(merge)); // rise while it tightens
        // The item turns three times about y and grows from scale 0.6 to 1.
        d.item(x, y, z, 0, 3 * 360 * eOut(merge), 10 * (1 - merge), lerp(0.6F, 1F, eOut(merge)));
        d.arm(0, -0.25F * (1 - eOut(seg(r, 0.0F, 0.30F))), 0, 0, 0, 0);
    }

    private static void hammer(float r, Draw d) {
        float windup = eIOC(seg(r, 0.0F, 0.45F));     // raise
        float slam = eIn(seg(r, 0.45F, 0.60F));       // strike
        float aftershock = r > 0.60F ? spring(seg(r, 0.60F, 1.0F), 3.0F, 5.0F) : 0;
        // The nested lerp goes 0 to -70 during the windup, then to 25 on the slam. After r=0.60
        // that value fades by 1-eOut while 6·aftershock adds a wobble that starts at 0.
        float pitch = lerp(lerp(0, -70F, windup), 25F, slam) * (r > 0.60F ? 1 - eOut(seg(r, 0.60F, 1.0F)) : 1) + 6 * aftershock;
        d.item(RX, RY + 0.30F * windup * (1 - slam) - 0.08F * slam * (1 - seg(r, 0.60F, 1.0F)), RZ + 0.10F * windup * (1 - slam), pitch, 0, 0, 1);
        d.arm(0, 0.20F * windup * (1 - slam) - 0.06F * aftershock, 0,
                -30 * windup * (1 - slam) + 8 * slam, 0, 0);
    }

    private static void hops(float r, Draw d) {
        // Three hops of decreasing height (0.32, 0.14, 0.05) on adjoining intervals; squash dips
        // the scale by up to 12% around the landings near r=0.46 and r=0.75.
        float h = 0.32F * arch(r, 0.00F, 0.45F) + 0.14F * arch(r, 0.45F, 0.75F) + 0.05F * arch(r, 0.75F, 0.90F);
        float squash = 1 - 0.12F * (arch(r, 0.42F, 0.50F) + arch(r, 0.72F, 0.78F));
        float enter = eOutC(seg(r, 0.0F, 0.15F));
        d.item(lerp(RX + 0.30F, RX, enter), RY + h, RZ, 0, 0, -20 * arch(r, 0.0F, 0.45F), squash);
        d.arm(0, -0.03F * (arch(r, 0.42F, 0.50F) + arch(r, 0.72F, 0.78F)), 0, 0, 0, 0);
    }

    private static void drift(float r, Draw d) {
        float slide = eOutC(seg(r, 0.0F, 0.70F));
        // The sideslip angle is zero at both ends, since the sine and 1-slide both vanish, and
        // peaks partway through the slide.
        float broadside = 35 * (1 - slide) * (float) Math.sin(Math.PI * seg(r, 0.0F, 0.70F));
        // The correcting wobble starts at r=0.60, while slide is still finishing, and begins from
        // 0.
        float correct = spring(seg(r, 0.60F, 1.0F), 2.0F, 7.0F) * 4;
        d.item(lerp(1.46F, RX, slide), RY - 0.05F * (1 - slide), lerp(RZ + 0.20F, RZ, slide), 0, lerp(-90, 0, slide), broadside + correct, 1);
        d.arm(0.30F * (1 - slide), 0, 0, 0, 0, -10 * (1 - slide));
    }

    private static void screw(float r, Draw d) {
        float ratchet = arch(r, 0.0F, 0.90F);
        // Two full turns over the first 90%, finishing at rest orientation.
        float turn = 720 * eIO(seg(r, 0.0F, 0.90F));
        d.item(RX, RY + 0.22F * ratchet - 0.40F * (1 - eOutC(seg(r, 0.0F, 0.15F))), RZ, 0, 0, turn, 1);
        d.arm(0, -0.05F * ratchet, 0, -6 * ratchet, 0, 0);
    }

    /** Wind-up, a flipping throw along a parabola, then a catch with a final twirl. */
    private static void toss(float r, Draw d) {
        float wind = eIOC(seg(r, 0.0F, 0.14F)) * (1 - eOut(seg(r, 0.14F, 0.22F)));
        float out = seg(r, 0.18F, 0.72F);
        // 4u(1-u) is 0 at both ends and 1 at u=0.5 (r=0.45), so the throw peaks 0.95 above rest.
        float parabola = 4 * out * (1 - out);
        float settle = spring(seg(r, 0.72F, 1.0F), 1.6F, 6.0F);
        float land = eOutBack(seg(r, 0.80F, 1.0F), 2.2F, 1.2F);
        float y = RY - 0.12F * wind + 0.95F * (r > 0.18F && r < 0.72F ? parabola : 0)
                - 0.07F * settle;
        float x = RX - 0.12F * (float) Math.sin(Math.PI * out) * (r < 0.72F ? 1 : 0);
        float z = RZ - 0.25F * parabola;
        // The pitch tilts back during the wind-up, then runs from 20 to -720 (two flips) during
        // flight, then is 0 once caught, matching -720 in orientation.
        float pitch = r < 0.18F ? 20 * wind : r < 0.72F ? 20 * (1 - out) - 720 * eIO(out) : 0;
        // land overshoots slightly and ends at 360, one twirl back to rest orientation.
        d.item(x, y, z, pitch, 0, 360 * land, 1);
        float lift = arch(r, 0.50F, 0.80F);
        d.arm(-0.05F * lift, -0.10F * wind + 0.32F * lift - 0.06F * settle, -0.08F * lift,
                18 * wind - 40 * lift - 8 * settle, 0, 0);
    }

    /** Two spins, a hop with a forward flip, then a slash that snaps back to rest. */
    private static void bladeDance(float r, Draw d) {
        float spin = eIO(seg(r, 0.0F, 0.5F));
        float hop = arch(r, 0.5F, 0.68F);
        float slash = eOutBack(seg(r, 0.68F, 0.86F), 2.4F, 1.3F);
        float settle = seg(r, 0.86F, 1.0F);
        // eIO over 0..0.5 drives two full turns about y.
        float ry = -720 * spin;
        // Before r=0.68 the item dips slightly, then flips once during the hop; from 0.68 it
        // follows the slash, which starts at eOutBack(0,2.4,1.3) = -0.1, i.e. rx = -66, and ends
        // at 0.
        float rx = r < 0.68F ? -10 * arch(r, 0.0F, 0.5F) + 360 * eIO(seg(r, 0.5F, 0.68F))
                : lerp(-60, 0, slash);
        float y = RY + 0.05F * arch(r, 0.0F, 0.5F) + 0.3F * hop
                + 0.1F * (1 - slash) * (r >= 0.68F ? 1 : 0) * (1 - settle);
        float x = RX - 0.06F * arch(r, 0.0F, 0.5F) + 0.08F * arch(r, 0.68F, 0.86F);
        float buzz = (float) Math.sin(70.0F * r) * 1.2F * arch(r, 0.84F, 0.98F);
        d.item(x, y, RZ - 0.05F * arch(r, 0.0F, 0.5F), rx, ry, buzz, 1);
        // sin(4π·spin) completes two cycles as spin goes 0..1, one per turn.
        float wrist = (float) Math.sin(4 * Math.PI * spin) * arch(r, 0.0F, 0.5F);
        d.arm(0.02F * wrist, 0.18F * hop + 0.05F * arch(r, 0.68F, 0.86F), 0,
                -14 * hop + 12 * arch(r, 0.68F, 0.86F), 8 * wrist, 6 * wrist);
    }

    private static void backDraw(float r, Draw d) {
        float flight = eIOC(seg(r, 0.00F, 0.55F));
        float reach = spring(seg(r, 0.55F, 1.00F), 2.4F, 6.5F);

        // pulled from over the shoulder along an arc back to rest
        double a = 2.827433388230814 * (1 - flight);
        float lift = (float) Math.sin(a);
        float peak = 0.25F * lift;
        float x = RX + peak * (1 - flight);
        float y = RY + 0.75F * lift + 0.04F * reach;
        float z = RZ + 0.90F * (float) (1 - Math.cos(a)) * 0.5F * (1 - flight)
                - 0.05F * reach;
        // Pitch unwinds from 150 to 0, plus a small spring that starts at 0 once flight ends.
        float pitch = lerp(150, 0F, flight) + 10 * reach;
        d.item(x, y, z, pitch,-25 * (1 - flight),15 * (1 - flight), 1);
        // arm starts raised and comes down with the item
        float up = 1 - flight;
        d.arm(0.10F * up, 0.45F * up + 0.03F * reach, 0.15F * up,
                -70 * up + 6 * reach, -15 * up, 0);
    }

    /** Raise to centre, spin up with growing shake, pulse, then recoil back to rest. */
    private static void charge(float r, Draw d) {
        float crouch = eIOC(seg(r, 0.0F, 0.18F));
        float lunge = eIn(seg(r, 0.78F, 0.88F));
        float w = crouch * (1 - lunge);
        // accelerating spin: four turns in total
        float wb = seg(r, 0.18F, 0.78F);
        // The quadratic makes the spin accelerate; only 360 of the 1440 (four turns) is reached by
        // wb=0.5.
        float theta = 1440 * wb * wb;
        float shake = wb * wb * arch(r, 0.40F, 0.80F);
        float jx = (float) Math.sin(90.0F * r) * 0.012F * shake;
        float jy = (float) Math.cos(77.0F * r) * 0.012F * shake;
        // eOutBack(…,3,2) starts at 0 and peaks near 1.13 at about r=0.76, so zoom briefly reaches
        // about 1.28 and then fades back to 1 between r=0.80 and 0.90.
        float zoom = 1 + 0.25F * eOutBack(seg(r, 0.70F, 0.80F), 3.0F, 2.0F) * (1 - seg(r, 0.80F, 0.90F));
        float hit = spring(seg(r, 0.86F, 1.0F), 2.2F, 6.0F);
        d.item(lerp(RX, 0.05F, w) + jx, lerp(RY, -0.3F, w) + jy - 0.05F * hit,
                lerp(RZ, -0.9F, w) + 0.06F * hit,
                10 * w - 12 * hit,
                theta, 6 * shake, lerp(1, 1.15F, w) * zoom);
        d.arm(-0.10F * w, -0.55F * w - 0.06F * hit, 0, 12 * w - 8 * hit, 0, 0);
    }

    private static void magic(float r, Draw d) {
        // grow rises from 0, overshoots about 9% and settles at 1 by r=0.5; max(0.05, grow) keeps
        // the scale from being zero at r=0.
        float grow = eOutBack(seg(r, 0.0F, 0.5F), 2.6F, 1.6F);   // grow past size, settle
        // The wobble fades out by r=0.6; hover fades out over the last 20%.
        float wobble = (float) Math.sin(30.0F * r) * 8 * (1 - seg(r, 0.0F, 0.6F));
        float hover = (float) Math.sin(2 * Math.PI * seg(r, 0.4F, 1.0F)) * 0.04F * (1 - seg(r, 0.8F, 1.0F));
        d.item(RX, RY + 0.08F * (1 - seg(r, 0.5F, 1.0F)) + hover, RZ, wobble, 180 * (1 - eOut(seg(r, 0.0F, 0.5F))), wobble * 0.5F, Math.max(0.05F, grow));
        d.arm(0, -0.10F * (1 - eOut(seg(r, 0.0F, 0.3F))), 0, 0, 0, 0);
    }
}
