/*
 * Plays Höher/Tiefer to the end, always guessing toward the likelier side of the open card, and
 * after each turn checks the streak and the hearts drawn against a count kept by the test.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** G14: Höher/Tiefer; the open card is drawn at (110, 100), its value in its top left corner. */
class HighLowTest {
	@AfterEach
	void close() {
		Play.close();
	}

	static int card(HighLow g) {
		// The value text sits at a fixed offset, 27 px left of and 39 px above the card position;
		// parseInt fails the test if that text is not a number.
		for (var e : Play.draw(g)) if (e.kind().equals("text") && e.x1() == 110 - 27 && e.y1() == 100 - 39) return Integer.parseInt(e.text());
		throw new AssertionError("no open card");
	}

	static int count(String s, String what) {
		// split with limit -1 keeps trailing empty parts, so pieces minus one is the number of
		// matches even at the end of the string; what is read as a regex.
		return s.split(what, -1).length - 1;
	}

	/** Guesses until three lives are gone; each turn a same or higher/lower card (as guessed) counts, else a heart is lost. */
	@Test
	void rightGuessesBuildTheStreakAndThreeWrongOnesEndIt() {
		HighLow g = Play.open("highlow");
		g.reset();
		int streak = 0, lives = 3;
		while (lives > 0) {
			int cur = card(g);
			// Guesses higher on 7 or less and lower above 7.
			boolean higher = cur <= 7;
			g.key(higher ? GLFW.GLFW_KEY_UP : GLFW.GLFW_KEY_DOWN);
			Play.run(g, 0.4);
			int next = card(g);
			// An equal card counts as right for either guess.
			if (next == cur || higher == next > cur) streak++;
			else lives--;
			String s = Play.show(g);
			assertTrue(s.contains("\"Serie " + streak + "\""), cur + " -> " + next + ": " + s);
			assertEquals(lives, count(s, "#FFFF5F57 \"♥\""), "hearts left");
		}
		assertTrue(Play.show(g).contains("\"Serie " + streak + " · Klick = neu\""), Play.show(g));
	}
}
