/*
 * Reads the 12 x 12 board back from the fill rectangles the game draws and finds the corner region
 * with a breadth-first search. The first test checks that a colour recolours exactly the corner
 * region, and that 22 moves alternating two colours run out. The second plays greedily on seed 4
 * until the game ends, then checks the move count and the stored best score.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G20: Farbflut (12 x 12 cells, 6 colours on keys 1-6, 22 moves). */
class FloodTest {
	/**
	 * The six palette colours in key order; a cell's index here is its colour number, and key 49 +
	 * index picks it, 49 being key 1.
	 */
	private static final List<Integer> COL = List.of(0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00);

	@AfterEach
	void close() {
		Play.close();
	}

	/** The colour index of every cell, from the cell squares drawn (the palette buttons are bigger). */
	static int[] cells(Flood g) {
		Play.run(g, 0.6);
		// Cells are the squares at most 14 wide and at least 10 tall in a palette colour; the
		// palette buttons are wider and drop out. region reads the result as rows of 12 in draw
		// order.
		int[] c = Play.draw(g).stream().filter(e -> e.kind().equals("fill") && e.x2() - e.x1() <= 14 && e.y2() - e.y1() >= 10
				&& COL.contains(e.color())).mapToInt(e -> COL.indexOf(e.color())).toArray();
		// 12 × 12 = 144 cells.
		assertEquals(144, c.length);
		return c;
	}

	/** The cells joined to the top left corner by its colour. */
	static boolean[] region(int[] c) {
		boolean[] in = new boolean[144];
		java.util.ArrayDeque<Integer> q = new java.util.ArrayDeque<>(List.of(0));
		in[0] = true;
		while (!q.isEmpty()) {
			int i = q.poll();
			// Left and right neighbours only within the same row, so cell 11 has no right
			// neighbour 12; up and down are ±12. Indices out of range are dropped by the check
			// below.
			for (int j : new int[] {i % 12 > 0 ? i - 1 : -1, i % 12 < 11 ? i + 1 : -1, i - 12, i + 12})
				if (j >= 0 && j < 144 && !in[j] && c[j] == c[0]) { in[j] = true; q.add(j); }
		}
		return in;
	}

	@Test
	void aColourFloodsTheCornerRegionAndTwentyTwoMovesEndIt() {
		Flood g = Play.open("flood");
		g.key(82);
		int[] c = cells(g);
		boolean[] corner = region(c);
		// A colour other than the corner's, wrapping 5 to 0.
		int other = (c[0] + 1) % 6;
		// Choosing the corner's own colour must not count as a move.
		g.key(49 + c[0]);
		assertTrue(Play.show(g).contains("\"Züge 0/22\""), "the same colour is no move");
		g.key(49 + other);
		int[] expected = c.clone();
		for (int i = 0; i < 144; i++) if (corner[i]) expected[i] = other;
		assertArrayEquals(expected, cells(g), "the corner region (and only it) took the colour");
		assertTrue(Play.show(g).contains("\"Züge 1/22\""));
		// Moves 2 to 22 alternate the two colours, so the region only ever takes cells of those
		// two colours.
		for (int i = 1; i < 22; i++) g.key(49 + (i % 2 == 0 ? other : c[0]));
		Play.run(g, 0.5);
		assertTrue(Play.show(g).contains("\"Keine Züge mehr\""), "only two colours never fill the board");
	}

	/** Always taking the colour that joins the most cells fills this board (seed 4) within the 22 moves. */
	@Test
	void fillingTheWholeBoardWins() {
		Flood g = Play.open("flood");
		Fx.RND.setSeed(4);
		g.key(82);
		int moves = 0;
		// Each pass reads the board, plays one move and counts it, until the end text shows.
		for (int[] c = cells(g); !Play.show(g).contains("Klick = neu"); c = cells(g), moves++) {
			// For each colour other than the corner's, recolours the corner region on a copy and
			// counts the region that results. The biggest count wins, and a tie keeps the lower
			// colour.
			int best = -1, most = -1;
			for (int k = 0; k < 6; k++) {
				int[] t = c.clone();
				boolean[] corner = region(c);
				for (int i = 0; i < 144; i++) if (corner[i]) t[i] = k;
				int n = 0;
				for (boolean b : region(t)) if (b) n++;
				if (k != c[0] && n > most) { most = n; best = k; }
			}
			g.key(49 + best);
		}
		String s = Play.show(g);
		assertTrue(s.contains("\"Geschafft!\"") || s.contains("\"Rekord!\""), s);
		// The end text must report the same number of moves as the loop counted.
		assertTrue(s.contains("\"" + moves + " Züge · Klick = neu\""), s);
		// A win stores a best score above 0 under "flood".
		assertTrue(Scores.best("flood") > 0);
	}
}
