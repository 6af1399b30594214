/*
 * Builds, when the class loads, a fixed catalog of animated poses. Each pose is registered under
 * an id, with a display name, a category label, a length in seconds and a motion that writes a
 * pose into a Rig for a time t. Most entries are keyframe loops: k() captures one Rig per key
 * time, and keys() turns the list into a motion that finds the current segment within the period,
 * hands four neighbouring keys to Rig.spline and can layer an additive periodic motion on top. The
 * other entries compute the pose directly from t with sines, beat counters or linear ramps. All
 * entries sit in one insertion-ordered map that the lookup methods read. The favourite methods
 * keep the quick-wheel selection as a comma-separated id list in DropHiderConfig.emoteWheel and
 * save the config after each change.
 */
package de.fenrilio.drophider.emote;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Umfangreicher Posen-Katalog. Musik-Emotes (dance/guitar/djset/chicken) laufen
 * zu einem festen Takt.
 */
public final class Emotes {

    /**
     * Float-returning wrappers, so the pose expressions can pass double arguments and get float
     * results without casts; the angles given to sin and cos are in radians, as with Math.
     */
    static float sin(double x) { return (float) Math.sin(x); }
    static float cos(double x) { return (float) Math.cos(x); }
    static float abs(float x) { return Math.abs(x); }
    /** Sanftes Einblenden in den ersten d Sekunden. */
    static float easeIn(float t, float d) { return Math.min(1f, t / d); }
    /** Ein Bounce pro Beat bei der angegebenen BPM. */
    static float bounce(float t, float bpm) { return abs(sin(t * Math.PI * bpm / 60.0)); }

    /**
     * Each label is stored as given in every Emote and matched with equals in inCategory; every
     * add call below passes these constants, so changing a value here moves all of its entries
     * along with it.
     */
    public static final String GREET = "Grüße & Gesten";
    public static final String FEEL = "Gefühle";
    public static final String DANCE = "Tanz & Spaß";
    public static final String SPORT = "Sport";
    public static final String DAILY = "Alltag";
    public static final String HERO = "Superhelden";
    /**
     * Lists every label above once, in the same order as the sections of the static block.
     */
    public static final String[] CATEGORIES = {GREET, FEEL, DANCE, SPORT, DAILY, HERO};

    /**
     * Registry keyed by id, filled only by add during class initialization; LinkedHashMap keeps
     * insertion order, so all() and inCategory() return emotes in the order the static block adds
     * them.
     */
    private static final Map<String, Emote> ALL = new LinkedHashMap<>();

    /**
     * sec is stored as given: keyframe entries pass their loop period, and directly computed
     * entries pass either 0 or a length.
     */
    private static void add(String cat, String id, String name, float sec, Emote.Motion m) {
        // A repeated id replaces the earlier Emote, but since LinkedHashMap keeps the position of
        // an existing key, the replacement stays in the original slot.
        ALL.put(id, new Emote(id, name, cat, sec, m));
    }

    /** Keyframe: Zeitpunkt und fertige Pose. */
    record Key(float t, Rig rig) { }

    /**
     * Each keyframe gets its own new Rig, so the consumer's setter chain configures only that key
     * and no two keys share pose state; parts the consumer leaves alone keep whatever a new Rig
     * starts with.
     */
    static Key k(float t, Consumer<Rig> c) {
        Rig r = new Rig();
        c.accept(r);
        return new Key(t, r);
    }

    /** Konvertiert Keyframes in eine synchronisierte Pose. */
    static Emote.Motion keys(float period, Key... ks) {
        // A keyframe loop with no additive layer; the null makes the other overload skip its extra
        // step.
        return keys(period, null, ks);
    }

    /** Keyframes plus ein periodischer Zusatz (z.B. Atmung) darueber gelegt. */
    static Emote.Motion keys(float period, Emote.Motion extra, Key... ks) {
        // Expects at least one key, key times in ascending order within [0, period), and a
        // positive period; the search below depends on the order, and a zero period would turn the
        // modulo into NaN.
        final int n = ks.length;
        return (t, r) -> {
            // The double modulo folds any t, negative values included, into [0, period): with
            // period 2.4, t = 5.0 gives u = 0.2 and t = -0.5 gives u = 1.9.
            float u = ((t % period) + period) % period;
            // A single key is a static pose and is copied as is; the extra layer is still applied
            // below.
            if (n == 1) {
                ks[0].rig().copyTo(r);
            } else {
                // Linear scan for the last key whose time is at or before u; starting at n - 1
                // leaves the last key selected when no key qualifies.
                int i = n - 1;
                for (int a = 0; a < n; a++) if (ks[a].t() <= u) i = a;
                float phase = u;
                // When u lies before the first key, the segment runs from the last key into the
                // next cycle's first key, so phase moves up by one period onto the same timeline
                // as keyTime's wrapped times. For the lists in this class, which all start at 0.0,
                // this branch is not reached.
                if (u < ks[0].t()) {
                    i = n - 1;
                    phase = u + period;
                }
                // Times of the four keys around the segment, unwrapped so they keep rising across
                // the loop seam. In wave (period 2.4, last key 1.90), u = 2.1 selects i = 6 and
                // gives t0 = 1.5, t1 = 1.9, t2 = 0.0 + 2.4 = 2.4 and t3 = 0.3 + 2.4 = 2.7.
                float t1 = keyTime(ks, i, period);
                float t2 = keyTime(ks, i + 1, period);
                float t0 = keyTime(ks, i - 1, period);
                float t3 = keyTime(ks, i + 2, period);
                // Fraction through the current segment, clamped to [0, 1]; in the wave example f =
                // (2.1 - 1.9) / (2.4 - 1.9) = 0.4. Two keys with the same time make a zero-length
                // segment, and f is then 0 rather than the result of a division by zero.
                float f = t2 > t1 ? Math.max(0f, Math.min(1f, (phase - t1) / (t2 - t1))) : 0f;
                // Four consecutive key rigs, wrapped around the list by keyRig, go to Rig.spline
                // together with the three interval lengths and f. The result is copied into the
                // caller's rig. With only two keys, i - 1 and i + 1 name the same key.
                Rig.spline(keyRig(ks, i - 1), keyRig(ks, i), keyRig(ks, i + 1), keyRig(ks, i + 2),
                    t1 - t0, t2 - t1, t3 - t2, f).copyTo(r);
            }
            // The extra layer runs after the keyframe pose and receives the unwrapped t, so it is
            // applied on top of the interpolated pose and its timing does not restart with each
            // loop.
            if (extra != null) extra.pose(t, r);
        };
    }

    /**
     * The index is wrapped with a double modulo so negative values count back from the end: with n
     * = 4, i = -1 maps to 3 and i = 5 maps to 1.
     */
    private static Rig keyRig(Key[] ks, int i) {
        int n = ks.length;
        return ks[((i % n) + n) % n].rig();
    }

    /**
     * Gives the time of an index outside [0, n), shifted by whole periods. floorDiv counts how
     * many list lengths the index lies away: with n = 4 and period 2.0, i = -1 gives wraps = -1
     * and ks[3].t() - 2.0, and i = 5 gives wraps = 1 and ks[1].t() + 2.0. This keeps neighbouring
     * times rising across the seam, so the interval lengths stay positive.
     */
    private static float keyTime(Key[] ks, int i, float period) {
        int n = ks.length;
        int wraps = Math.floorDiv(i, n);
        return ks[i - wraps * n].t() + wraps * period;
    }

    // Leichte Atmung als Zusatzbewegung.
    static final Emote.Motion BREATHE = (t, r) -> {
        // Breathing shared by several keyframe emotes. All four parts follow sin(2.2t), about 2.86
        // s per cycle, with the head tilting against the body and the arms moving as mirror
        // images. It calls only add methods, so it has to run on top of a pose that is already
        // set, as the extra layer of keys does.
        r.addBody(1.2f * sin(t * 2.2), 0, 0)
         .addHead(-1.5f * sin(t * 2.2), 0, 0)
         .addRightArm(0, 0, 1.5f * sin(t * 2.2))
         .addLeftArm(0, 0, -1.5f * sin(t * 2.2));
    };

    static {
        /* ===== Grüße & Gesten ===== */
        add(GREET, "wave", "Winken", 2.4f, keys(2.4f,
            (t, r) -> r.addHead(0, 0, 4f * sin(t * 5.0f)),
            k(0.00f, R -> R.rightArm(-150, -10, 10).leftArm(0, 0, -6).head(-4, -8, 0).body(0, -6, 0)),
            k(0.30f, R -> R.rightArm(-160, -5, 38).leftArm(0, 0, -6).head(-6, -8, 4).body(0, -6, 2)),
            k(0.60f, R -> R.rightArm(-160, -5, 2).leftArm(0, 0, -6).head(-6, -8, -2).body(0, -6, -1)),
            k(0.90f, R -> R.rightArm(-160, -5, 38).leftArm(0, 0, -6).head(-6, -8, 4).body(0, -6, 2)),
            k(1.20f, R -> R.rightArm(-160, -5, 2).leftArm(0, 0, -6).head(-6, -8, -2).body(0, -6, -1)),
            k(1.50f, R -> R.rightArm(-160, -5, 38).leftArm(0, 0, -6).head(-6, -8, 4).body(0, -6, 2)),
            k(1.90f, R -> R.rightArm(-150, -10, 10).leftArm(0, 0, -6).head(-4, -8, 0).body(0, -6, 0))));

        // The keys at 0.25 and 2.00 are identical, so the salute is held for 1.75 s; the arm comes
        // down by 2.30, and the last 0.3 s blend back into the first key at 2.6.
        add(GREET, "salute", "Salutieren", 2.6f, keys(2.6f,
            k(0.0f, R -> R.rightArm(-10, 0, 5).leftArm(0, 0, -3).head(0, 0, 0).rightLeg(0, 0, 0).leftLeg(0, 0, 0)),
            k(0.25f, R -> R.rightArm(-135, -55, 0).touch().leftArm(4, 0, -3).head(-6, 0, 0).body(-4, 0, 0).rightLeg(0, 0, 0).leftLeg(0, 0, 0)),
            k(2.00f, R -> R.rightArm(-135, -55, 0).touch().leftArm(4, 0, -3).head(-6, 0, 0).body(-4, 0, 0).rightLeg(0, 0, 0).leftLeg(0, 0, 0)),
            k(2.30f, R -> R.rightArm(-20, 0, 8).leftArm(0, 0, -3).head(0, 0, 0).rightLeg(0, 0, 0).leftLeg(0, 0, 0))));

        // The 1.0 and 2.0 keys are identical, holding the bow for one second; it rises by 2.6 and
        // blends into the start pose over the remaining 0.4 s.
        add(GREET, "bow", "Verbeugen", 3.0f, keys(3.0f,
            k(0.0f, R -> R.body(0, 0, 0).head(0, 0, 0).rightArm(0, 0, 4).leftArm(0, 0, -4)),
            k(0.4f, R -> R.body(0, 0, 0).head(-5, 0, 0).rightArm(-60, -40, 0).leftArm(10, 0, -25)),
            k(1.0f, R -> R.body(45, 0, 0).head(35, 0, 0).rightArm(-35, -50, 0).leftArm(-30, 0, -15).drop(1.8f)),
            k(2.0f, R -> R.body(45, 0, 0).head(35, 0, 0).rightArm(-35, -50, 0).leftArm(-30, 0, -15).drop(1.8f)),
            k(2.6f, R -> R.body(0, 0, 0).head(-4, 0, 0).rightArm(0, 0, 4).leftArm(0, 0, -4))));

        // The pointing pose is held from 0.25 to 2.00, while the extra layer adds a small tremor
        // of amplitude 1.5 at sin(9t) to the right arm.
        add(GREET, "point", "Zeigen", 2.4f, keys(2.4f,
            (t, r) -> r.addRightArm(1.5f * sin(t * 9.0f), 0, 0),
            k(0.0f, R -> R.rightArm(-20, 0, 6).head(0, 0, 0).body(0, 0, 0)),
            k(0.25f, R -> R.rightArm(-95, -8, 0).leftArm(-10, 0, -10).head(-3, -6, 0).body(0, -10, 0).leftLeg(-8, 0, 0)),
            k(2.00f, R -> R.rightArm(-95, -8, 0).leftArm(-10, 0, -10).head(-3, -6, 0).body(0, -10, 0).leftLeg(-8, 0, 0))));

        // Two nods, with the head swinging between -6 and 22 a quarter second apart, then a rest
        // key at 1.30 and a 0.3 s blend into the next loop.
        add(GREET, "yes", "Nicken", 1.6f, keys(1.6f,
            k(0.00f, R -> R.head(-5, 0, 0).body(0, 0, 0)),
            k(0.25f, R -> R.head(22, 0, 0).body(4, 0, 0)),
            k(0.50f, R -> R.head(-6, 0, 0).body(0, 0, 0)),
            k(0.75f, R -> R.head(22, 0, 0).body(4, 0, 0)),
            k(1.00f, R -> R.head(-6, 0, 0).body(0, 0, 0)),
            k(1.30f, R -> R.head(0, 0, 0).body(0, 0, 0))));

        // Head yaw runs 35, -35, 30, -30 on roughly quarter-second keys, so the shake narrows a
        // little before the head settles at 1.30.
        add(GREET, "no", "Kopfschütteln", 1.8f, keys(1.8f,
            (t, r) -> r.addBody(0, 0, 0),
            k(0.00f, R -> R.head(5, 0, 0).rightArm(-20, 0, 20).leftArm(-20, 0, -20)),
            k(0.20f, R -> R.head(5, 35, 0).rightArm(-25, 0, 35).leftArm(-25, 0, -35)),
            k(0.45f, R -> R.head(5, -35, 0).rightArm(-25, 0, 35).leftArm(-25, 0, -35)),
            k(0.70f, R -> R.head(5, 30, 0).rightArm(-25, 0, 35).leftArm(-25, 0, -35)),
            k(0.95f, R -> R.head(5, -30, 0).rightArm(-25, 0, 35).leftArm(-25, 0, -35)),
            k(1.30f, R -> R.head(8, 0, 0).rightArm(-20, 0, 20).leftArm(-20, 0, -20))));

        // The 0.35 and 1.40 keys are identical, so the raised-shoulder pose stands still for about
        // a second before dropping by 1.80.
        add(GREET, "shrug", "Schulterzucken", 2.2f, keys(2.2f,
            k(0.00f, R -> R.rightArm(-10, 0, 5).leftArm(-10, 0, -5).head(0, 0, 0).body(0, 0, 0)),
            k(0.35f, R -> R.rightArm(-40, 15, 32).leftArm(-40, -15, -32).head(-12, 0, 14).body(-4, 0, 0).drop(-0.8f)),
            k(1.40f, R -> R.rightArm(-40, 15, 32).leftArm(-40, -15, -32).head(-12, 0, 14).body(-4, 0, 0).drop(-0.8f)),
            k(1.80f, R -> R.rightArm(-10, 0, 5).leftArm(-10, 0, -5).head(0, 0, 0).body(0, 0, 0))));

        // The extra layer sways head yaw with amplitude 3 at sin(4t), while the arm pose stays the
        // same from 0.35 to 2.40 and the head sinks from 25 to 30.
        add(GREET, "facepalm", "Facepalm", 3.0f, keys(3.0f,
            (t, r) -> r.addHead(0, 3.0f * sin(t * 4.0f), 0),
            k(0.0f, R -> R.rightArm(-10, 0, 5).head(0, 0, 0).body(0, 0, 0).touch()),
            k(0.35f, R -> R.rightArm(-140, -45, 0).head(25, 0, 0).body(10, 0, 0).leftArm(10, 0, -10).touch()),
            k(2.40f, R -> R.rightArm(-140, -45, 0).head(30, 0, 0).body(12, 0, 0).leftArm(10, 0, -10).touch()),
            k(2.80f, R -> R.rightArm(-10, 0, 5).head(5, 0, 0).body(0, 0, 0).touch())));

        // Computed directly rather than from keys: c = |sin(3πt)| peaks three times per second. At
        // c = 1 the arm yaws are 10 and -10 and drop is 0; at c = 0 they are -25 and 25 and drop
        // is 0.3.
        add(GREET, "clap", "Klatschen", 2.0f, (t, r) -> {
            float c = abs(sin(t * Math.PI * 3.0));
            r.rightArm(-80, -25f + 35f * c, 0).leftArm(-80, 25f - 35f * c, 0)
                .head(-6 + 3f * c, 0, 0).body(2f * c, 0, 0).drop(0.3f * (1f - c));
        });

        // BREATHE is added on top; after the last key at 1.80, the pose takes 0.4 s to blend back
        // into the neutral first key.
        add(GREET, "thumbsup", "Daumen hoch", 2.2f, keys(2.2f,
            BREATHE,
            k(0.00f, R -> R.rightArm(-10, 0, 5).head(0, 0, 0).body(0, 0, 0)),
            k(0.30f, R -> R.rightArm(-85, -25, 0).head(-6, -10, 0).body(0, -12, 0).leftArm(0, 0, -8).drop(-0.5f)),
            k(1.80f, R -> R.rightArm(-85, -25, 0).head(-6, -10, 0).body(0, -12, 0).leftArm(0, 0, -8))));

        // The right arm swings between -80 and -110 every quarter second, twice, then eases to a
        // rest key at 1.50.
        add(GREET, "come", "Herwinken", 2.0f, keys(2.0f,
            k(0.00f, R -> R.rightArm(-80, -20, 0).head(0, -8, 0).body(0, -6, 0)),
            k(0.25f, R -> R.rightArm(-110, -20, 0).head(-4, -8, 0).body(-3, -6, 0)),
            k(0.50f, R -> R.rightArm(-80, -20, 0).head(0, -8, 0).body(0, -6, 0)),
            k(0.75f, R -> R.rightArm(-110, -20, 0).head(-4, -8, 0).body(-3, -6, 0)),
            k(1.00f, R -> R.rightArm(-80, -20, 0).head(0, -8, 0).body(0, -6, 0)),
            k(1.50f, R -> R.rightArm(-75, -20, 0).head(4, -8, 0).body(0, -6, 0))));

        // The raised-arms pose is reached in 0.2 s and held until 2.00, with the arms moving only
        // from -100 to -98 over the hold; BREATHE is added on top.
        add(GREET, "stop", "Halt!", 2.4f, keys(2.4f,
            BREATHE,
            k(0.00f, R -> R.rightArm(-10, 0, 5).leftArm(-10, 0, -5).body(0, 0, 0)),
            k(0.20f, R -> R.rightArm(-100, 8, 0).leftArm(-100, -8, 0).head(-8, 0, 0).body(-8, 0, 0).rightLeg(-12, 0, 0).leftLeg(8, 0, 0)),
            k(2.00f, R -> R.rightArm(-98, 8, 0).leftArm(-98, -8, 0).head(-8, 0, 0).body(-8, 0, 0).rightLeg(-12, 0, 0).leftLeg(8, 0, 0))));

        /* ===== Gefühle ===== */
        add(FEEL, "cheer", "Jubeln", 2.0f, keys(2.0f,
            k(0.00f, R -> R.rightArm(-165, 0, 25).leftArm(-165, 0, -25).head(-20, 0, 0).drop(1.0f)),
            k(0.25f, R -> R.rightArm(-175, 0, 35).leftArm(-175, 0, -35).head(-25, 0, 0).drop(-3.0f).rightLeg(-10, 0, 8).leftLeg(-10, 0, -8)),
            k(0.50f, R -> R.rightArm(-160, 0, 22).leftArm(-160, 0, -22).head(-15, 0, 0).drop(1.0f)),
            k(0.75f, R -> R.rightArm(-175, 0, 35).leftArm(-175, 0, -35).head(-25, 0, 0).drop(-3.0f).rightLeg(-10, 0, 8).leftLeg(-10, 0, -8)),
            k(1.00f, R -> R.rightArm(-160, 0, 22).leftArm(-160, 0, -22).head(-15, 0, 0).drop(1.0f)),
            k(1.50f, R -> R.rightArm(-150, 0, 40).leftArm(-150, 0, -40).head(-20, 0, 0).drop(0f))));

        // lean eases in over 0.4 s along a quarter sine: t = 0.2 gives sin(π/4) ≈ 0.71, tilting
        // the head back to about -20, with a shake of amplitude 7 at sin(24t) added.
        add(FEEL, "laugh", "Lachen", 2.6f, (t, r) -> {
            float shake = sin(t * 24.0f);
            float lean = sin(Math.min(1f, t / 0.4f) * Math.PI / 2);
            r.head(-28f * lean + 7f * shake, 0, 0)
                .body(-10f * lean + 2f * shake, 0, 0)
                .rightArm(-35 + 6f * shake, -30, 20).leftArm(-35 - 6f * shake, 30, -20)
                .drop(0.4f * abs(shake));
            // Past t = 1.6, body, head and both arms are set again after the first chain, so these
            // values take over from the leaning pose; the drop from the first chain stays, and
            // shake still moves the head.
            if (t > 1.6f) { // Lachkrampf: nach vorne krümmen
                r.body(18, 0, 0).head(10 + 5f * shake, 0, 0).rightArm(-70, -40, 0).leftArm(-70, 40, 0);
            }
        });

        // The extra layer adds a fast sob at 14 rad/s to head and body; the 0.4 and 2.6 keys are
        // identical, so that pose holds for 2.2 s.
        add(FEEL, "cry", "Weinen", 3.0f, keys(3.0f,
            (t, r) -> r.addHead(3f * sin(t * 14.0f), 0, 0).addBody(2f * sin(t * 14.0f), 0, 0),
            k(0.0f, R -> R.head(10, 0, 0).rightArm(-20, 0, 5).leftArm(-20, 0, -5).touch()),
            k(0.4f, R -> R.head(32, 0, 0).rightArm(-140, -30, 0).leftArm(-140, 30, 0).body(12, 0, 0).drop(1f).touch()),
            k(2.6f, R -> R.head(32, 0, 0).rightArm(-140, -30, 0).leftArm(-140, 30, 0).body(12, 0, 0).drop(1f).touch())));

        // The arm angles barely change across the four keys while the head tilts and turns through
        // three looks; BREATHE is added on top.
        add(FEEL, "think", "Nachdenken", 4.0f, keys(4.0f,
            BREATHE,
            k(0.0f, R -> R.rightArm(-125, -45, 0).leftArm(-45, 45, 0).head(12, 10, 0).touch()),
            k(1.5f, R -> R.rightArm(-125, -45, 0).leftArm(-45, 45, 0).head(-12, 20, 6).touch()),
            k(2.5f, R -> R.rightArm(-130, -45, 0).leftArm(-45, 45, 0).head(-8, -15, -4).touch()),
            k(3.4f, R -> R.rightArm(-125, -45, 0).leftArm(-45, 45, 0).head(12, 10, 0).touch())));

        // The arms rise with z reaching ±105 around 0.6, then the figure crunches forward from 1.2
        // to 1.8 with drop up to 1.8. The 2.4 key repeats the first key, so the loop seam joins
        // two equal poses.
        add(FEEL, "flex", "Muskeln zeigen", 3.0f, keys(3.0f,
            k(0.0f, R -> R.rightArm(-90, 0, -80).leftArm(-90, 0, 80).head(-8, 0, 0).body(0, 0, 0)),
            k(0.6f, R -> R.rightArm(-90, 0, -105).leftArm(-90, 0, 105).head(-12, 0, 0).body(-6, 0, 0).drop(-0.5f)),
            k(1.2f, R -> R.rightArm(-20, -40, 40).leftArm(-20, 40, -40).head(10, 0, 0).body(14, 0, 0).drop(1.5f)),
            k(1.8f, R -> R.rightArm(-20, -45, 45).leftArm(-20, 45, -45).head(12, 0, 0).body(16, 0, 0).drop(1.8f)),
            k(2.4f, R -> R.rightArm(-90, 0, -80).leftArm(-90, 0, 80).head(-8, 0, 0).body(0, 0, 0))));

        // The loop period 3.4 matches the modulo used in the extra layer, so the text timing stays
        // lined up with the keyframes.
        add(FEEL, "victory", "Siegerpose (SIUUU)", 3.4f, keys(3.4f,
            (t, r) -> { // SIUUU-Schriftzug einblenden
                // The shout shows while u = t % 3.4 is between 0.95 and 3.10. Its second argument
                // ramps as (u - 0.95) × 4 up to 1 and is full at u = 1.2; for example, u = 1.05
                // gives 0.4.
                if (t % 3.4f > 0.95f && t % 3.4f < 3.10f)
                    r.shout("SIUUU!", Math.min(1f, ((t % 3.4f) - 0.95f) * 4f));
            },
            // Anlauf und in die Hocke gehen
            k(0.00f, R -> R.rightArm(30, 0, 10).leftArm(-30, 0, -10).rightLeg(-25, 0, 0).leftLeg(25, 0, 0).body(10, 0, 0)),
            k(0.25f, R -> R.rightArm(-30, 0, 10).leftArm(30, 0, -10).rightLeg(25, 0, 0).leftLeg(-25, 0, 0).body(10, 0, 0).drop(1f)),
            k(0.40f, R -> R.rightArm(20, 0, 20).leftArm(20, 0, -20).rightLeg(-30, 0, 0).leftLeg(-30, 0, 0).body(25, 0, 0).drop(3f)),
            // Sprung mit Drehung um 90deg
            k(0.65f, R -> R.rightArm(-170, 0, 25).leftArm(-170, 0, -25).rightLeg(-10, 0, 0).leftLeg(-10, 0, 0).body(-5, 0, 0).lift(1.1f).yaw(90)),
            // weiter auf 180deg drehen
            k(0.90f, R -> R.rightArm(-120, 0, 60).leftArm(-120, 0, -60).rightLeg(0, 0, 12).leftLeg(0, 0, -12).body(-10, 0, 0).lift(0.3f).yaw(180)),
            // Landung breitbeinig, Arme nach hinten, gehalten
            k(1.05f, R -> R.rightArm(35, 0, 40).leftArm(35, 0, -40).rightLeg(0, 0, 24).leftLeg(0, 0, -24).body(-18, 0, 0).head(-30, 0, 0).drop(3.5f).yaw(180)),
            k(2.90f, R -> R.rightArm(40, 0, 42).leftArm(40, 0, -42).rightLeg(0, 0, 24).leftLeg(0, 0, -24).body(-20, 0, 0).head(-32, 0, 0).drop(3.5f).yaw(180)),
            // aufrichten, bleibt um 180deg gedreht
            k(3.30f, R -> R.rightArm(10, 0, 10).leftArm(10, 0, -10).rightLeg(0, 0, 4).leftLeg(0, 0, -4).body(0, 0, 0).head(0, 0, 0).yaw(180))));

        // stomp is a half sine over the first 0.2 s of each 1.2 s cycle and 0 for the rest. At t %
        // 1.2 = 0.1 it is 1, lifting the right leg to -30 and adding drop 0.6. shake, with
        // amplitude 3 at 30 rad/s, jitters the arms and head.
        add(FEEL, "angry", "Wütend", 2.4f, (t, r) -> {
            float shake = sin(t * 30.0f) * 3.0f;
            float stomp = (t % 1.2f) < 0.2f ? sin(((t % 1.2f) / 0.2f) * Math.PI) : 0f;
            r.rightArm(-35 + shake, 15, 25).leftArm(-35 - shake, -15, -25)
                .head(12, 0, shake).body(10, 0, 0).rightLeg(-30f * stomp, 0, 0).drop(0.6f * stomp);
        });

        // A fixed crouched pose with a fast tremble, amplitude 2 at 40 rad/s, on head yaw and body
        // roll, while look swings the head ±25 at 1.7 rad/s.
        add(FEEL, "scared", "Ängstlich", 3.0f, (t, r) -> {
            float shake = sin(t * 40.0f) * 2.0f;
            float look = sin(t * 1.7);
            r.rightArm(-130, -50, 0).leftArm(-130, 50, 0)
                .head(18, 25f * look + shake, 0).body(12, 0, shake).drop(2.5f)
                .rightLeg(-20, 0, 6).leftLeg(-20, 0, -6).touch();
        });

        // The extra layer scuffs the right leg with |sin(2.5t)|, so both angles move only one way
        // and come back to 0; the keys change only the head.
        add(FEEL, "shy", "Schüchtern", 3.0f, keys(3.0f,
            (t, r) -> r.addRightLeg(-8f * abs(sin(t * 2.5)), 0, -6f * abs(sin(t * 2.5))),
            k(0.0f, R -> R.head(20, -20, 0).rightArm(-35, 40, 0).leftArm(-35, -40, 0).body(4, 0, 0).rightLeg(0, 0, 0)),
            k(1.4f, R -> R.head(25, 25, 6).rightArm(-35, 40, 0).leftArm(-35, -40, 0).body(4, 0, 0).rightLeg(0, 0, 0)),
            k(2.4f, R -> R.head(28, -10, -4).rightArm(-35, 40, 0).leftArm(-35, -40, 0).body(4, 0, 0).rightLeg(0, 0, 0))));

        // Two nearly identical keys, with the extra layer rolling the body (amplitude 5) and the
        // head (amplitude 8) side to side at sin(3t).
        add(FEEL, "love", "Verliebt", 3.0f, keys(3.0f,
            (t, r) -> r.addBody(0, 0, 5f * sin(t * 3.0f)).addHead(0, 0, 8f * sin(t * 3.0f)),
            k(0.0f, R -> R.rightArm(-125, -40, 0).leftArm(-125, 40, 0).head(-10, 0, 0).touch()),
            k(1.5f, R -> R.rightArm(-130, -40, 0).leftArm(-130, 40, 0).head(-15, 0, 0).drop(-0.6f).touch())));

        // The left-leg key at 1.2 and its reset at 1.6 make a single short foot lift per loop;
        // BREATHE is added on top.
        add(FEEL, "bored", "Gelangweilt", 4.0f, keys(4.0f,
            BREATHE,
            k(0.0f, R -> R.head(15, 0, 14).rightArm(0, 0, 3).leftArm(0, 0, -3).body(5, 0, 0).leftLeg(0, 0, 0)),
            k(1.2f, R -> R.head(18, -10, 18).rightArm(0, 0, 3).leftArm(0, 0, -3).body(6, 0, 0).leftLeg(-12, 0, 0)),
            k(1.6f, R -> R.head(18, -10, 18).rightArm(0, 0, 3).leftArm(0, 0, -3).body(6, 0, 0).leftLeg(0, 0, 0)),
            k(2.8f, R -> R.head(10, 25, 6).rightArm(-20, 0, 10).leftArm(0, 0, -3).body(4, 0, 0).leftLeg(0, 0, 0))));

        // The startle key comes only 0.15 s in, so the jump is fast; from 0.40 the touch pose
        // holds until 2.00.
        add(FEEL, "surprised", "Überrascht", 2.4f, keys(2.4f,
            k(0.0f, R -> R.rightArm(-10, 0, 5).leftArm(-10, 0, -5).head(0, 0, 0).body(0, 0, 0)),
            k(0.15f, R -> R.rightArm(-150, 0, 45).leftArm(-150, 0, -45).head(-22, 0, 0).body(-12, 0, 0).drop(-3f).rightLeg(-12, 0, 6).leftLeg(10, 0, -6)),
            k(0.40f, R -> R.rightArm(-140, -40, 0).leftArm(-140, 40, 0).head(-15, 0, 0).body(-8, 0, 0).touch()),
            k(2.00f, R -> R.rightArm(-140, -40, 0).leftArm(-140, 40, 0).head(-15, 0, 0).body(-8, 0, 0).touch())));

        // l and rr take the positive and negative halves of sin(2πt), so the arms move in turn,
        // each during half of every second. At t = 0.25, l = 1 and rr = 0, which gives left arm
        // -140, right arm -170 and drop -1.2.
        add(FEEL, "rockets", "Miniraketen", 1.0f, (t, r) -> {
            float l = Math.max(0f, sin(t * Math.PI * 2));
            float rr = Math.max(0f, -sin(t * Math.PI * 2));
            r.rightArm(-170 + 30 * rr, 0, 22).leftArm(-170 + 30 * l, 0, -22)
                .head(-28, 0, 0).drop(-1.2f * (l + rr)).body(-5, 0, 0);
        });

        /* ===== Tanz & Spaß ===== */
        add(DANCE, "dance", "Tanzen", 0, (t, r) -> {
            // s sways once per second. c = bounce at 120 BPM peaks twice per second, because
            // |sin(πt·bpm/60)| repeats every 60/bpm s: at t = 0.25 the argument is π/2, so c = 1
            // and drop is 1.4.
            float s = sin(t * Math.PI * 2), c = bounce(t, 120f); // 120 BPM
            r.body(0, 12f * s, 6f * s)
                .head(-6f * c, -10f * s, -8f * s)
                .rightArm(-70 + 50f * s, 0, 35).leftArm(-70 - 50f * s, 0, -35)
                .rightLeg(22f * s, 0, 6).leftLeg(-22f * s, 0, -6)
                .drop(1.4f * c);
        });

        // The dab is reached in 0.18 s, held with a slight change until 1.40, and released by
        // 1.70.
        add(DANCE, "dab", "Dab", 2.0f, keys(2.0f,
            k(0.00f, R -> R.head(0, 0, 0).rightArm(-10, 0, 8).leftArm(-10, 0, -8).body(0, 0, 0)),
            k(0.18f, R -> R.head(38, 18, 12).rightArm(12, 0, 145).leftArm(-112, 52, 0).body(4, 8, -6).drop(0.6f).touch()),
            k(1.40f, R -> R.head(40, 20, 12).rightArm(12, 0, 147).leftArm(-112, 54, 0).body(4, 8, -6).drop(0.6f).touch()),
            k(1.70f, R -> R.head(0, 0, 0).rightArm(-10, 0, 8).leftArm(-10, 0, -8).body(0, 0, 0))));

        add(DANCE, "guitar", "Luftgitarre", 0, (t, r) -> {
            // s = sin(4πt) strums twice per second, independent of the 140 BPM bounce that drives
            // the head, body, right leg and drop.
            float s = sin(t * Math.PI * 4), c = bounce(t, 140f); // 140 BPM
            r.leftArm(-75, 50, 0).rightArm(-35 + 22f * s, -25, 0)
                .head(28f * c, 0, 0).body(4f * c, 0, 5f * sin(t * 2))
                .rightLeg(-10f * c, 0, 6).leftLeg(6, 0, -6).drop(0.8f * c);
            // During the last 2 s of every 8 s window, where t % 8 is above 6, body, head, drop
            // and legs are set again to the kneeling values, while the arms keep strumming.
            if (t % 8f > 6f) { // a kneel-and-shred finale
                r.body(-20, 0, 0).head(-35, 0, 0).drop(2.0f).rightLeg(-30, 0, 0).leftLeg(30, 0, 0);
            }
        });

        add(DANCE, "djset", "DJ-Pult", 0, (t, r) -> {
            // The right arm moves with two sine terms at 8 and 4 rad/s while the head nods on the
            // 124 BPM bounce.
            float c = bounce(t, 124f); // 124 BPM
            r.rightArm(-60 + 8f * sin(t * 8), -20 + 18f * sin(t * 4), 0)
                .leftArm(-70, 20 + 6f * sin(t * 2), 0)
                .head(18f * c, 0, 0).body(4f * c, 0, 0).drop(0.9f * c);
            // During the last 0.6 s of every 4 s, where t % 4 is above 3.4, the left arm and head
            // are set again over the chain above.
            if (t % 4f > 3.4f) { // Hand hoch
                r.leftArm(-175, 0, -25).head(-15, 0, 0);
            }
        });

        // The arms swing against each other at 1.5 rad/s while a slower yaw of ±25 at 0.7 rad/s
        // turns the whole figure.
        add(DANCE, "wisps", "Irrlichtertanz", 0, (t, r) ->
            r.rightArm(-90 + 50f * sin(t * 1.5), 0, 40).leftArm(-90 - 50f * sin(t * 1.5), 0, -40)
                .head(-10, 0, 8f * sin(t * 1.5)).yaw(25f * sin(t * 0.7))
                .drop(0.6f * abs(sin(t * 1.5))).rightLeg(10f * sin(t * 1.5), 0, 4).leftLeg(-10f * sin(t * 1.5), 0, -4));

        add(DANCE, "chicken", "Hühnertanz", 0, (t, r) -> { // 150 BPM: vier Phasen zu je vier Beats
            // beat counts beats at 150 BPM, 2.5 per second. beat / 4 counts four-beat groups, and
            // % 4 cycles through four moves of 1.6 s each, 6.4 s per round: t = 2.0 gives beat = 5
            // and phase = 1. s completes one cycle per beat.
            float beat = t * 150f / 60f;
            int phase = ((int) (beat / 4)) % 4;
            float s = sin(beat * Math.PI * 2);
            if (phase == 0) {
                r.rightArm(-150, -50, 0).leftArm(-150, 50, 0).head(10, 0, 0).touch();
            } else if (phase == 1) {
                r.rightArm(-30, 30, 40 + 30f * abs(s)).leftArm(-30, -30, -40 - 30f * abs(s)).head(-10 + 15f * s, 0, 0);
            } else if (phase == 2) {
                r.rightArm(-20, 0, 20).leftArm(-20, 0, -20).body(25, 0, 0).head(-20, 0, 0)
                    .drop(4f).rightLeg(-40, 0, 10).leftLeg(-40, 0, -10).addBody(0, 0, 10 * s);
            } else {
                r.rightArm(-80, -30 + 30f * abs(s), 0).leftArm(-80, 30 - 30f * abs(s), 0).head(0, 0, 0);
            }
            // Runs after whichever phase was chosen, so every phase bobs twice per beat.
            r.addDrop(0.8f * abs(s));
        });

        add(DANCE, "zombie", "Zombie", 0, (t, r) -> {
            // w = sin(2.4t) drives the legs, body roll and drop, while the arms and head drift on
            // their own slower sines.
            float w = sin(t * 2.4);
            r.rightArm(-90, 8, 6 * sin(t * 1.3)).leftArm(-85, -8, -6 * sin(t * 1.1))
                .head(15, 18f * sin(t * 1.1), 14f * sin(t * 0.8)).body(10, 0, 6f * w)
                .rightLeg(28f * w, 0, 4).leftLeg(-28f * w, 0, -4).drop(0.8f * abs(w));
        });

        add(DANCE, "robot", "Roboter", 0, (t, r) -> {
            int s = ((int) (t * 4f)) % 16; // fester 16-Schritt-Loop, jeder Schritt 0.25s
            // Step tables indexed by s, one row of right-arm angles and one of left-arm angles per
            // 0.25 s step; both need 16 rows to match the % 16. For t = 1.3, s = 5, giving right
            // arm -180, 0, 20 and left arm -90, 0, 0.
            float[][] R = { {-90, 0, 0}, {-90, 0, 0}, {0, 0, 90}, {0, 0, 90}, {-90, 0, 0}, {-180, 0, 20}, {-90, 0, 0}, {0, 0, 0},
                            {-90, -90, 0}, {-90, -90, 0}, {0, 0, 90}, {-90, 0, 0}, {-180, 0, 20}, {-90, 0, 0}, {-45, 0, 45}, {0, 0, 0} };
            float[][] L = { {0, 0, 0}, {-90, 0, 0}, {-90, 0, 0}, {0, 0, -90}, {0, 0, -90}, {-90, 0, 0}, {-180, 0, -20}, {-90, 0, 0},
                            {-90, 90, 0}, {-90, 90, 0}, {0, 0, -90}, {-90, 0, 0}, {-180, 0, -20}, {-90, 0, 0}, {-45, 0, -45}, {0, 0, 0} };
            // Head yaw flips every two steps and body yaw every four; the right leg lifts on steps
            // 3 and 11, the left leg on 7 and 15, and drop pulses on even steps.
            r.rightArm(R[s][0], R[s][1], R[s][2]).leftArm(L[s][0], L[s][1], L[s][2])
                .head(0, (s % 4 < 2 ? 30 : -30), 0)
                .rightLeg(s % 8 == 3 ? -25 : 0, 0, 0).leftLeg(s % 8 == 7 ? -25 : 0, 0, 0)
                .body(0, (s % 8 < 4 ? 10 : -10), 0).drop(s % 2 == 0 ? 0.5f : 0f);
        });

        add(DANCE, "disco", "Disco", 0, (t, r) -> { // 118 BPM funk pointing
            // At 118 BPM a beat lasts about 0.51 s.
            float beat = t * 118f / 60f;
            // Even beats give the pointing values and odd beats the opposite ones; each ternary
            // below picks its value from point.
            boolean point = ((int) beat) % 2 == 0;
            // Peaks once per beat, because |sin| of π·beat repeats every whole beat.
            float bounce = abs(sin(beat * Math.PI));
            r.rightArm(point ? -165 : -15, point ? -10 : 25, point ? 30 : -25)
                .leftArm(-30, 0, -20)
                .head(-10, 0, point ? -12 : 12)
                .body(0, point ? 10 : -10, point ? 7 : -7)
                .rightLeg(point ? -15 : 0, 0, 8).leftLeg(point ? 0 : -15, 0, -8)
                .drop(1.2f * bounce);
        });

        add(DANCE, "floss", "Floss", 0, (t, r) -> {
            // s, with a period of about 0.83 s, swings the arms and hips sideways, while d runs at
            // half that rate. signum(d) flips both arms between +25 and -25 each time d changes
            // sign, about every 0.83 s, and gives 0 exactly where d is 0.
            float s = sin(t * Math.PI * 2.4f), d = sin(t * Math.PI * 1.2f);
            r.rightArm(25 * Math.signum(d), 0, 30 * s).leftArm(25 * Math.signum(d), 0, 30 * s)
                .body(0, 0, -8 * s).head(0, 0, -5 * s)
                .rightLeg(0, 0, 6 * s).leftLeg(0, 0, 6 * s).drop(0.5f * abs(s));
        });

        add(DANCE, "headbang", "Headbangen", 0, (t, r) -> {
            // The head travels from -20 to 35 on every 160 BPM beat.
            float c = bounce(t, 160f); // 160 BPM
            r.head(-20f + 55f * c, 0, 0).body(15f * c, 0, 0)
                .rightArm(-160, 0, 25).leftArm(-30 - 10f * c, 0, -25)
                .drop(1.2f * c).rightLeg(-8, 0, 10).leftLeg(8, 0, -10);
            // t·160/60 counts beats, and dividing by 8 makes eight-beat phrases of 3 s; odd
            // phrases set the horn arm poses over the chain above. At t = 4, 10.67 / 8 truncates
            // to 1, so the horns show.
            if ((int) (t * 160f / 60 / 8) % 2 == 1) { // Metal-Horns jede zweite Phrase
                r.rightArm(-150, -20, 30).leftArm(-150, 20, -30);
            }
        });

        add(DANCE, "sway", "Schunkeln", 0, (t, r) -> {
            // sin(1.1πt) gives one sway about every 1.82 s; both arms add the same +10s term, so
            // they lean the same way rather than mirroring.
            float s = sin(t * Math.PI * 1.1);
            r.body(0, 0, 12f * s).head(0, 0, 10f * s)
                .rightArm(-25, 0, 50 + 10f * s).leftArm(-25, 0, -50 + 10f * s)
                .rightLeg(0, 0, 4f * s).leftLeg(0, 0, 4f * s).drop(0.6f * abs(s));
        });

        // Yaw climbs 0, 360, 720 across the 0.3, 1.0 and 1.7 keys, two turns of 0.7 s each; the
        // finishing pose reached at 2.2 is held until 2.9.
        add(DANCE, "spin", "Pirouette", 3.0f, keys(3.0f,
            k(0.0f, R -> R.rightArm(-90, 0, 40).leftArm(-90, 0, -40).rightLeg(0, 0, 0).leftLeg(0, 0, 0).yaw(0)),
            k(0.3f, R -> R.rightArm(-170, 0, 12).leftArm(-170, 0, -12).rightLeg(0, 0, 0).leftLeg(-60, 0, 25).yaw(0).drop(-1f)),
            k(1.0f, R -> R.rightArm(-170, 0, 12).leftArm(-170, 0, -12).rightLeg(0, 0, 0).leftLeg(-60, 0, 25).yaw(360).drop(-1f)),
            k(1.7f, R -> R.rightArm(-170, 0, 12).leftArm(-170, 0, -12).rightLeg(0, 0, 0).leftLeg(-60, 0, 25).yaw(720).drop(-1f)),
            k(2.2f, R -> R.rightArm(-100, 0, 60).leftArm(-100, 0, -60).rightLeg(0, 0, 0).leftLeg(20, 0, 0).body(15, 0, 0).head(10, 0, 0).yaw(720)),
            k(2.9f, R -> R.rightArm(-100, 0, 60).leftArm(-100, 0, -60).rightLeg(0, 0, 0).leftLeg(20, 0, 0).body(15, 0, 0).head(10, 0, 0).yaw(720))));

        add(DANCE, "macarena", "Macarena", 0, (t, r) -> { // 104 BPM arm choreography
            float beat = t * 104f / 60f;
            // The cast binds before %, so s is the whole beat number modulo 16: a 16-beat routine
            // of about 9.2 s at 104 BPM.
            int s = (int) beat % 16;
            float bounce = abs(sin(beat * Math.PI));
            // Armposen je Beat
            float[][] R = {
                {-90, 0, 0},   {-90, 0, 0},   {-90, 0, 0},   {-90, 0, 0},
                {-90, 0, 0},   {-90, 0, 0},   {-90, 0, 0},   {-90, 0, 0},
                {-145, -45, 0}, {-145, -45, 0}, {-150, -50, 0}, {-150, -50, 0},
                {-90, -60, 0}, {-90, -60, 0}, {20, 30, 0},   {20, 30, 0},
            };
            // From beat 0, the left-arm table lags the right-arm table by one beat, so in each
            // move the right arm goes first and the left follows a beat later.
            float[][] L = {
                {0, 0, 0},     {-90, 0, 0},   {-90, 0, 0},   {-90, 0, 0},
                {-90, 0, 0},   {-90, 0, 0},   {-90, 0, 0},   {-90, 0, 0},
                {-90, 0, 0},   {-145, 45, 0}, {-145, 45, 0}, {-150, 50, 0},
                {-150, 50, 0}, {-90, 60, 0},  {-90, 60, 0},  {20, -30, 0},
            };
            // Beats 2 and 3 turn the right arm by an extra -25, and beat 3 turns the left arm by
            // +25; from beat 14 the body roll grows to ±10 on a faster sine.
            r.rightArm(R[s][0], R[s][1] + (s == 2 || s == 3 ? -25 : 0), R[s][2])
                .leftArm(L[s][0], L[s][1] + (s == 3 ? 25 : 0), L[s][2])
                .body(0, 0, s >= 14 ? 10f * sin(beat * Math.PI * 2) : 2f * sin(beat * Math.PI))
                .drop(0.8f * bounce).touch();
            // beat % 1 is the fraction of the current beat, so yaw ramps from 0 to 90 during beat
            // 15: beat = 15.5 gives 45.
            if (s == 15) r.yaw(90 * (beat % 1f)); // spin on the final beat
        });

        add(DANCE, "drums", "Schlagzeug", 0, (t, r) -> { // 140 BPM backbeat, fill every 4th bar
            // At 140 BPM a beat lasts about 0.43 s; snare and hat each peak twice per beat, with
            // the hat shifted by 1.5 rad, so the two hands roughly alternate.
            float beat = t * 140f / 60f;
            float snare = abs(sin(beat * Math.PI * 2));
            float hat = abs(sin(beat * Math.PI * 2 + 1.5));
            // beat / 4 counts four-beat bars, and the fill plays in bar 3 of each group of four:
            // beat 13 gives 3.25, which truncates to 3.
            boolean fill = ((int) (beat / 4)) % 4 == 3;       // tom fill every 4th bar
            // During a fill the right arm's yaw sweeps with |sin(4π·beat)|, four peaks per beat;
            // otherwise it stays at -15.
            r.rightArm(-55 - 30f * snare, fill ? -40 + 50f * abs(sin(beat * Math.PI * 4)) : -15, 0)
                .leftArm(-55 - 30f * hat, 15, 0)
                .head(18f * abs(sin(beat * Math.PI)), 0, 0)
                .rightLeg(-60 + 10f * abs(sin(beat * Math.PI)), 0, 6).leftLeg(-60, 0, -6)
                .drop(8f).body(6f, 0, 0);
        });

        add(DANCE, "shuffle", "Shuffle", 0, (t, r) -> { // 128 BPM feet shuffle
            float beat = t * 128f / 60f;
            // s = sin(π·beat) changes sign every beat, so the legs swap front and back on each 128
            // BPM beat; the toe condition holds for beats 8 to 15 of every 16.
            float s = sin(beat * Math.PI);
            boolean toe = ((int) (beat / 8)) % 2 == 1; // every other 8-beat phrase
            r.rightLeg(-35 * s, 0, toe ? 20 * abs(s) : 0).leftLeg(35 * s, 0, toe ? -20 * abs(s) : 0)
                .rightArm(-40 + 30f * s, 0, 20).leftArm(-40 - 30f * s, 0, -20)
                .body(0, 10f * s, 4f * s).head(-5, -8f * s, 0).drop(1.2f * abs(s));
        });

        /* ===== Sport ===== */
        add(SPORT, "pushups", "Liegestütze", 1.6f, keys(1.6f,
            k(0.0f, R -> R.pitch(90).lift(0.62f).rightArm(-90, 0, 10).leftArm(-90, 0, -10).head(-60, 0, 0)),
            k(0.7f, R -> R.pitch(90).lift(0.30f).rightArm(-35, 0, 30).leftArm(-35, 0, -30).head(-55, 0, 0)),
            k(1.0f, R -> R.pitch(90).lift(0.30f).rightArm(-35, 0, 30).leftArm(-35, 0, -30).head(-55, 0, 0)),
            k(1.4f, R -> R.pitch(90).lift(0.62f).rightArm(-90, 0, 10).leftArm(-90, 0, -10).head(-62, 0, 0))));

        add(SPORT, "plank", "Planking", 0, (t, r) -> {
            // wob is 0 for the first 3 s, then a 40 rad/s tremble whose amplitude ramps to 1 over
            // the next 3 s: at t = 4.5 the amplitude is 0.5.
            float wob = t > 3f ? sin(t * 40f) * Math.min(1f, (t - 3f) / 3f) : 0f; // Zittern nach 3 Sekunden
            r.pitch(90 + 0.6f * wob).lift(0.35f)
                .rightArm(-150, 0, 0).leftArm(-150, 0, 0).head(-60 + wob, 0, 0).body(2f * sin(t * 2) + wob, 0, 0);
        });

        // Down over 0.8 s, held at the bottom until 1.1, up by 1.7, then 0.3 s into the next
        // loop's identical start pose.
        add(SPORT, "squats", "Kniebeugen", 2.0f, keys(2.0f,
            k(0.0f, R -> R.rightLeg(0, 0, 8).leftLeg(0, 0, -8).rightArm(-90, 0, 0).leftArm(-90, 0, 0).body(0, 0, 0).drop(0f)),
            k(0.8f, R -> R.rightLeg(-80, 0, 12).leftLeg(-80, 0, -12).rightArm(-95, 0, 0).leftArm(-95, 0, 0).body(25, 0, 0).head(-20, 0, 0).drop(6f)),
            k(1.1f, R -> R.rightLeg(-80, 0, 12).leftLeg(-80, 0, -12).rightArm(-95, 0, 0).leftArm(-95, 0, 0).body(25, 0, 0).head(-20, 0, 0).drop(6f)),
            k(1.7f, R -> R.rightLeg(0, 0, 8).leftLeg(0, 0, -8).rightArm(-90, 0, 0).leftArm(-90, 0, 0).body(0, 0, 0).drop(0f))));

        // Four keys in a 0.9 s loop: the arms pass 90 on the way up and down, with drop -3 at
        // those in-between keys and 0.5 at the closed and open ones.
        add(SPORT, "jumpingjack", "Hampelmann", 0.9f, keys(0.9f,
            k(0.00f, R -> R.rightArm(0, 0, 5).leftArm(0, 0, -5).rightLeg(0, 0, 2).leftLeg(0, 0, -2).drop(0.5f)),
            k(0.22f, R -> R.rightArm(0, 0, 90).leftArm(0, 0, -90).rightLeg(0, 0, 12).leftLeg(0, 0, -12).drop(-3f)),
            k(0.45f, R -> R.rightArm(0, 0, 165).leftArm(0, 0, -165).rightLeg(0, 0, 22).leftLeg(0, 0, -22).drop(0.5f)),
            k(0.67f, R -> R.rightArm(0, 0, 90).leftArm(0, 0, -90).rightLeg(0, 0, 12).leftLeg(0, 0, -12).drop(-3f))));

        // Guard keys alternate with strikes: right arm at 0.12, left at 0.45 and a high right at
        // 0.90, each with its own body yaw. The extra layer bobs drop by up to 0.6 with |sin(9t)|.
        add(SPORT, "boxing", "Boxen", 1.8f, keys(1.8f,
            (t, r) -> r.addDrop(0.6f * abs(sin(t * 9.0f))),
            k(0.00f, R -> R.rightArm(-80, -20, 0).leftArm(-80, 25, 0).head(10, 0, 0).body(8, 0, 0).rightLeg(-10, 0, 0).leftLeg(10, 0, 0)),
            k(0.12f, R -> R.rightArm(-95, 5, 0).leftArm(-80, 25, 0).head(10, 0, 0).body(8, -18, 0).rightLeg(-10, 0, 0).leftLeg(10, 0, 0)),
            k(0.30f, R -> R.rightArm(-80, -20, 0).leftArm(-80, 25, 0).head(10, 0, 0).body(8, 0, 0).rightLeg(-10, 0, 0).leftLeg(10, 0, 0)),
            k(0.45f, R -> R.rightArm(-80, -20, 0).leftArm(-95, -5, 0).head(10, 0, 0).body(8, 18, 0).rightLeg(-10, 0, 0).leftLeg(10, 0, 0)),
            k(0.65f, R -> R.rightArm(-80, -20, 0).leftArm(-80, 25, 0).head(10, 0, 0).body(8, 0, 0).rightLeg(-10, 0, 0).leftLeg(10, 0, 0)),
            k(0.90f, R -> R.rightArm(-150, 10, 20).leftArm(-80, 25, 0).head(5, 0, 0).body(-5, -25, 0).rightLeg(-15, 0, 0).leftLeg(15, 0, 0).drop(-0.8f)),
            k(1.15f, R -> R.rightArm(-80, -20, 0).leftArm(-80, 25, 0).head(10, 0, 0).body(8, 0, 0).rightLeg(-10, 0, 0).leftLeg(10, 0, 0))));

        // The side bend alternates: body roll is +22 at 1.0 and -22 at 3.0, with upright keys in
        // between.
        add(SPORT, "stretch", "Dehnen", 4.0f, keys(4.0f,
            k(0.0f, R -> R.rightArm(-180, 0, 20).leftArm(-180, 0, -20).body(0, 0, 0).head(-15, 0, 0)),
            k(1.0f, R -> R.rightArm(-180, 0, 30).leftArm(-180, 0, -10).body(0, 0, 22).head(-10, 0, 14)),
            k(2.0f, R -> R.rightArm(-180, 0, 20).leftArm(-180, 0, -20).body(0, 0, 0).head(-15, 0, 0)),
            k(3.0f, R -> R.rightArm(-180, 0, 10).leftArm(-180, 0, -30).body(0, 0, -22).head(-10, 0, -14))));

        add(SPORT, "jog", "Joggen", 0, (t, r) -> {
            // One stride cycle about every 0.71 s; the arms swing with the opposite sign to the
            // legs, and drop grows with |s|.
            float s = sin(t * Math.PI * 2.8f);
            r.rightLeg(-50 * s, 0, 0).leftLeg(50 * s, 0, 0)
                .rightArm(55 * s, 0, 8).leftArm(-55 * s, 0, -8)
                .body(8, 0, 0).head(-6, 0, 0).drop(-1.6f * abs(s));
        });

        // An 8 s loop: the leg is raised by 1.5, the arms are overhead by 3.0 and held until 6.0,
        // and everything is back down by 7.2; BREATHE is added on top.
        add(SPORT, "yoga", "Yoga-Baum", 8.0f, keys(8.0f,
            BREATHE,
            k(0.0f, R -> R.rightArm(-90, -60, 0).leftArm(-90, 60, 0).rightLeg(0, 0, 0).head(10, 0, 0)),
            k(1.5f, R -> R.rightArm(-90, -60, 0).leftArm(-90, 60, 0).rightLeg(0, 0, 60).head(0, 0, 0)),
            k(3.0f, R -> R.rightArm(-180, 0, -15).leftArm(-180, 0, 15).rightLeg(0, 0, 60).head(-5, 0, 0)),
            k(6.0f, R -> R.rightArm(-180, 0, -15).leftArm(-180, 0, 15).rightLeg(0, 0, 60).head(-5, 0, 0)),
            k(7.2f, R -> R.rightArm(-90, -60, 0).leftArm(-90, 60, 0).rightLeg(0, 0, 0).head(10, 0, 0))));

        add(SPORT, "headstand", "Kopfstand", 0, (t, r) -> {
            // up ramps from 0 to 1 over 0.8 s and then stays at 1: at t = 0.4, roll is 90 and lift
            // is 0.275. After the ramp only the legs keep swaying.
            float up = Math.min(1f, t / 0.8f);
            r.roll(180f * up).pivot(0.9f).lift(0.55f * up)
                .rightArm(-160, 0, 30).leftArm(-160, 0, -30)
                .rightLeg(0, 0, 8f * sin(t * 2) + 10f * sin(t * 0.7))
                .leftLeg(0, 0, -8f * sin(t * 2) - 10f * sin(t * 0.7));
        });

        // roll turns a full 360 between the 0.3 and 1.3 keys with the arms spread; the 1.7 and 2.3
        // keys are identical, so the landing pose holds in between.
        add(SPORT, "cartwheel", "Radschlag", 2.4f, keys(2.4f,
            // Arme hoch, dann Ueberschlag, dann Landung
            k(0.0f, R -> R.rightArm(-180, 0, 30).leftArm(-180, 0, -30).rightLeg(0, 0, 0).leftLeg(0, 0, 0).roll(0).pivot(0.9f)),
            k(0.3f, R -> R.rightArm(0, 0, 170).leftArm(0, 0, -170).rightLeg(0, 0, 30).leftLeg(0, 0, -30).roll(0).pivot(0.9f)),
            k(1.3f, R -> R.rightArm(0, 0, 170).leftArm(0, 0, -170).rightLeg(0, 0, 30).leftLeg(0, 0, -30).roll(360).pivot(0.9f)),
            k(1.7f, R -> R.rightArm(-170, 0, 30).leftArm(-170, 0, -30).rightLeg(0, 0, 4).leftLeg(0, 0, -4).roll(360).pivot(0.9f)),
            k(2.3f, R -> R.rightArm(-170, 0, 30).leftArm(-170, 0, -30).rightLeg(0, 0, 4).leftLeg(0, 0, -4).roll(360).pivot(0.9f))));

        add(SPORT, "swim", "Schwimmen", 0, (t, r) -> {
            // paddle = sin(1.4πt) takes about 1.43 s per cycle; max(0, paddle) and max(0, -paddle)
            // give each arm its own half cycle, so the arms stroke in turn, while the legs flutter
            // at 12 rad/s.
            float paddle = sin(t * Math.PI * 1.4f);
            r.pitch(90).lift(0.5f + 0.06f * paddle)
                .rightArm(-180 + 170f * Math.max(0, paddle), 0, 10)
                .leftArm(-180 + 170f * Math.max(0, -paddle), 0, -10)
                .rightLeg(18f * sin(t * 12), 0, 0).leftLeg(-18f * sin(t * 12), 0, 0)
                .head(-60, 20f * paddle, 0)
                .roll(10f * paddle);
        });

        // Pitch goes 0, -30, -130, -80, 0, with lift peaking at 0.9 at the 0.7 key; the arms-up
        // pose from 1.5 holds until 2.0.
        add(SPORT, "kick", "Fallrückzieher", 2.2f, keys(2.2f,
            // upright -> hop -> backflip via pivot -> landing -> stand
            k(0.0f, R -> R.pitch(0).pivot(0.9f).lift(0f).rightLeg(0, 0, 0).leftLeg(0, 0, 0).rightArm(-20, 0, 15).leftArm(-20, 0, -15)),
            k(0.3f, R -> R.pitch(-30).pivot(0.9f).lift(0.5f).rightLeg(-20, 0, 0).leftLeg(10, 0, 0).rightArm(0, 0, 50).leftArm(0, 0, -50)),
            k(0.7f, R -> R.pitch(-130).pivot(0.9f).lift(0.9f).rightLeg(-150, 0, 0).leftLeg(30, 0, 0).rightArm(0, 0, 80).leftArm(0, 0, -80)),
            k(1.1f, R -> R.pitch(-80).pivot(0.9f).lift(0.3f).rightLeg(-40, 0, 0).leftLeg(10, 0, 0).rightArm(0, 0, 60).leftArm(0, 0, -60)),
            k(1.5f, R -> R.pitch(0).pivot(0.9f).lift(0f).rightLeg(0, 0, 0).leftLeg(0, 0, 0).rightArm(-170, 0, 25).leftArm(-170, 0, -25)),
            k(2.0f, R -> R.pitch(0).pivot(0.9f).lift(0f).rightLeg(0, 0, 0).leftLeg(0, 0, 0).rightArm(-170, 0, 25).leftArm(-170, 0, -25))));

        /* ===== Alltag ===== */
        add(DAILY, "sit", "Hinsetzen", 0, (t, r) -> {
            // easeIn ramps s linearly to 1 over 0.5 s: at t = 0.25, s = 0.5, so drop is 5 and both
            // legs are at -45. After that only the head drift and the breathing move.
            float s = easeIn(t, 0.5f);
            r.drop(10f * s).rightLeg(-90f * s, 10, 0).leftLeg(-90f * s, -10, 0)
                .rightArm(-20f * s, 0, 5).leftArm(-20f * s, 0, -5)
                .head(3f * sin(t * 0.7), 15f * sin(t * 0.4), 0)
                .addBody(1.2f * sin(t * 2.2), 0, 0); // Atmen im Sitzen
        });

        add(DAILY, "lie", "Hinlegen", 0, (t, r) -> {
            // The same linear ramp as sitting, but over 0.6 s, tilting pitch to -90 and lifting to
            // 0.15.
            float s = easeIn(t, 0.6f);
            r.pitch(-90f * s).lift(0.15f * s)
                .rightArm(-160f * s, 0, 25).leftArm(-160f * s, 0, -25)
                .head(-10f * sin(t * 0.5), 0, 0)
                .rightLeg(-15f * s, 0, 0).leftLeg(0, 0, 0);
        });

        add(DAILY, "sleep", "Schlafen", 0, (t, r) -> {
            // Ramps over 0.8 s to pitch -90 with a roll of 15; breath at 1.6 rad/s moves the head
            // and body.
            float s = easeIn(t, 0.8f);
            float breath = sin(t * 1.6);
            r.pitch(-90f * s).roll(15f * s).lift(0.15f * s)
                .rightArm(-150, -30, 0).leftArm(0, 0, -5)
                .head(10 + 3f * breath, 20, 0).body(2f * breath, 0, 0)
                .rightLeg(-25, 0, 0).leftLeg(-10, 0, 0).touch();
        });

        // The right arm bounces between -120 and -115 from 0.30 to 0.75; the 0.45 s from the last
        // key back to the first closes the 1.2 s loop.
        add(DAILY, "eat", "Essen", 1.2f, keys(1.2f,
            k(0.00f, R -> R.rightArm(-70, -20, 0).head(8, 0, 0).leftArm(-40, 20, 0)),
            k(0.30f, R -> R.rightArm(-120, -35, 0).head(4, 0, 0).leftArm(-40, 20, 0).touch()),
            k(0.45f, R -> R.rightArm(-115, -35, 0).head(10, 0, 0).leftArm(-40, 20, 0).touch()),
            k(0.60f, R -> R.rightArm(-120, -35, 0).head(4, 0, 0).leftArm(-40, 20, 0).touch()),
            k(0.75f, R -> R.rightArm(-115, -35, 0).head(10, 0, 0).leftArm(-40, 20, 0).touch())));

        // The arm is up by 0.5, the head tips further back until 2.0, and the arm is down again by
        // 2.5.
        add(DAILY, "drink", "Trinken", 3.0f, keys(3.0f,
            k(0.0f, R -> R.rightArm(-60, -20, 0).head(0, 0, 0).body(0, 0, 0)),
            k(0.5f, R -> R.rightArm(-140, -30, 0).head(-30, 0, 0).body(-8, 0, 0).touch()),
            k(2.0f, R -> R.rightArm(-150, -30, 0).head(-38, 0, 0).body(-10, 0, 0).touch()),
            k(2.5f, R -> R.rightArm(-60, -20, 0).head(0, 0, 0).body(0, 0, 0).leftArm(-30, 30, 0))));

        // The extra layer taps the right arm with |sin(12t)|; the keys switch between the
        // head-down pose from 0.0 to 1.8 and the arm-up pose from 2.2 to 3.0.
        add(DAILY, "phone", "Handy", 4.0f, keys(4.0f,
            (t, r) -> r.addRightArm(3f * abs(sin(t * 12.0f)), 0, 0),
            k(0.0f, R -> R.rightArm(-60, -30, 0).leftArm(-60, 30, 0).head(35, 0, 0).leftLeg(0, 0, 0)),
            k(1.8f, R -> R.rightArm(-60, -30, 0).leftArm(-60, 30, 0).head(38, 5, 0).leftLeg(-8, 0, 0)),
            k(2.2f, R -> R.rightArm(-140, -20, 0).leftArm(-20, 10, 0).head(-10, 0, 0).leftLeg(0, 0, 0).touch()),
            k(3.0f, R -> R.rightArm(-140, -20, 0).leftArm(-20, 10, 0).head(-10, 0, 8).leftLeg(0, 0, 0).touch()),
            k(3.5f, R -> R.rightArm(-60, -30, 0).leftArm(-60, 30, 0).head(35, 0, 0).leftLeg(0, 0, 0))));

        // The right leg taps only during the positive half of sin(3πt), once every 2/3 s. The last
        // leftArm call replaces the earlier one: during the last 1.5 s of every 6 s, where t % 6
        // is above 4.5, the arm is raised; otherwise it gets the same values as the first call.
        add(DAILY, "wait", "Warten", 0, (t, r) ->
            r.rightArm(-20, 0, 25).leftArm(-30, 0, -25).body(0, 0, 3).head(0, 15f * sin(t * 0.7), 0)
                .rightLeg(-12f * Math.max(0, sin(t * Math.PI * 3)), 0, 0)
                .addBody(1.2f * sin(t * 2.2), 0, 0) // atmen
                .leftArm(t % 6 > 4.5f ? -95 : -30, t % 6 > 4.5f ? 30 : 0, t % 6 > 4.5f ? 0 : -25)); // gelegentlich Arm heben

        // Head and body turn to 65 and 20 at 1.0 and to the other side at 3.0, with neutral keys
        // in between; the loop returns to neutral at 4.0.
        add(DAILY, "look", "Umschauen", 4.0f, keys(4.0f,
            k(0.0f, R -> R.head(-5, 0, 0).rightArm(-120, -40, 0).body(0, 0, 0).touch()),
            k(1.0f, R -> R.head(-8, 65, 0).rightArm(-125, -40, 0).body(0, 20, 0).touch()),
            k(2.0f, R -> R.head(-5, 0, 0).rightArm(-120, -40, 0).body(0, 0, 0).touch()),
            k(3.0f, R -> R.head(-8, -65, 0).rightArm(-125, -40, 0).body(0, -20, 0).touch())));

        // Three knocks, with the arm at -110 at 0.15, 0.45 and 0.75; the arm then lowers by 1.40,
        // and the last 0.6 s blend into the next loop.
        add(DAILY, "knock", "Anklopfen", 2.0f, keys(2.0f,
            k(0.0f, R -> R.rightArm(-90, -10, 0).head(5, 0, 0)),
            k(0.15f, R -> R.rightArm(-110, -10, 0).head(5, 0, 0)),
            k(0.30f, R -> R.rightArm(-90, -10, 0).head(5, 0, 0)),
            k(0.45f, R -> R.rightArm(-110, -10, 0).head(5, 0, 0)),
            k(0.60f, R -> R.rightArm(-90, -10, 0).head(5, 0, 0)),
            k(0.75f, R -> R.rightArm(-110, -10, 0).head(5, 0, 0)),
            k(0.90f, R -> R.rightArm(-90, -10, 0).head(5, 0, 0)),
            k(1.40f, R -> R.rightArm(-30, 0, 8).head(0, 10, 0))));

        // The arms stretch up by 1.2 and hold with a small head change until 2.2, then the right
        // arm comes down to -120 with touch at 3.0.
        add(DAILY, "yawn", "Gähnen", 3.4f, keys(3.4f,
            k(0.0f, R -> R.rightArm(0, 0, 5).leftArm(0, 0, -5).head(0, 0, 0).body(0, 0, 0)),
            k(1.2f, R -> R.rightArm(-175, 0, 30).leftArm(-175, 0, -30).head(-35, 0, 0).body(-10, 0, 0).drop(-0.8f)),
            k(2.2f, R -> R.rightArm(-175, 0, 30).leftArm(-175, 0, -30).head(-38, 0, 5).body(-12, 0, 0).drop(-0.8f)),
            k(3.0f, R -> R.rightArm(-120, -40, 0).leftArm(0, 0, -5).head(10, 0, 0).body(0, 0, 0).touch())));

        // The lean back builds up over 1.0 s, then the figure snaps forward in only 0.15 s (head
        // -25 to 40) and eases back by 1.6.
        add(DAILY, "sneeze", "Niesen", 2.2f, keys(2.2f,
            k(0.0f, R -> R.head(0, 0, 0).body(0, 0, 0).rightArm(-60, -30, 0)),
            k(0.5f, R -> R.head(-15, 0, 0).body(-5, 0, 0).rightArm(-110, -35, 0).touch()),
            k(1.0f, R -> R.head(-25, 0, 0).body(-10, 0, 0).rightArm(-120, -35, 0).touch()),
            k(1.15f, R -> R.head(40, 0, 0).body(25, 0, 0).rightArm(-130, -40, 0).drop(1.5f).touch()),
            k(1.6f, R -> R.head(10, 0, 0).body(5, 0, 0).rightArm(-60, -30, 0))));

        /* ===== Superhelden ===== */
        add(HERO, "heropose", "Heldenpose", 4.0f, keys(4.0f,
            (t, r) -> r.addHead(0, 5f * sin(t * 0.8), 0).addBody(1f * sin(t * 2.2), 0, 0),
            k(0.0f, R -> R.rightArm(-20, 0, 45).leftArm(-20, 0, -45).rightLeg(0, 0, 12).leftLeg(0, 0, -12).head(-12, 15, 0).body(-4, 0, 0)),
            k(2.0f, R -> R.rightArm(-15, 0, 48).leftArm(-15, 0, -48).rightLeg(0, 0, 12).leftLeg(0, 0, -12).head(-18, -10, 0).body(-6, 0, 0).drop(-0.4f))));

        add(HERO, "levitate", "Schweben", 0, (t, r) -> {
            // up ramps over 1.2 s; lift is 0.6·up plus a bob of 0.12 at sin(2t), and the legs fold
            // to -60 on the same ramp.
            float up = Math.min(1f, t / 1.2f);
            r.lift(0.6f * up + 0.12f * sin(t * 2)) // schwebt mit leichtem Auf und Ab
                .rightArm(-10, 0, 35 + 8f * sin(t * 2)).leftArm(-10, 0, -35 - 8f * sin(t * 2))
                .rightLeg(-60 * up, 15, 0).leftLeg(-60 * up, -15, 0)
                .head(-10, 0, 0).yaw(20f * sin(t * 0.5));
        });

        add(HERO, "fly", "Fliegen", 0, (t, r) -> {
            // Ramps over 0.8 s to pitch 90 and lift 1.2, with the head pitched to -70 on the same
            // ramp and a slow roll of ±8.
            float up = Math.min(1f, t / 0.8f);
            r.pitch(90f * up).lift(1.2f * up + 0.1f * sin(t * 2)).pivot(0.9f)
                .rightArm(-180, 0, 0).leftArm(0, 0, -10)
                .head(-70 * up, 0, 0)
                .rightLeg(5f * sin(t * 3), 0, 0).leftLeg(-5f * sin(t * 3), 0, 0)
                .roll(8f * sin(t * 0.9));
        });

        add(HERO, "superland", "Superheldenlandung", 2.5f, (t, r) -> {
            // Three ramps from t: raise takes lift from 1.5 to 0 over the first 0.35 s, dip then
            // reaches 1 within 0.125 s, and fade rises from 0 to 1 between 1.9 and 2.4. With k =
            // dip·(1 - fade), t = 2.15 gives k = 0.5, so drop is 4 and body pitch is 17.5.
            float dip = t < 0.35f ? 0f : Math.min(1f, (t - 0.35f) * 8f);
            float raise = t < 0.35f ? 1f - t / 0.35f : 0f;
            float fade = t > 1.9f ? Math.min(1f, (t - 1.9f) / 0.5f) : 0f;
            float k = dip * (1f - fade);
            r.lift(1.5f * raise)
                .rightLeg(-80 * k, 0, 0).leftLeg(80 * k, 0, 0)
                .rightArm(-20 * k, 0, 0).leftArm(-150 * k, 0, -10)
                .body(35 * k, 0, 0).head(-25 * k, 0, 0)
                .drop(8f * k);
        });

        add(HERO, "energyball", "Energieball", 3.0f, (t, r) -> {
            // charge ramps over 1.6 s, and shot ramps over 1/6 s after that. At t = 0.8, charge =
            // 0.5 and shot = 0, giving arm pitch -77.5, arm yaw ±35 and body yaw 12.5.
            float charge = Math.min(1f, t / 1.6f);
            float shot = t > 1.6f ? Math.min(1f, (t - 1.6f) * 6f) : 0f;
            r.rightArm(-90 + 25f * (1f - charge) - 10 * shot, -35f * (1f - shot), 0)
                .leftArm(-90 + 25f * (1f - charge) - 10 * shot, 35f * (1f - shot), 0)
                .body(-6f * charge + 12f * shot, 25f * (1f - shot) * charge, 0)
                .head(0, 0, 3f * sin(t * 30f) * charge * (1f - shot)) // lädt: Flackern
                .rightLeg(-15, 0, 0).leftLeg(15, 0, 0)
                .drop(2f * charge);
        });

        add(HERO, "lightning", "Blitzwurf", 2.5f, (t, r) -> {
            // wind ramps over 1.0 s, then throwT ramps over 0.2 s. At t = 1.1, throwT = 0.5, so
            // the right arm is at -135 with z 12.5 and body pitch is 2.5.
            float wind = Math.min(1f, t / 1.0f);
            float throwT = t > 1.0f ? Math.min(1f, (t - 1.0f) * 5f) : 0f;
            r.rightArm(-180 + 90f * throwT, -20, 25 * (1f - throwT))
                .leftArm(-60, 30, 0)
                .body(-10f * wind + 25f * throwT, -20f * wind + 30f * throwT, 0)
                .rightLeg(10, 0, 0).leftLeg(-25, 0, 0)
                .head(-15f * wind + 10f * throwT, 0, 0);
        });

        // The left arm's sine has a phase offset of 1 rad against the right arm's, so the two arms
        // rise and fall out of step.
        add(HERO, "telekinesis", "Telekinese", 0, (t, r) ->
            r.lift(0.25f + 0.05f * sin(t * 2))
                .rightArm(-100 - 20f * sin(t * 0.9), -15, 15 + 5f * sin(t * 3))
                .leftArm(-100 - 20f * sin(t * 0.9 + 1), 15, -15 - 5f * sin(t * 3))
                .head(-5 + 3f * sin(t * 1.5), 0, 0)
                .rightLeg(5, 0, 0));

        // A fixed arm pose with touch; only head, body roll and lift drift on slow sines.
        add(HERO, "telepathy", "Telepathie", 0, (t, r) ->
            r.rightArm(-155, -40, 12).leftArm(-155, 40, -12)
                .head(-8 + 3f * sin(t * 2), 6f * sin(t * 0.8), 0)
                .body(0, 0, 2f * sin(t * 1.3))
                .lift(0.15f + 0.05f * sin(t * 2)) // leicht schwebend
                .touch());

        // A fixed braced pose; only drop moves, between 1.5 and 2.5, at sin(4t).
        add(HERO, "shield", "Schutzschild", 0, (t, r) ->
            r.rightArm(-100, 40, 0).leftArm(-100, -40, 0).head(15, 0, 0).body(10, 0, 0)
                .rightLeg(-20, 0, 0).leftLeg(20, 0, 0)
                .drop(2f + 0.5f * sin(t * 4))); // Energie-Wabbeln

        add(HERO, "superjump", "Supersprung", 2.5f, (t, r) -> {
            // kauern -> abspringen -> landen
            float crouch = t < 0.6f ? easeIn(t, 0.6f) : 0f;
            // air is a half sine from t = 0.6 to 2.2 with its peak at 1.4, where lift is 3; crouch
            // ramps up over 0.6 s and falls straight to 0 at 0.6, where air starts from 0.
            float air = t >= 0.6f ? sin(Math.min(1f, (t - 0.6f) / 1.6f) * Math.PI) : 0f;
            r.lift(3f * air).drop(4f * crouch)
                .rightArm(-180f * air + 40f * crouch, 0, 20).leftArm(-60f * air + 40f * crouch, 0, -10)
                .rightLeg(-50f * crouch, 0, 0).leftLeg(-50f * crouch + 30f * air, 0, 0)
                .body(20f * crouch, 0, 0);
        });

        // A fixed pose; only drop trembles, with amplitude 0.5 at 40 rad/s.
        add(HERO, "laser", "Laserblick", 3.0f, (t, r) ->
            r.head(-5, 0, 0).rightArm(-140, -30, 0).leftArm(-140, 30, 0).body(-5, 0, 0)
                .drop(0.5f * sin(t * 40)) // Energie-Beben
                .touch()); // Finger an die Schläfen

        // The extra layer swings yaw by ±10 at 0.8 rad/s around two nearly identical keys.
        add(HERO, "cape", "Umhang-Pose", 4.0f, keys(4.0f,
            (t, r) -> r.addYaw(10f * sin(t * 0.8)),
            k(0.0f, R -> R.rightArm(-150, 0, 40).leftArm(-10, 0, -20).head(-15, -20, 0).rightLeg(-15, 0, 0).body(-5, 0, 0)),
            k(2.0f, R -> R.rightArm(-160, 0, 45).leftArm(-15, 0, -25).head(-20, 15, 0).rightLeg(-15, 0, 0).body(-6, 0, 0).drop(-0.5f))));

    }

    /**
     * Not instantiable; all members are static.
     */
    private Emotes() { }

    /**
     * Returns an unmodifiable snapshot in registration order.
     */
    public static List<Emote> all() { return List.copyOf(ALL.values()); }

    /**
     * Both an unknown id and null give null, so callers must check the result.
     */
    public static Emote get(String id) { return id == null ? null : ALL.get(id); }

    /**
     * Scans in registration order and compares with exact, case-sensitive equals; an unknown or
     * null category gives an empty list. A new mutable list is returned on each call.
     */
    public static List<Emote> inCategory(String cat) {
        List<Emote> out = new ArrayList<>();
        for (Emote e : ALL.values()) if (e.category().equals(cat)) out.add(e);
        return out;
    }

    /** Vorbelegung für die Schnellrad-Favoriten. */
    public static String[] defaultWheel() {
        // Returns a new array on each call, so callers may change it; its eight ids equal the
        // limit that favorites and toggleFavorite enforce, and every one of them is registered
        // above.
        return new String[] { "wave", "clap", "cheer", "dance", "dab", "facepalm", "victory", "fly" };
    }

    /** Schnellrad-Favoriten als Emote-Liste. */
    public static List<Emote> favorites() {
        List<Emote> out = new ArrayList<>();
        // Parses the comma-separated config value on every call. Ids are trimmed, ids with no
        // registered emote (blanks included) are skipped, repeats are dropped, and at most eight
        // are kept in their listed order: "wave, wave,foo,clap" yields wave and clap.
        for (String id : DropHiderConfig.emoteWheel.split(",")) {
            Emote e = get(id.trim());
            if (e != null && !out.contains(e) && out.size() < 8) out.add(e);
        }
        return out;
    }

    /**
     * Rebuilds the favorites list from the config on each call.
     */
    public static boolean isFavorite(Emote e) { return favorites().contains(e); }

    /** Klappt einen Favoriten um (max 8). */
    public static boolean toggleFavorite(Emote e) {
        // Works on a copy of the parsed list. If e is present it is removed; otherwise it is
        // appended at the end, unless eight are already set, in which case false is returned and
        // nothing is saved. With eight favorites, toggling a ninth emote returns false, and
        // toggling one of the eight saves the other seven.
        List<Emote> f = new ArrayList<>(favorites());
        if (!f.remove(e)) {
            if (f.size() >= 8) return false;
            f.add(e);
        }
        setFavorites(f);
        return true;
    }

    public static void setFavorites(List<Emote> f) {
        // Writes the ids in list order, joined by commas, into the config field, then saves. No
        // duplicate check or limit is applied here; favorites() applies both when the value is
        // read back.
        DropHiderConfig.emoteWheel =
            String.join(",", f.stream().map(Emote::id).toList());
        DropHiderConfig.save();
    }
}
