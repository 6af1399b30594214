/*
 * Tests WordGuess alone and in a team round, reading its state through Play.show. The solo test
 * loses one word by guessing letters from Z downwards until seven misses, then seeds the random
 * source the same way again so the next word repeats, and types that word's letters. The team test
 * starts a multiplayer round and lets the other player's guess messages finish the word.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** G15: Wörter raten (alone). */
class WordGuessTest {
	private WordGuess game;

	@AfterEach
	void close() {
		if (game != null && game.mpActive()) game.mpStop();
		Play.close();
	}

	/** Loses a word to learn it, then gets the same word again (same seed) and guesses it letter by letter. */
	@Test
	void sevenMissesLoseAndGuessingEveryLetterWins() {
		WordGuess g = Play.open("words");
		Fx.RND.setSeed(15);
		g.reset();
		int misses = 0;
		// Each guess either raises the miss counter by one or shows the letter in #FFFFFFFF inside
		// the word; the loop stops at the seventh miss.
		for (char c = 'Z'; misses < 7; c--) {
			g.key(c);
			String s = Play.show(g);
			if (s.contains("\"Fehler " + (misses + 1) + "/7\"")) misses++;
			else assertTrue(s.contains("#FFFFFFFF \"" + c + "\""), c + " is shown in the word: " + s);
		}
		Play.run(g, 1);
		// After the loss the word is revealed as "Gesucht war: " followed by capital letters, and
		// this pattern captures it.
		Matcher m = Pattern.compile("\"Gesucht war: ([A-Z]+)\"").matcher(Play.show(g));
		assertTrue(Play.show(g).contains("\"Boom!\"") && m.find(), Play.show(g));
		String word = m.group(1);
		// Reseeding with 15 before Enter makes the next word the same one that was just revealed.
		Fx.RND.setSeed(15);
		g.key(GLFW.GLFW_KEY_ENTER);
		// Repeated letters are typed again as well; the word must still count as solved with 0
		// misses.
		for (char c : word.toCharArray()) g.key(c);
		Play.run(g, 1);
		String s = Play.show(g);
		assertTrue((s.contains("\"Richtig!\"") || s.contains("\"Rekord!\"")) && s.contains(word + " · Klick/Enter = weiter"), s);
		assertTrue(s.contains("\"Fehler 0/7\"") && s.contains("\"Serie 1\""), s);
	}

	@Test
	void teamMatesLettersCountInATeamRound() {
		WordGuess g = game = Play.open("words");
		UUID me = Play.mc().method_1548().method_44717(), alex = UUID.randomUUID();
		Map<UUID, String> players = new LinkedHashMap<>();
		players.put(me, "Tester");
		players.put(alex, "Alex");
		// Seed 4, with me first and Alex second; this call opens the round on word 1 of 5.
		g.mpStart(false, true, 4L, new com.google.gson.JsonObject(), players, me);
		assertTrue(Play.show(g).contains("\"Wort 1/5   Team-Punkte 0\""), Play.show(g));
		// Alex sends every letter from A to Z, so the word is complete whatever it is, counting
		// his letters towards the team.
		for (char c = 'A'; c <= 'Z'; c++)
			g.mpMessage(alex, JsonParser.parseString("{\"k\":\"g\",\"c\":\"" + c + "\",\"r\":0}").getAsJsonObject());
		Play.run(g, 1);
		String s = Play.show(g);
		assertTrue(s.contains("nächstes Wort gleich …"), "Alex's letters finished the word: " + s);
		// Two more seconds carry the round on to word 2 of 5.
		Play.run(g, 2);
		assertTrue(Play.show(g).contains("\"Wort 2/5   Team-Punkte "), Play.show(g));
	}
}
