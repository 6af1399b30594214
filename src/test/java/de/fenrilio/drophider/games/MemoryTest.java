/*
 * Plays Item-Memory with perfect recall until all 12 pairs are found. turn clicks a card and reads
 * the item drawn at its centre. The test keeps a map of every card it has seen and pairs each new
 * card with a known twin, or else with an unseen card.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G07: Item-Memory; 6 x 4 cards of 34 x 40 (gap 6) from (43, 20) in a 320 x 200 area. */
class MemoryTest {
	@AfterEach
	void close() {
		Play.close();
	}

	/** Turns card i and returns the item it shows. */
	static String turn(Memory g, int i) {
		// For example, card 7 is column 1, row 1, so x = 43 + 40 + 17 = 100 and y = 20 + 46 + 20 =
		// 86.
		int cx = 43 + i % 6 * 40 + 17, cy = 20 + i / 6 * 46 + 20;
		Play.draw(g);
		g.click(cx, cy, 0);
		Play.run(g, 0.3);
		for (var e : Play.draw(g))
			if (e.kind().equals("item") && Math.abs((e.x1() + e.x2()) / 2 - cx) < 4 && Math.abs((e.y1() + e.y2()) / 2 - cy) < 4) return e.text();
		throw new AssertionError("card " + i + " shows no item");
	}

	@Test
	void rememberingTheCardsFindsAllTwelvePairs() {
		Memory g = Play.open("memory");
		g.reset();
		Map<Integer, String> seen = new HashMap<>();
		boolean[] done = new boolean[24];
		for (int i = 0; i < 24; i++) {
			if (done[i]) continue;
			String a = turn(g, i);
			int match = -1;
			// Pairs the card with a seen, unmatched card that shows the same item when there is
			// one.
			for (var e : seen.entrySet()) if (e.getKey() != i && !done[e.getKey()] && e.getValue().equals(a)) match = e.getKey();
			// Otherwise turns the highest unseen card after i.
			for (int k = 23; match < 0 && k > i; k--) if (!done[k] && !seen.containsKey(k)) match = k;
			int j = match;
			String b = turn(g, j);
			seen.put(i, a);
			seen.put(j, b);
			if (a.equals(b)) done[i] = done[j] = true;
			else Play.run(g, 1);
		}
		String s = Play.show(g);
		assertTrue(s.contains("Paare 12/12") && (s.contains("\"Geschafft!\"") || s.contains("\"Rekord!\"")), s);
		assertTrue(Scores.best("memory") >= 1);
	}
}
