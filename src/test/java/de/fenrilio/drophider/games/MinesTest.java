/*
 * Checks Minesweeper on level Mittel. The level test cycles the levels with key 77 through the
 * status text. The main test plays the same seeded field twice: the first round clicks every cell
 * to set off all mines and records where they lie, and the second round opens only the safe cells
 * and must win.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G05: Minesweeper; level Mittel (16 x 11, 28 mines) has 17 px cells from (24, 12) in a 320 x 200 area. */
class MinesTest {
	@AfterEach
	void close() {
		Play.close();
	}

	static void click(Mines g, int cell, int button) {
		// cell is row * 16 + column; the click hits 8 px into the cell's 17 px square.
		g.click(24 + cell % 16 * 17 + 8, 12 + cell / 16 * 17 + 8, button);
	}

	@Test
	void levelsCycleWithM() {
		Mines g = Play.open("mines");
		assertTrue(Play.show(g).contains("Mittel [M]"));
		g.key(77);
		assertTrue(Play.show(g).contains("Schwer [M]"));
		g.key(77);
		assertTrue(Play.show(g).contains("Leicht [M]"));
		g.key(77);
		assertTrue(Play.show(g).contains("\"28   Zeit: 0 s"), "28 mines to find on Mittel");
	}

	/** Loses once to see where the mines lie, then replays the same field (same seed, same first cell) and wins. */
	@Test
	void firstClickIsSafeAndOpeningEverySafeCellWins() {
		Mines g = Play.open("mines");
		Set<Integer> mines = new HashSet<>();
		for (int round = 0; round < 2; round++) {
			g.key(82);
			// The seed is set after key 82 and before the first click, so both rounds lay the same
			// mines around the same first cell, row 5, column 8.
			Fx.RND.setSeed(5);
			Play.draw(g);
			click(g, 5 * 16 + 8, 0);
			Play.run(g, 1);
			assertTrue(Play.show(g).matches("(?s).*text \\(\\d+,\\d+\\) #\\w+ \"[1-8]\".*"), "the first click opens an area");
			if (round == 0) {
				click(g, 0, 1);
				assertTrue(Play.show(g).contains("\"27   Zeit:"), "a flag counts down");
				click(g, 0, 1);
				// Clicking every cell in turn hits a mine. The 4 s run lets every mine be shown.
				for (int c = 0; c < 176; c++) click(g, c, 0);
				Play.run(g, 4);
				for (var e : Play.draw(g))
					if (e.kind().equals("fill") && e.color() == 0xFF1E1612) mines.add((e.y1() - 13) / 17 * 16 + (e.x1() - 25) / 17);
				assertTrue(Play.show(g).contains("\"Boom!\""));
				assertEquals(28, mines.size(), "every mine went off");
			} else {
				// Skips every cell that held a mine in round 0; the rest are all safe.
				for (int c = 0; c < 176; c++) if (!mines.contains(c)) click(g, c, 0);
				Play.run(g, 1);
				String s = Play.show(g);
				assertTrue(s.contains("\"Geschafft!\"") || s.contains("\"Rekord!\""), s);
				assertTrue(Scores.best("mines") >= 1, "the time is kept as record");
			}
		}
	}
}
