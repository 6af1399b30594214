/*
 * Plays the note-block melody game by ear. listen lets the melody play until the prompt appears
 * and turns the note_block sounds played meanwhile into note numbers by their pitch. The test
 * repeats melodies of growing length with keys 49 + note, then answers one note wrong to end the
 * game.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1113;

/** G13: Notenblock-Melodie, played back by ear (the note block sounds and their pitches). */
class NoteSeqTest {
	/**
	 * The pitch of each of the four notes; listen matches them within 0.01.
	 */
	private static final float[] PITCH = {0.7f, 0.9f, 1.12f, 1.4f};

	@AfterEach
	void close() {
		Play.close();
	}

	/** Waits until the melody is over and returns its notes (0..3) as heard. */
	static List<Integer> listen(NoteSeq g) {
		var sounds = Play.mc().method_1483().getSoundSystem();
		// Only sounds played after this point belong to the new melody.
		int from = sounds.played().size();
		// Up to 200 frames of 50 ms, 10 s in all, until the prompt appears.
		for (int t = 0; t < 200 && !Play.show(g).contains("Du bist dran"); t++) g.update(0.05);
		List<Integer> notes = new ArrayList<>();
		for (class_1113 s : sounds.played().subList(from, sounds.played().size()))
			for (int i = 0; i < 4; i++)
				if (s.method_4775().method_12832().contains("note_block") && Math.abs(s.method_4782() - PITCH[i]) < 0.01) notes.add(i);
		return notes;
	}

	@Test
	void repeatingTheMelodyMakesItLongerAndAWrongNoteEndsIt() {
		NoteSeq g = Play.open("notes");
		g.reset();
		g.key(49);
		for (int len = 1; len <= 3; len++) {
			List<Integer> notes = listen(g);
			assertEquals(len, notes.size(), "melody " + notes);
			// Keys 49 to 52 answer notes 0 to 3.
			for (int n : notes) g.key(49 + n);
		}
		List<Integer> notes = listen(g);
		// (first + 1) % 4 is always a different note, so this answer is wrong.
		g.key(49 + (notes.get(0) + 1) % 4);
		Play.run(g, 0.5);
		String s = Play.show(g);
		assertTrue((s.contains("\"Falscher Ton!\"") || s.contains("\"Rekord!\"")) && s.contains("Länge 3 · Klick = neu"), s);
	}
}
