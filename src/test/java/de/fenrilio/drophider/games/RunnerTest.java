/*
 * Starts the cart ride with a fixed seed and never jumps: it checks the distance score after one
 * second, then waits for the crash screen.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G10: Lorenfahrt. */
class RunnerTest {
	@AfterEach
	void close() {
		Play.close();
	}

	@Test
	void distanceScoresUntilTheCartHitsAnObstacle() {
		Runner g = Play.open("runner");
		g.reset();
		Fx.RND.setSeed(10);
		assertTrue(Play.show(g).contains("Leertaste oder Klick zum Starten"));
		g.key(32);
		Play.run(g, 1);
		assertTrue(Play.show(g).contains("\"14\""), "140 px/s for a second is 14 points: " + Play.show(g));
		// Waits up to 120 half-second runs, 60 s, for the end line.
		for (int t = 0; t < 120 && !Play.show(g).contains(" Punkte · Klick = neu"); t++) Play.run(g, 0.5);
		String s = Play.show(g);
		assertTrue(s.contains("\"Entgleist!\"") || s.contains("\"Rekord!\""), "never jumped, so it crashed: " + s);
	}
}
