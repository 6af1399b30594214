/*
 * Checks the sliding puzzle by reading tile numbers back into a 16-cell array. While it reads,
 * board also records the four column centres and the four row centres, and click uses them to hit
 * cells. The test clicks a cell off the gap's row and column, which must do nothing, and then the
 * far end of the gap's row, which must shift every tile in between one step toward the gap.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G18: Schiebepuzzle. */
class SlideTest {
	/**
	 * Shared between board and click, so board must run before click uses these centres.
	 */
	private static final TreeSet<Integer> XS = new TreeSet<>(), YS = new TreeSet<>();

	@AfterEach
	void close() {
		Play.close();
	}

	/** Cell (0..15) -> tile number (0 = gap), read from the numbers drawn; XS/YS keep the 4 column and row centres. */
	static int[] board(Slide g) {
		// Half a second lets any slide finish before the tiles are read.
		Play.run(g, 0.5);
		// Number texts with y1 at or above 12 are not counted as tiles.
		List<int[]> tiles = Play.draw(g).stream().filter(e -> e.kind().equals("text") && e.text().matches("\\d+") && e.y1() > 12)
				.map(e -> new int[] {(e.x1() + e.x2()) / 2, (e.y1() + e.y2()) / 2, Integer.parseInt(e.text())}).toList();
		XS.clear();
		YS.clear();
		for (int[] t : tiles) {
			if (XS.stream().noneMatch(x -> Math.abs(x - t[0]) < 4)) XS.add(t[0]);
			if (YS.stream().noneMatch(y -> Math.abs(y - t[1]) < 4)) YS.add(t[1]);
		}
		assertEquals(4, XS.size());
		int[] b = new int[16];
		for (int[] t : tiles) b[index(YS, t[1]) * 4 + index(XS, t[0])] = t[2];
		return b;
	}

	private static int index(TreeSet<Integer> s, int v) {
		// Counts the centres below v + 4, so a value within 4 px of a centre maps to that centre's
		// index.
		return s.headSet(v + 4).size() - 1;
	}

	static void click(Slide g, int cell) {
		g.click(XS.stream().toList().get(cell % 4), YS.stream().toList().get(cell / 4), 0);
	}

	@Test
	void aClickSlidesTheTilesBetweenItAndTheGap() {
		Slide g = Play.open("slide");
		g.reset();
		int[] b = board(g);
		int gap = 0;
		while (b[gap] != 0) gap++;
		// far is the end of the gap's row farthest from it: a gap in column 0 or 1 gives column 3,
		// otherwise column 0, so at least two tiles move.
		int far = gap % 4 < 2 ? gap / 4 * 4 + 3 : gap / 4 * 4;
		// One row down and one column right, with wraparound, never lies in the gap's row or
		// column.
		int diag = (gap / 4 + 1) % 4 * 4 + (gap % 4 + 1) % 4;
		click(g, diag);
		assertTrue(Play.show(g).contains("Züge 0"), "a tile off the gap's row and column stays");
		click(g, far);
		int[] a = board(g);
		int step = far > gap ? 1 : -1, n = Math.abs(far - gap);
		// Each cell from the gap toward far now holds the tile that was one step further along.
		for (int c = gap; c != far; c += step) assertEquals(b[c + step], a[c], "tile moved towards the gap");
		assertEquals(0, a[far]);
		assertTrue(Play.show(g).contains("Züge " + n), "each moved tile counts");
	}
}
