/*
 * Starts the brick game with a click and runs it until the score shows a broken brick. Then it
 * keeps serving with the space key and never moves the paddle, until the game-over text appears.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G09: Mauerbrecher. */
class BricksTest {
	@AfterEach
	void close() {
		Play.close();
	}

	@Test
	void theBallBreaksBricksAndThreeLostBallsEndTheGame() {
		Bricks g = Play.open("bricks");
		g.reset();
		Fx.RND.setSeed(9);
		assertTrue(Play.show(g).contains("Klick oder Leertaste zum Starten"));
		g.click(160, 100, 0);
		Play.run(g, 2);
		// "Punkte" followed by a number without a leading zero, so at least 1.
		assertTrue(Play.show(g).matches("(?s).*\"Punkte [1-9]\\d*\".*"), "a brick broke: " + Play.show(g));
		// Capped at 600 rounds so a game that never ends fails instead of hanging.
		for (int t = 0; t < 600 && !Play.show(g).contains(" · Klick = neu"); t++) {
			g.key(32);
			Play.run(g, 1);
		}
		String s = Play.show(g);
		assertTrue(s.contains("\"Vorbei!\"") || s.contains("\"Rekord!\""), "the paddle stood still, the balls got lost: " + s);
	}
}
