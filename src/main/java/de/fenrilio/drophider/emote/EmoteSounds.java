/*
 * Builds a fixed table of sound cues per emote id once, in a static block, and serves it through
 * of. Each cue holds a time within the emote's looping cycle, a sound, a volume and a pitch; cues
 * made by every also repeat at their period. Sounds are stored as Object because the table mixes
 * two forms, and Cue.event turns either form into a class_3414.
 */
package de.fenrilio.drophider.emote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;

/**
 * Sound cues per emote: every cue fires at a time in the looping cycle,
 * carrying its volume and pitch.
 */
final class EmoteSounds {
    /** One keyframe: {@code at} in seconds of the cycle. A positive {@code period}
     *  makes it repeat every period. */
    record Cue(float at, Object sound, float vol, float pitch, float period) {
        /**
         * A class_6880 has its comp_349 value cast to class_3414, and any other object is cast
         * directly. A sound of neither form therefore throws ClassCastException here, not when the
         * table is built.
         */
        class_3414 event() {
            return sound instanceof class_6880<?> h ? (class_3414) h.comp_349() : (class_3414) sound;
        }
    }

    /**
     * Written only by put during the static block; after that it is only read, through of.
     */
    private static final Map<String, List<Cue>> CUES = new HashMap<>();

    /**
     * Period 0 makes a one-shot cue.
     */
    private static Cue c(float at, Object s, float vol, float pitch) {
        return new Cue(at, s, vol, pitch, 0f);
    }

    private static Cue every(float period, float at, Object s, float vol, float pitch) {
        return new Cue(at, s, vol, pitch, period);
    }

    /**
     * Each id maps to an immutable list of its cues in the order given. Map.put replaces, so a
     * repeated id such as cartwheel keeps only its last list.
     */
    private static void put(String id, Cue... cues) {
        CUES.put(id, List.of(cues));
    }

    static {
        // Held as Object so they fit Cue's sound slot; several emotes reuse them.
        Object cloth = class_3417.field_14581;
        Object whoosh = class_3417.field_14706;
        Object clap = class_3417.field_14708;
        // Gestures
        put("wave", c(0.05f, cloth, 0.5f, 1.4f), c(0.30f, class_3417.field_14725, 0.35f, 1.5f),
                c(0.90f, class_3417.field_14725, 0.30f, 1.8f));
        put("salute", c(0.25f, class_3417.field_14862, 0.8f, 1.2f), c(0.27f, class_3417.field_14708, 0.6f, 0.9f));
        put("bow", c(0.4f, cloth, 0.6f, 0.8f), c(1.0f, class_3417.field_14793, 0.35f, 0.9f));
        put("point", c(0.22f, whoosh, 0.3f, 1.8f), c(0.25f, class_3417.field_14622, 0.35f, 1.2f));
        put("yes", c(0.25f, cloth, 0.3f, 1.6f), c(0.75f, cloth, 0.3f, 1.6f));
        put("no", c(0.2f, cloth, 0.3f, 1.5f), c(0.45f, cloth, 0.3f, 1.4f), c(0.7f, cloth, 0.3f, 1.5f));
        put("shrug", c(0.3f, cloth, 0.5f, 1.2f), c(0.35f, class_3417.field_15175, 0.5f, 1.1f));
        put("facepalm", c(0.33f, class_3417.field_15148, 0.9f, 1.3f), c(0.9f, class_3417.field_15008, 0.5f, 0.9f));
        // A period of 1/3 gives three claps per cycle second, at 0.165, 0.498 and 0.832. Each clap
        // has a quieter second sound 0.005 later.
        put("clap", every(1f / 3f, 0.165f, clap, 0.55f, 1.9f), every(1f / 3f, 0.17f, cloth, 0.2f, 2f));
        put("thumbsup", c(0.3f, class_3417.field_14622, 0.5f, 1.5f), c(0.4f, class_3417.field_14622, 0.5f, 2.0f));
        put("come", every(0.5f, 0.25f, class_3417.field_15204, 0.3f, 1.4f));
        put("stop", c(0.2f, class_3417.field_15150, 0.6f, 1.2f), c(0.21f, class_3417.field_15008, 0.5f, 1.0f));
        put("cheer", c(0.25f, class_3417.field_14709, 0.6f, 1.2f), c(0.75f, class_3417.field_14815, 0.6f, 1.2f),
                c(1.0f, class_3417.field_14800, 0.5f, 1.0f));
        put("laugh", c(0.10f, class_3417.field_19153, 0.8f, 1.15f), c(1.30f, class_3417.field_19153, 0.7f, 1.3f));
        put("cry", c(0.4f, class_3417.field_15008, 0.6f, 1.4f), c(1.3f, class_3417.field_15139, 0.4f, 1.5f),
                c(2.2f, class_3417.field_15008, 0.5f, 1.5f));
        put("think", c(0.2f, class_3417.field_15175, 0.5f, 0.9f), c(1.5f, class_3417.field_17481, 0.6f, 1.0f),
                c(3.0f, class_3417.field_14725, 0.4f, 1.6f));
        put("flex", c(0.6f, class_3417.field_21866, 0.7f, 0.9f), c(1.2f, class_3417.field_14733, 0.25f, 1.6f),
                c(1.25f, class_3417.field_21866, 0.7f, 0.8f));
        // Close times stack sounds into one hit: 1.05, 1.06 and 1.10 play three sounds almost at
        // once.
        put("victory", c(0.05f, class_3417.field_15018, 0.4f, 1.2f), c(0.25f, class_3417.field_15018, 0.4f, 1.3f),
                c(0.42f, whoosh, 0.7f, 0.8f), c(0.70f, whoosh, 0.6f, 1.2f), c(1.05f, class_3417.field_49785, 0.9f, 1.0f),
                c(1.06f, class_3417.field_15188, 0.7f, 0.9f), c(1.10f, class_3417.field_14815, 0.9f, 0.6f),
                c(1.35f, class_3417.field_14709, 0.6f, 0.8f));
        // Feelings
        put("angry", c(0.05f, class_3417.field_15008, 0.7f, 0.7f), every(1.2f, 0.12f, class_3417.field_14928, 0.5f, 0.8f));
        put("scared", every(0.75f, 0f, class_3417.field_38068, 0.8f, 1.5f), c(0.1f, class_3417.field_15139, 0.6f, 1.6f));
        put("shy", c(0.2f, class_3417.field_38371, 0.5f, 1.2f), c(1.6f, class_3417.field_38371, 0.4f, 1.5f));
        // The same sound plays three times, 0.25 apart, with pitch rising 1.0, 1.26, 1.5.
        put("love", c(0.1f, class_3417.field_14725, 0.5f, 1.0f), c(0.35f, class_3417.field_14725, 0.5f, 1.26f),
                c(0.6f, class_3417.field_14725, 0.5f, 1.5f), c(1.5f, class_3417.field_14741, 0.6f, 1.2f));
        put("bored", c(0.5f, class_3417.field_15175, 0.6f, 0.7f), c(1.25f, class_3417.field_14921, 0.4f, 1.0f),
                c(2.8f, class_3417.field_19149, 0.4f, 1.2f));
        put("surprised", c(0.1f, class_3417.field_14815, 0.7f, 1.6f), c(0.12f, class_3417.field_14793, 0.5f, 2.0f));
        // Workouts
        put("pushups", c(0.7f, class_3417.field_14883, 0.5f, 0.8f), c(1.35f, class_3417.field_14883, 0.4f, 1.1f));
        put("plank", every(2f, 1f, class_3417.field_14883, 0.3f, 0.7f));
        put("squats", c(0.8f, class_3417.field_14883, 0.5f, 0.8f), c(1.6f, cloth, 0.4f, 1.2f));
        put("jumpingjack", c(0.05f, class_3417.field_15018, 0.5f, 1.2f), c(0.45f, cloth, 0.4f, 1.4f));
        put("boxing", c(0.12f, class_3417.field_14625, 0.6f, 1.1f), c(0.45f, class_3417.field_14625, 0.6f, 1.2f),
                c(0.90f, class_3417.field_14840, 0.7f, 1.0f));
        put("stretch", c(0.5f, cloth, 0.4f, 0.8f), c(2.5f, cloth, 0.4f, 0.8f));
        // 1/2.8 is about 0.357 per step. The second cue at 0.18 falls about half a period later at
        // a lower pitch, so steps alternate between 1.2 and 1.0.
        put("jog", every(1f / 2.8f, 0.000f, class_3417.field_14921, 0.35f, 1.2f),
                every(1f / 2.8f, 0.180f, class_3417.field_14921, 0.35f, 1.0f));
        put("headstand", every(3f, 0.1f, cloth, 0.4f, 0.9f));
        put("cartwheel", c(0.3f, whoosh, 0.6f, 1.2f), c(0.90f, whoosh, 0.6f, 1.0f),
                c(1.4f, class_3417.field_15018, 0.6f, 1.0f));
        // A period of 1/0.7 is about 1.43 per stroke.
        put("swim", every(1f / 0.7f, 0.2f, class_3417.field_14818, 0.4f, 1.2f));
        put("kick", c(0.3f, class_3417.field_15018, 0.4f, 1.0f), c(0.7f, whoosh, 0.9f, 0.9f),
                c(0.72f, class_3417.field_14840, 0.7f, 0.9f), c(1.5f, class_3417.field_15018, 0.6f, 0.9f),
                c(1.55f, class_3417.field_14815, 0.5f, 1.0f));
        // Loops
        put("sit", c(0.45f, class_3417.field_15226, 0.7f, 0.8f));
        put("lie", c(0.55f, class_3417.field_15226, 0.7f, 0.7f), every(6f, 3f, class_3417.field_15175, 0.3f, 0.7f));
        put("sleep", every(3.9f, 1.5f, class_3417.field_18062, 0.7f, 0.8f));
        // Service
        put("eat", c(0.4f, class_3417.field_20614, 0.6f, 1.0f), c(0.7f, class_3417.field_20614, 0.6f, 1.1f));
        put("drink", c(0.6f, class_3417.field_20613, 0.6f, 1.0f), c(1.2f, class_3417.field_20613, 0.6f, 1.0f),
                c(2.1f, class_3417.field_19149, 0.5f, 1.0f));
        put("phone", every(0.4f, 0.0f, class_3417.field_15015, 0.15f, 2f),
                c(1.0f, class_3417.field_14622, 0.3f, 1.8f), c(2.4f, class_3417.field_15015, 0.4f, 0.6f),
                c(2.45f, class_3417.field_15204, 0.5f, 2f));
        // 0.6666667 is 2/3, so the first cue fires 1.5 times per second from 0.17. The second cue
        // adds a high-pitched sound every 6, at 4.6.
        put("wait", every(0.6666667f, 0.17f, class_3417.field_15204, 0.2f, 0.8f),
                every(6f, 4.6f, class_3417.field_15204, 0.3f, 2f));
        // Micro
        put("look", c(1.0f, cloth, 0.3f, 1.2f), c(3.0f, cloth, 0.3f, 1.2f));
        put("knock", c(0.15f, class_3417.field_14808, 1f, 0.8f), c(0.45f, class_3417.field_14808, 1f, 0.8f),
                c(0.75f, class_3417.field_14808, 1f, 0.8f));
        put("yawn", c(0.6f, class_3417.field_15175, 0.6f, 0.55f), c(1.6f, class_3417.field_18056, 0.4f, 0.6f));
        put("sneeze", c(0.5f, class_3417.field_15175, 0.4f, 1.6f), c(1.13f, class_3417.field_15076, 1.0f, 1.1f));
        // Dramatics
        put("heropose", c(0.05f, class_3417.field_14869, 0.6f, 0.8f), every(4f, 2f, class_3417.field_14869, 0.4f, 0.9f));
        put("levitate", c(0.05f, class_3417.field_15045, 0.6f, 1.5f), every(4f, 2f, class_3417.field_43154, 0.4f, 1.3f));
        put("fly", c(0.05f, class_3417.field_14572, 0.4f, 1.2f), every(5f, 0.8f, class_3417.field_14869, 0.5f, 0.7f));
        put("cape", c(0.05f, class_3417.field_14869, 0.6f, 0.7f), c(2f, class_3417.field_14869, 0.5f, 0.8f));
        put("cartwheel", c(0.3f, whoosh, 0.6f, 1.2f), c(0.90f, whoosh, 0.6f, 1.0f),
                c(1.4f, class_3417.field_15018, 0.6f, 1.0f));
    }

    /**
     * No instances; the class only holds the static table.
     */
    private EmoteSounds() {
    }

    /**
     * Never returns null: an id with no entry gets an empty immutable list.
     */
    static List<Cue> of(String id) {
        return CUES.getOrDefault(id, List.of());
    }
}
