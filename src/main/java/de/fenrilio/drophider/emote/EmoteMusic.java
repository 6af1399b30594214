/*
 * Builds a fixed table of emote songs when the class loads and hands them out by id. The static
 * block calls track once per song, passing channels that ch turns from step strings into one int
 * array per step: empty for a rest, {12} for "x", or the notes of a chord. The helper rep repeats
 * a pattern. Callers fetch a Track with of, use stepsPerSecond for timing, and convert each stored
 * note to a playback pitch with pitch. TRACKS is written only during class initialization and only
 * read afterwards.
 */
package de.fenrilio.drophider.emote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;

/** Note-block music for the emotes, parsed from note strings and played on the
 *  vanilla note block sounds.
 *
 *  Notes are semitone numbers mapped onto note-block pitch ({@link #pitch});
 *  12 = pitch 1.0.  Tracks are strings of steps, "|" only separates bars:
 *      "x"          percussion hit (note 12, pitch 1.0, used for kick/snare/hat)
 *      "10+13"      a chord — several notes sounded together
 *      "-"          rest
 *  Timing comes from the tempo: each step is one eighth note
 *  (60 / bpm / 2 seconds). */
final class EmoteMusic {

    /** One instrument line.  vol = 0..1. */
    record Channel(class_6880<class_3414> instrument, float vol, int[][] steps) {}
    /** The song.  bpm = its tempo. */
    record Track(float bpm, List<Channel> channels) {
        /** Eighth-note steps per second, from the tempo. */
        float stepsPerSecond() { return bpm / 60f * 2f; }
    }

    /**
     * A second track call with the same id would replace the first entry; the ids registered below
     * are all distinct.
     */
    private static final Map<String, Track> TRACKS = new HashMap<>();

    static {
        // Instruments
        var PLING = class_3417.field_14622;
        // These locals exist only inside the static block and must have the class_6880<class_3414>
        // type that ch expects.
        var BASS  = class_3417.field_14624;
        var KICK  = class_3417.field_15047;
        var SNARE = class_3417.field_14708;
        var HAT   = class_3417.field_15204;

        // rep adds a space after each copy so copies don't run together. The 8-step pattern
        // repeated 4 times gives 32 steps, four bars, with a hit on every other step.
        String four    = rep("x - x - x - x -", 4);
        // Hits on the third and seventh step of each 8-step bar.
        String back    = rep("- - x - - - x -", 4);
        // Hits on every second step, between the hits of four.
        String off     = rep("- x - x - x - x", 4);

        // At 104 bpm, stepsPerSecond is 104 / 60 * 2 ≈ 3.47, so the 32 steps last about 9.2
        // seconds.
        track("macarena", 104,
                ch(PLING, 0.55f,  "13 13 15 13 10 - 13 - | 13 15 17 15 13 - 10 - | 15 15 17 15 13 - 10 8 | 10 - 8 - 6 - - -"),
                ch(BASS,  0.70f,  "6 - 6 6 - 6 - 6 | 1 - 1 1 - 1 - 1 | 3 - 3 3 - 3 - 3 | 11 - 11 11 - 11 - 11"),
                ch(KICK,  0.60f,  rep("x - - - x - - -", 4)), ch(SNARE, 0.40f, back),
                ch(HAT,   0.25f,  off), ch(class_3417.field_18309, 0.25f, rep("x - - x - - x -", 4)));
        // The bass line is built by concatenation; the trailing space from rep keeps "15" and "8"
        // from fusing into the single token "158".
        track("disco", 118,
                ch(class_3417.field_14793, 0.40f, "22 - 20 22 - 18 - 15 | 20 - 18 20 - 15 - 13 | 22 - 20 22 - 24 - 22 | 20 - 18 15 - 13 - -"),
                ch(BASS, 0.70f, rep("3 15 3 15 3 15 3 15", 1) + rep("8 20 8 20 8 20 8 20", 1) + rep("3 15 3 15 3 15 3 15", 1) + "8 20 8 20 10 22 10 22"),
                ch(KICK, 0.60f, four), ch(SNARE, 0.40f, back), ch(HAT, 0.30f, off));
        track("dance", 120,
                ch(PLING, 0.45f, "11 15 18 15 11 15 18 15 | 13 17 20 17 13 17 20 17 | 15 18 22 18 15 18 22 18 | 6 10 13 10 6 10 13 18"),
                ch(BASS,  0.70f, "11 - 11 - 11 - 11 11 | 13 - 13 - 13 - 13 13 | 15 - 15 - 15 - 15 15 | 6 - 6 - 6 - 6 6"),
                ch(KICK,  0.60f, four), ch(SNARE, 0.45f, back), ch(HAT, 0.25f, off));
        track("shuffle", 128,
                ch(PLING, 0.45f, "15 - 15 18 - 15 - 22 | 20 - 18 - 15 - 13 - | 15 - 15 18 - 15 - 22 | 24 - 22 - 20 - 18 -"),
                ch(BASS,  0.75f, "- 3 - 3 - 3 - 3 | - 3 - 3 - 3 - 3 | - 11 - 11 - 11 - 11 | - 13 - 13 - 13 - 13"),
                ch(KICK,  0.70f, four), ch(SNARE, 0.40f, back), ch(HAT, 0.30f, rep("x x x x x x x x", 4)));
        track("floss", 124,
                ch(class_3417.field_18311, 0.40f, "10 13 17 13 10 13 17 20 | 8 11 15 11 8 11 15 18 | 6 10 13 10 6 10 13 18 | 8 11 15 18 20 18 15 11"),
                ch(BASS, 0.60f, "10 - 10 - 10 - 10 - | 8 - 8 - 8 - 8 - | 6 - 6 - 6 - 6 - | 8 - 8 - 8 - 8 -"),
                ch(KICK, 0.60f, four), ch(SNARE, 0.40f, back));
        track("robot", 120,
                ch(class_3417.field_18311, 0.40f, "6 6 18 6 13 6 18 13 | 3 3 15 3 10 3 15 10 | 1 1 13 1 8 1 13 8 | 3 3 15 3 10 15 22 15"),
                ch(class_3417.field_18308, 0.35f, "- - - - - - - - | - - - 22 - - - 20 | - - - - - - - - | - - - 18 - 20 - 22"),
                ch(KICK, 0.60f, rep("x - - x x - - -", 4)), ch(SNARE, 0.45f, back),
                ch(HAT, 0.20f, rep("x x x x x x x x", 4)));
        track("chicken", 150,
                ch(class_3417.field_18312, 0.50f, "13 15 13 10 13 15 13 10 | 8 10 8 5 8 10 13 - | 13 15 13 10 13 15 17 18 | 17 15 13 8 10 8 6 -"),
                ch(class_3417.field_14776, 0.30f, "- - - - - - - - | - - - - - - 18 - | - - - - - - - - | - - - - - - 18 -"),
                ch(BASS, 0.60f, "6 - 13 - 6 - 13 - | 1 - 8 - 1 - 8 - | 6 - 13 - 6 - 13 - | 1 - 8 - 6 - - -"),
                ch(SNARE, 0.35f, back));
        // Bars here have six steps, 24 in all, and the second channel sounds two notes per chord
        // step, e.g. "10+13".
        track("sway", 100,
                ch(class_3417.field_14989, 0.45f, "13 - 15 13 10 - | 8 - 10 8 5 - | 10 - 13 15 13 - | 11 10 8 - - -"),
                ch(class_3417.field_15114, 0.35f, "- - 10+13 - 10+13 - | - - 8+13 - 8+13 - | - - 10+15 - 10+15 - | - - 8+11 - 8+11 -"),
                ch(BASS, 0.60f, "6 - - - - - | 1 - - - - - | 3 - - - - - | 11 - - - - -"));
        // At 160 bpm there are about 5.33 steps per second, so the 32 steps take 6 seconds.
        track("headbang", 160,
                ch(class_3417.field_14903, 0.60f, "3+10 3+10 3+10 - 3+10 3+10 6+13 - | 8+15 8+15 8+15 - 6+13 6+13 5+12 - | 3+10 3+10 3+10 - 3+10 3+10 6+13 - | 11+18 - 10+17 - 8+15 - 6+13 -"),
                ch(BASS, 0.70f, "3 3 3 - 3 3 6 - | 8 8 8 - 6 6 5 - | 3 3 3 - 3 3 6 - | 11 - 10 - 8 - 6 -"),
                ch(KICK, 0.65f, rep("x x x x x x x x", 4)), ch(SNARE, 0.50f, back));
        // The fourth channel reuses KICK with pitched notes: note 18 plays at about 1.41 and note
        // 8 at about 0.79.
        track("drums", 140,
                ch(KICK,  0.70f, "x - - x - - x - | x - x - - - x - | x - - x - - x - | x - x - - - - -"),
                ch(SNARE, 0.55f, "- - x - - - x - | - - x - x x x x | - - x - - - x - | - - x - x - x x"),
                ch(HAT,   0.30f, "x x x x x x x x | x x x x - - - - | x x x x x x x x | x x x x - - - -"),
                ch(KICK,  0.60f, "- - - - - - - - | - - - - 18 15 12 8 | - - - - - - - - | - - - - 20 18 15 12"),
                ch(class_3417.field_18309, 0.20f, rep("x - - - - - - -", 4)));
        track("djset", 124,
                ch(PLING, 0.40f, "- - 15+18+22 - - - 15+18+22 - | - - 11+15+18 - - - 11+15+18 - | - - 13+18+22 - - - 13+18+22 - | - - 13+17+20 - - - 13+17+20 -"),
                ch(BASS,  0.75f, "- 3 - 3 - 3 3 - | - 11 - 11 - 11 11 - | - 6 - 6 - 6 6 - | - 13 - 13 - 13 13 -"),
                ch(KICK,  0.70f, four), ch(SNARE, 0.40f, back), ch(HAT, 0.30f, off));
        track("guitar", 140,
                ch(class_3417.field_14903, 0.60f, "3+10 - 3+10 3+10 - 3+10 - - | 11+18 - 11+18 11+18 - 11+18 - - | 6+13 - 6+13 6+13 - 6+13 - - | 13+20 - 13+20 - 15+22 - 13+20 -"),
                ch(BASS, 0.65f, "3 3 3 3 3 3 3 3 | 11 11 11 11 11 11 11 11 | 6 6 6 6 6 6 6 6 | 13 13 13 13 15 15 13 13"),
                ch(KICK, 0.60f, rep("x - - - x x - -", 4)), ch(SNARE, 0.50f, back), ch(HAT, 0.20f, off));
        track("wisps", 90,
                ch(class_3417.field_14725, 0.40f, "15 18 22 18 15 18 22 24 | 13 17 20 17 13 17 20 22 | 11 15 18 15 11 15 18 22 | 13 17 20 22 24 22 20 17"),
                ch(class_3417.field_14793, 0.25f,"3 - - - - - - - | 1 - - - - - - - | 11 - - - - - - - | 1 - - - - - - -"));
        track("zombie", 95,
                ch(class_3417.field_18310, 0.60f,  "3 - - - 3 - 2 - | 1 - - - 1 - 2 - | 3 - - - 3 - 2 - | 0 - - - 1 - 2 -"),
                ch(class_3417.field_14793, 0.30f,"15 - 14 - 15 - 18 - | 17 - 15 - 14 - 10 - | 15 - 14 - 15 - 22 - | 21 - 18 - 17 - 14 -"),
                ch(SNARE, 0.25f, rep("- - - - x - - -", 4)));
        track("spin", 96,
                ch(class_3417.field_14793, 0.40f, "18 22 20 22 18 22 20 22 | 17 20 18 20 17 20 18 20 | 15 18 17 18 15 18 17 18 | 13 17 15 17 13 - - -"),
                ch(class_3417.field_15114, 0.30f,  "6 - 13 - 10 - 13 - | 5 - 13 - 8 - 13 - | 3 - 10 - 6 - 10 - | 1 - 8 - 5 - - -"));
        // At 70 bpm there are about 2.33 steps per second, so 32 steps take about 13.7 seconds.
        track("yoga", 70,
                ch(class_3417.field_14725, 0.35f, "13 - 15 - 18 - 20 - | 18 - 15 - 13 - - - | 10 - 13 - 15 - 18 - | 15 - 13 - 10 - - -"),
                ch(class_3417.field_15114, 0.30f, "6+13 - - - - - - - | 3+10 - - - - - - - | 1+8 - - - - - - - | 3+10 - - - - - - -"));
    }

    /** Builds an instrument line from a step-string; "|" bar separators are ignored. */
    private static Channel ch(class_6880<class_3414> inst, float vol, String pattern) {
        // Each list entry is one step, so an entry's index is its position in time.
        List<int[]> out = new ArrayList<>();
        // Bar marks become spaces, and splitting on runs of whitespace drops them and any extra
        // spacing. An empty pattern still yields one empty token, which reaches parseInt and
        // throws.
        for (String tok : pattern.replace("|", " ").trim().split("\\s+")) {
            // A rest is stored as a zero-length array rather than skipped, so later steps keep
            // their timing.
            if (tok.equals("-")) out.add(new int[0]);
            else if (tok.equals("x")) out.add(new int[] { 12 }); // percussion = base pitch
            else {
                // Chord tokens split on "+": "3+10" becomes {3, 10}. Any other non-numeric token
                // makes parseInt throw NumberFormatException, which fails the static initializer.
                String[] parts = tok.split("\\+");
                int[] notes = new int[parts.length];
                for (int i = 0; i < parts.length; i++) notes[i] = Integer.parseInt(parts[i]);
                out.add(notes);
            }
        }
        // toArray sizes the new int[][] to the list, one row per step.
        return new Channel(inst, vol, out.toArray(new int[0][]));
    }

    private static void track(String id, float bpm, Channel... chs) {
        // List.of copies the varargs into an unmodifiable list and throws on a null channel.
        TRACKS.put(id, new Track(bpm, java.util.List.of(chs)));
    }

    /**
     * rep("x -", 2) gives "x - x - ". The trailing space is harmless because ch trims and splits
     * on whitespace.
     */
    private static String rep(String s, int n) { return (s + " ").repeat(n); }

    /**
     * Only static members are used, so no instances are made.
     */
    private EmoteMusic() {}

    /**
     * Returns null for an id that was never registered.
     */
    static Track of(String id) { return TRACKS.get(id); }

    /** Note -> note-block pitch: 12 = 1.0, one semitone per step. */
    static float pitch(int note) {
        // Each step of note is one equal-tempered semitone: pitch(12) = 1.0, pitch(24) = 2.0,
        // pitch(0) = 0.5 and pitch(18) ≈ 1.414. The notes used here span 0 to 24, so pitches stay
        // within 0.5 to 2.0.
        return (float) Math.pow(2.0, (note - 12) / 12.0);
    }
}
