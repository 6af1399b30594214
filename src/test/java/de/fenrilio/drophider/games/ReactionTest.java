/*
 * Plays the reaction test with key 32. One press before the signal restarts the round. Five
 * presses, each after JETZT! appears, give an average that is kept as a record.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G12: Reaktionstest. */
class ReactionTest {
	@AfterEach
	void close() {
		Play.close();
	}

	@Test
	void earlyPressesRestartAndFiveReactionsGiveTheAverage() {
		Reaction g = Play.open("reaction");
		g.reset();
		assertTrue(Play.show(g).contains("Klick zum Starten"));
		g.key(32);
		assertTrue(Play.show(g).contains("Warten …"));
		g.key(32);
		assertTrue(Play.show(g).contains("Zu früh! Klick = nochmal"), "pressed before the lamp");
		g.key(32);
		for (int round = 0; round < 5; round++) {
			// Waits up to 100 frames, 5 s, for the signal.
			for (int t = 0; t < 100 && !Play.show(g).contains("JETZT!"); t++) g.update(0.05);
			g.key(32);
		}
		String s = Play.show(g);
		assertTrue(s.contains("Durchschnitt: "), s);
		// No result slot may still show the dash placeholder after five rounds.
		assertEquals(0, s.split("\"–\"", -1).length - 1, "five times shown: " + s);
		assertTrue(Scores.best("reaction") > 0, "the average is kept (lower is better)");
	}
}
