package de.fenrilio.drophider.emote;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_572;

/** Tracks who is playing which emote since when, and whether they are fading
 *  out.  {@link #extract} writes that onto the render state; each frame the pose
 *  is sampled straight from the motion function: seek = (now - start) % duration,
 *  weight = fade-in x fade-out.
 *
 *  A stopped emote, local or remote, fades out briefly before the model returns
 *  to its normal pose. */
public final class EmotePlayer {

    /** An emote playing on a player, with its start time. */
    private record Active(Emote emote, long start) {}
    /** Keyed by the playing player's uuid — local player included. */
    private static final Map<UUID, Active> ACTIVE = new ConcurrentHashMap<>();

    /** Fade-in length. */
    private static final long FADE_MS = 260;
    /** Stop fade-out length. */
    private static final long FADE_OUT_MS = 320;

    /** Stopped emotes still fading out: the entry plays on and sheds influence
     *  until {@code stop + FADE_OUT_MS}. */
    private record Fading(Emote emote, long start, long stop) {}
    private static final Map<UUID, Fading> FADING = new ConcurrentHashMap<>();
    private static volatile Emote preview;
    /** When the current {@link #preview} was set — a fresh stamp per change lets
     *  the motion ease in. */
    private static volatile long previewStart;

    /** Position of the local player when the emote started. */
    private static class_243 startPos;
    /** Camera state before the third-person override — restored exactly. */
    private static class_5498 cameraBefore;

    /** The emote the extractor uses in place of the live one while the GUI
     *  renders a preview; reset after each render. */
    private static Emote guiOverride;
    private static long guiStart;

    private EmotePlayer() {}

    /** Starts an emote on the local player. */
    public static void playLocal(Emote e) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || e == null) return;
        // This clears a fade-out left from an earlier stop of the same player.
        FADING.remove(mc.field_1724.method_5667());
        // a re-trigger re-stamps this same map so the motion restarts cleanly.
        ACTIVE.put(mc.field_1724.method_5667(), new Active(e, System.currentTimeMillis()));
        startPos = mc.field_1724.method_73189();
        // First person would hide the body the emote plays on: switch to third
        // person and remember the previous view.
        if (DropHiderConfig.emoteThirdPerson && mc.field_1690.method_31044() == class_5498.field_26664) {
            cameraBefore = class_5498.field_26664;
            mc.field_1690.method_31043(class_5498.field_26665);
        }
        EmoteLink.sendPlay(e.id());
    }

    /** Stops the local emote and tells the others. */
    public static void stopLocal() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        Active was = ACTIVE.remove(mc.field_1724.method_5667());
        // Only send a stop when something was actually playing.
        if (was != null) {
            fadeOut(mc.field_1724.method_5667(), was);
            EmoteLink.sendStop();
        }
        // put the view back whenever the override was taken.
        if (cameraBefore != null) {
            mc.field_1690.method_31043(cameraBefore);
            cameraBefore = null;
        }
    }

    /** Is an emote playing on the local player? */
    public static boolean playingLocal() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && ACTIVE.containsKey(mc.field_1724.method_5667());
    }

    /** A remote play arrived: a player's uuid and the emote id they fired. */
    public static void remotePlay(UUID u, String id) {
        Emote e = Emotes.get(id);
        if (e == null) return; // unknown emote id
        FADING.remove(u);
        ACTIVE.put(u, new Active(e, System.currentTimeMillis())); // re-trigger restarts the motion
    }

    /** Starts a stop fade-out from an active entry. */
    private static void fadeOut(UUID u, Active a) {
        FADING.put(u, new Fading(a.emote(), a.start(), System.currentTimeMillis()));
    }

    /** A remote player stopped.  Ignored for the local player — their own stop
     *  comes from {@link #stopLocal}. */
    public static void remoteStop(UUID u) {
        class_310 mc = class_310.method_1551();
        // Compared by uuid; a stop echoed for the local player does not cut its own emote.
        if (mc.field_1724 != null && u.equals(mc.field_1724.method_5667())) return;
        Active was = ACTIVE.remove(u);
        if (was != null) fadeOut(u, was);
    }

    /** Drops every remote entry, keeping only the local player's. */
    public static void clearRemote() {
        class_310 mc = class_310.method_1551();
        // With no local player, every entry is dropped.
        ACTIVE.keySet().removeIf(u -> mc.field_1724 == null || !u.equals(mc.field_1724.method_5667()));
        FADING.keySet().removeIf(u -> mc.field_1724 == null || !u.equals(mc.field_1724.method_5667()));
    }

    /** Passes each active uuid with {@code [Emote, Long start]} to {@code fn}. */
    public static void forEachActive(BiConsumer<UUID, Object[]> fn) {
        // Iterating a ConcurrentHashMap never throws ConcurrentModificationException, even while
        // other calls change it.
        for (Map.Entry<UUID, Active> en : ACTIVE.entrySet())
            fn.accept(en.getKey(), new Object[]{ en.getValue().emote(), en.getValue().start() });
    }

    /** The emote to preview on the local player, or null.  The start stamp is
     *  renewed only when the emote changes, so a new one eases in. */
    public static void setPreview(Emote e) {
        // Comparison is by reference: setting the same emote again keeps the stamp, while any
        // change, including to or from null, restamps.
        if (e != preview) previewStart = System.currentTimeMillis();
        preview = e;
    }

    /** Once a tick: effects/music, sneak-cancel and stale entry cleanup. */
    public static void tick(class_310 mc) {
        if (DropHiderConfig.emoteEffects || DropHiderConfig.emoteMusic) EmoteEffects.tick(mc);

        // Sneaking stops the local emote.
        long now = System.currentTimeMillis();
        // stopLocal also restores the camera, so a sneak-cancel returns the previous view.
        if (mc.field_1724 != null && ACTIVE.containsKey(mc.field_1724.method_5667()) && mc.field_1724.method_5715()) stopLocal();

        // Remote entries whose stop never arrived are purged after 30 minutes.
        long ttl = 30L * 60L * 1000L;
        ACTIVE.entrySet().removeIf(en -> {
            // The local entry is kept regardless of age. Others expire 1,800,000 ms after start;
            // FADING is not purged here.
            if (mc.field_1724 != null && en.getKey().equals(mc.field_1724.method_5667())) return false; // local never expires
            if (now - en.getValue().start() <= ttl) return false;
            return true;
        });
    }

    /** Forces one emote for the local player while {@code render} runs — used by
     *  the GUI preview. */
    public static void withGuiEmote(Emote e, long start, Runnable render) {
        guiOverride = e;
        guiStart = start;
        try {
            render.run();
        } finally {
            // The override is cleared even if render throws. guiStart is read only while
            // guiOverride is set.
            guiOverride = null;
        }
    }

    /** Writes onto {@link EmoteState} who is playing this frame, since when, and
     *  whether they are fading out. */
    public static void extract(class_1297 entity, EmoteState state) {
        // The state is cleared first, so every early return below leaves nothing to play this
        // frame.
        state.multimod$set(null, 0L); // nothing this frame unless set below
        class_310 mc = class_310.method_1551();
        if (!DropHiderConfig.modEnabled || entity == null) return;
        boolean own = mc.field_1724 != null && entity.method_5628() == mc.field_1724.method_5628();
        // Priority for the local player: GUI override, then preview, then the live entry. The
        // first two skip emoteShowOthers and ACTIVE entirely.
        if (own && guiOverride != null) {
            state.multimod$set(guiOverride, guiStart);
            return;
        }
        if (own && preview != null) {
            state.multimod$set(preview, previewStart);
            return;
        }
        // The toggle hides other players' emotes only; your own always shows.
        if (!own && !DropHiderConfig.emoteShowOthers) return;

        Active a = ACTIVE.get(entity.method_5667());
        if (a != null) { state.multimod$set(a.emote(), a.start()); return; }

        Fading f = FADING.get(entity.method_5667());
        if (f == null) return;
        // A finished fade-out is removed only here, when that entity is extracted. The
        // two-argument remove leaves alone a newer Fading put for the same uuid in the meantime.
        if (System.currentTimeMillis() - f.stop() >= FADE_OUT_MS) {
            FADING.remove(entity.method_5667(), f); // fade complete
            return;
        }
        // The original start is kept, so the motion carries on where it was while its weight
        // falls.
        state.multimod$set(f.emote(), f.start());
        state.multimod$stopAt(f.stop());
    }

    /** The seek math over whatever the state carries. {@code null} = nothing to
     *  apply; {@code o[0]} is the sampled {@link Rig}, {@code o[1]} the blend
     *  weight. */
    private static Object[] compute(EmoteState s) {
        Emote e = s.multimod$emote();
        if (e == null) return null;
        long start = s.multimod$start();
        long ts = System.currentTimeMillis();
        // Emotes with a positive duration loop; the rest run on from their start.
        long elapsed = ts - start;
        // Example: an emote lasting 2.5 seconds loops every 2500 ms, so 6200 ms after start gives
        // 1200 ms, t = 1.2.
        if (e.seconds() > 0) elapsed %= (long)(e.seconds() * 1000L);
        float t = elapsed / 1000f;
        float w = weight(s);

        Rig rig = new Rig();
        // Each call builds and samples a new Rig, so apply and applyRoot each pose the emote once
        // per frame.
        e.motion().pose(t, rig);
        return new Object[]{ rig, w };
    }

    /** Seconds into the current loop of {@code s}'s emote, or {@code -1} when
     *  nothing plays. */
    public static float time(EmoteState s) {
        Emote e = s.multimod$emote();
        if (e == null) return -1;
        long elapsed = System.currentTimeMillis() - s.multimod$start();
        if (e.seconds() > 0) elapsed %= (long)(e.seconds() * 1000L);
        return elapsed / 1000f;
    }

    /** The shout text of the pose at the current time, or {@code null}. */
    public static String shout(EmoteState s) {
        Emote e = s.multimod$emote();
        float t = time(s);
        if (e == null || t < 0) return null;
        Rig rig = new Rig();
        e.motion().pose(t, rig);
        return rig.shout;
    }

    /** Fade-in over {@link #FADE_MS}, fade-out from the stop stamp on {@code s}. 1 = full. */
    public static float weight(EmoteState s) {
        long now = System.currentTimeMillis();
        // Example: 130 ms after start, x = 0.5 and ease gives 0.5; a start stamp in the future
        // clamps to weight 0. A fading entry keeps its old start, so its fade-in factor is
        // normally already 1.
        float w = ease((now - s.multimod$start()) / (float) FADE_MS);
        // Only a positive stop stamp applies fade-out. Example: 160 ms after stop the factor is 1
        // - 0.5 = 0.5, and from 320 ms on it is 0.
        if (s.multimod$stop() > 0) w *= 1f - ease((now - s.multimod$stop()) / (float) FADE_OUT_MS);
        return w;
    }
    /** Smootherstep (0..1 -> 0..1), applied to the fade weights. */
    private static float ease(float x) {
        x = Math.max(0, Math.min(1, x));
        // 6x^5 - 15x^4 + 10x^3 has zero slope at both ends, so the blend neither jumps in nor out.
        // For example, x = 0.25 gives about 0.104.
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    /** Writes the sampled, faded pose onto the model parts. See {@link Rig}. */
    public static boolean apply(class_572<?> model, EmoteState state) {
        Object[] o = compute(state);
        if (o == null) return false;
        ((Rig) o[0]).apply(model, (float) o[1]);
        return true;
    }

    /** Applies the emote's root motion to the whole pose stack, if it has one. */
    public static void applyRoot(EmoteState state, class_4587 pose) {
        Object[] o = compute(state);
        if (o == null || !((Rig) o[0]).hasRoot()) return;
        ((Rig) o[0]).applyRoot(pose, (float) o[1]);
    }

    /** True when {@code start} is the preview stamp or {@link #LOOP_START}. */
    private static boolean isPreviewStart(long start) {
        return start == previewStart || start == LOOP_START;
    }

    /** Fixed start stamp taken when the class loads. */
    public static final long LOOP_START = System.currentTimeMillis();
}
