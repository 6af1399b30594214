/*
 * Starts the flapping game and flaps six times, 0.3 time units apart, to stay airborne before the
 * first pipe. Then it stops flapping and lets 1.5 units pass, so the chicken hits the ground and
 * the round ends with 0 points.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G06: Flatter-Huhn. */
class FlappyTest {
	@AfterEach
	void close() {
		Play.close();
	}

	@Test
	void flappingKeepsTheChickenUpAndTheGroundEndsTheRound() {
		Flappy g = Play.open("flappy");
		g.reset();
		assertTrue(Play.show(g).contains("Leertaste oder Klick zum Starten"));
		for (int i = 0; i < 6; i++) {
			// Key 32 is the space key named in the start text.
			g.key(32);
			Play.run(g, 0.3);
		}
		String s = Play.show(g);
		assertFalse(s.contains("Autsch!") || s.contains("Rekord!"), "still flying before the first pipe: " + s);
		Play.run(g, 1.5);
		s = Play.show(g);
		assertTrue(s.contains("\"Autsch!\"") && s.contains("\"0 Punkte · Klick/R = neu\""), "fell to the ground: " + s);
	}
}
