/*
 * Solves a lights-out level from the drawn board and plays the solution by clicking lamp centres,
 * then checks that every lamp goes dark, the next level opens and a record is kept.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_332;

/** G19: Lampen-Rätsel (5 x 5, a click toggles a lamp and its neighbours). */
class LampsTest {
	@AfterEach
	void close() {
		Play.close();
	}

	/** The 25 lamp faces in drawing order (lit: 0xFFFFB066, dark: 0xFF4A2E1C). */
	static List<class_332.Entry> lamps(Lamps g) {
		return Play.draw(g).stream().filter(e -> e.kind().equals("fill") && e.x2() - e.x1() > 25
				&& (e.color() == 0xFFFFB066 || e.color() == 0xFF4A2E1C)).toList();
	}

	/** Solves "lights out" over GF(2): which lamps to click so that every lamp ends dark. */
	static List<Integer> solve(List<class_332.Entry> lamps) {
		// Each row j is one equation over GF(2). Bits 0 to 24 mark the lamps whose click toggles
		// lamp j: lamp j itself and its neighbours at Manhattan distance 1. Bit 25 is 1 when lamp
		// j is lit. For example, j = 0 gets bits 0, 1 and 5.
		long[] rows = new long[25];
		for (int j = 0; j < 25; j++) {
			for (int i = 0; i < 25; i++)
				if (Math.abs(i % 5 - j % 5) + Math.abs(i / 5 - j / 5) <= 1) rows[j] |= 1L << i;
			if (lamps.get(j).color() == 0xFFFFB066) rows[j] |= 1L << 25;
		}
		List<Integer> clicks = new ArrayList<>();
		int[] pivot = new int[25];
		int r = 0;
		// Gauss-Jordan elimination. For each column c it finds a row at or below r with bit c set,
		// swaps that row up to r and XORs it out of every other row that has bit c.
		for (int c = 0; c < 25; c++) {
			int p = r;
			while (p < 25 && (rows[p] >> c & 1) == 0) p++;
			if (p == 25) continue;
			long t = rows[p]; rows[p] = rows[r]; rows[r] = t;
			for (int q = 0; q < 25; q++) if (q != r && (rows[q] >> c & 1) == 1) rows[q] ^= rows[r];
			pivot[r++] = c;
		}
		// Free variables stay 0, so each pivot lamp is clicked exactly when the right-hand bit of
		// its row is 1.
		for (int k = 0; k < r; k++) if ((rows[k] >> 25 & 1) == 1) clicks.add(pivot[k]);
		return clicks;
	}

	@Test
	void switchingEveryLampOffClearsTheLevel() {
		Lamps g = Play.open("lamps");
		g.key(82);
		List<class_332.Entry> lamps = lamps(g);
		assertEquals(25, lamps.size());
		// Keeps only the digits that follow Level in the shown text.
		String level = Play.show(g).replaceAll("(?s).*\"Level (\\d+)\".*", "$1");
		List<Integer> clicks = solve(lamps);
		for (int i : clicks) {
			var e = lamps.get(i);
			g.click((e.x1() + e.x2()) / 2.0, (e.y1() + e.y2()) / 2.0, 0);
		}
		// The move counter must equal the number of clicks made.
		assertTrue(Play.show(g).contains("\"Züge " + clicks.size() + " / Ziel "));
		Play.run(g, 0.3);
		assertTrue(lamps(g).stream().allMatch(e -> e.color() == 0xFF4A2E1C), "all lamps dark");
		Play.run(g, 1.5);
		assertTrue(Play.show(g).contains("\"Level " + (Integer.parseInt(level) + 1) + "\""), "next level");
		assertTrue(Scores.best("lamps") >= Integer.parseInt(level));
	}
}
