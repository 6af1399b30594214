/*
 * Checks 2048 Drop by dropping blocks into columns with clicks and reading the numbers drawn on
 * the 5 x 7 board back into a map from "col,row" to label. The sorted map compares equal to Map.of
 * whatever the drawing order.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G04: 2048 Drop; in a 320 x 200 area the 5 x 7 board has 22 px cells from (68, 34). */
class Game2048Test {
	@AfterEach
	void close() {
		Play.close();
	}

	/** "col,row" -> label of every block lying on the board. */
	static Map<String, String> board(Game2048 g) {
		Map<String, String> b = new TreeMap<>();
		for (var e : Play.draw(g)) {
			// A text's centre picks its cell. A centre at (79, 167) gives column (79 - 68) / 22 =
			// 0 and row (167 - 34) / 22 = 6, the bottom row; 68 + 110 is the right edge of the
			// five columns.
			int cx = (e.x1() + e.x2()) / 2, cy = (e.y1() + e.y2()) / 2;
			if (e.kind().equals("text") && cx >= 68 && cx < 68 + 110 && cy >= 34)
				b.put((cx - 68) / 22 + "," + (cy - 34) / 22, e.text());
		}
		return b;
	}

	static void drop(Game2048 g, int col) {
		Play.draw(g);
		g.click(68 + col * 22 + 11, 100, 0);
		// 1.5 s lets the block fall and any merges finish before the board is read.
		Play.run(g, 1.5);
	}

	@Test
	void equalBlocksMergeAndChainSideways() {
		Game2048 g = Play.open("drop2048");
		g.reset();
		drop(g, 0);
		assertEquals(Map.of("0,6", "2"), board(g));
		drop(g, 0);
		assertEquals(Map.of("0,6", "4"), board(g), "2 on 2 makes 4");
		drop(g, 1);
		drop(g, 1);
		// The second 2 in column 1 makes a 4 beside the 4 in column 0, and the two merge into a
		// single 8 in column 1.
		assertEquals(Map.of("1,6", "8"), board(g), "the new 4 swallows the 4 beside it");
		String s = Play.show(g);
		assertTrue(s.contains("\"Punkte\"") && s.contains("\"16\""), "4 + 4 + 8 points: " + s);
	}
}
