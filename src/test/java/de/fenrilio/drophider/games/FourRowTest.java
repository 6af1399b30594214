/*
 * Plays Vier in Reihe only through what the game draws. board reads the 6 x 7 grid back from the
 * filled discs. drop clicks a column and runs time so that the disc falls and the bot answers. The
 * small helpers count, copy and judge boards, so the tests can check each bot reply against a
 * plain search for immediate wins. The second test plays 40 games with random red moves and stops
 * each game before red could win or fill the board.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G17: Vier in Reihe against the alpha-beta bot. */
class FourRowTest {
	@AfterEach
	void close() {
		Play.close();
	}

	/** board[row][col] = 1 (red, you) or 2 (yellow, bot), read from the discs drawn on the 7 x 6 board at (76, 26). */
	static int[][] board(FourRow g) {
		int[][] b = new int[6][7];
		for (var e : Play.draw(g)) {
			// The disc colour decides the owner; a fill in any other colour gets 0 and is skipped.
			int who = e.color() == 0xFFE53935 ? 1 : e.color() == 0xFFF4D03F ? 2 : 0;
			// Only fills 14 px wide count as discs. Adding 9 to y1 gives the cell's top edge, so a
			// disc with y1 = 137 lies in row (137 + 9 - 26) / 24 = 5, the bottom row.
			if (!e.kind().equals("fill") || who == 0 || e.x2() - e.x1() != 14 || e.y1() + 9 < 26) continue;
			b[(e.y1() + 9 - 26) / 24][(e.x1() + 7 - 76) / 24] = who;
		}
		return b;
	}

	/** Clicks a column, then lets the disc fall and the bot answer. */
	static int[][] drop(FourRow g, int col) {
		Play.draw(g);
		// x = 76 + col * 24 + 12 is the middle of the column. y = 100 lies inside the board, which
		// spans 26 to 170.
		g.click(76 + col * 24 + 12, 100, 0);
		// 1.3 s covers both the fall and the bot's reply, so board reads a settled position.
		Play.run(g, 1.3);
		return board(g);
	}

	@Test
	void discsFallAndTheBotBlocksAColumn() {
		FourRow g = Play.open("fourrow");
		g.reset();
		int[][] b = drop(g, 0);
		assertEquals(1, b[5][0], "the disc lands at the bottom");
		assertEquals(1, count(b, 2), "the bot answered with one disc");
		// Two more red discs would make three red in column 0, so the bot must have put a yellow
		// disc somewhere in that column.
		for (int i = 0; i < 2; i++) b = drop(g, 0);
		boolean blocked = false;
		for (int[] row : b) blocked |= row[0] == 2;
		assertTrue(blocked, "three red in column 0 get blocked");
		assertTrue(Play.show(g).contains("Siege 0"));
	}

	@Test
	void botKeepsAWinAtHandAndBlocksEveryThreat() {
		FourRow g = Play.open("fourrow");
		// The fixed seed here and the reseeding of Fx.RND for each game make every run play the
		// same 40 games.
		Random rnd = new Random(17);
		for (int game = 0; game < 40; game++) {
			g.reset();
			Fx.RND.setSeed(game);
			int[][] b = board(g);
			while (!wins(b, 2)) {
				List<Integer> free = free(b);
				int col = free.get(rnd.nextInt(free.size()));
				int[][] before = copyWith(b, col, 1);
				// before is the board after red's move but before the bot's answer. The game stops
				// when red would win or the board would be full, so every checked position is one
				// the bot has to answer.
				if (wins(before, 1) || free(before).isEmpty()) break;
				b = drop(g, col);
				int bot = -1;
				// The bot's column is the cell that is yellow in b but empty in before; it stays
				// -1 when no yellow disc appeared.
				for (int c = 0; c < 7; c++) for (int r = 0; r < 6; r++) if (b[r][c] == 2 && before[r][c] == 0) bot = c;
				// win lists the columns where yellow would win at once, threat the columns where
				// red would win with its next disc.
				List<Integer> win = winning(before, 2), threat = winning(before, 1);
				// With a win at hand the bot may take a forced win a move later (equal score), but never gives it away.
				if (!win.isEmpty()) assertTrue(wins(b, 2) || winning(b, 1).isEmpty(), "bot gives away its win " + win + ", played " + bot);
				else if (!threat.isEmpty()) assertTrue(threat.contains(bot), "bot misses the block " + threat + ", played " + bot);
			}
		}
	}

	private static int count(int[][] b, int who) {
		int n = 0;
		for (int[] r : b) for (int v : r) if (v == who) n++;
		return n;
	}

	private static List<Integer> free(int[][] b) {
		List<Integer> f = new ArrayList<>();
		for (int c = 0; c < 7; c++) if (b[0][c] == 0) f.add(c);
		return f;
	}

	private static int[][] copyWith(int[][] b, int col, int who) {
		int[][] n = new int[6][];
		for (int r = 0; r < 6; r++) n[r] = b[r].clone();
		// Fills the lowest empty cell of col, as a dropped disc would. Returns null for a full
		// column, which callers avoid by choosing only from free.
		for (int r = 5; r >= 0; r--) if (n[r][col] == 0) { n[r][col] = who; return n; }
		return null;
	}

	/** Columns where {@code who} would complete four at once. */
	private static List<Integer> winning(int[][] b, int who) {
		List<Integer> w = new ArrayList<>();
		for (int c : free(b)) if (wins(copyWith(b, c, who), who)) w.add(c);
		return w;
	}

	private static boolean wins(int[][] b, int who) {
		int[][] dirs = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
		for (int r = 0; r < 6; r++) for (int c = 0; c < 7; c++) for (int[] d : dirs) {
			int k = 0;
			// k counts same-colour cells from (r, c) in direction d and stops at the board edge.
			// Four in a row right, down, down-right or down-left is a win.
			while (k < 4 && r + d[0] * k >= 0 && r + d[0] * k < 6 && c + d[1] * k >= 0 && c + d[1] * k < 7
					&& b[r + d[0] * k][c + d[1] * k] == who) k++;
			if (k == 4) return true;
		}
		return false;
	}
}
