/*
 * Plays Drei in Reihe against the TicTac bot by clicking cell centres and reading the board back
 * from the items that are drawn. board and move convert between cell numbers 0 to 8 and grid
 * pixels on a 40 px grid at (100, 30). explore replays every sequence of player moves from a reset
 * with the same seed, so the bot's choices repeat, and it fails as soon as any line ends in a
 * player win.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G16: Drei in Reihe against the minimax creeper. */
class TicTacTest {
	@AfterEach
	void close() {
		Play.close();
	}

	/** Cell -> "S" (player's sword) or "T" (bot's TNT), read from the items drawn on the 3 x 3 grid at (100, 30). */
	static Map<Integer, String> board(TicTac g) {
		Map<Integer, String> b = new TreeMap<>();
		for (var e : Play.draw(g))
			if (e.kind().equals("item")) b.put((e.y1() - 30) / 40 * 3 + (e.x1() - 100) / 40, e.text().endsWith("sword") ? "S" : "T");
		return b;
	}

	static void move(TicTac g, int cell) {
		Play.draw(g);
		// Clicks the centre of a cell; for cell 5 that is x = 100 + 2 * 40 + 20 = 200 and y = 30 +
		// 1 * 40 + 20 = 90.
		g.click(100 + cell % 3 * 40 + 20, 30 + cell / 3 * 40 + 20, 0);
		// Half a second lets the bot's reply happen before the board is read.
		Play.run(g, 0.5);
	}

	@Test
	void botAnswersTheCornerInTheCentreAndBlocksALine() {
		TicTac g = Play.open("tictac");
		g.reset();
		assertTrue(Play.show(g).contains("Schwer"), "the hard bot plays");
		move(g, 0);
		assertEquals(Map.of(0, "S", 4, "T"), board(g));
		move(g, 1);
		assertEquals("T", board(g).get(2), "the bot blocks 0-1-2: " + board(g));
		assertTrue(Play.show(g).contains("Du bist dran"));
	}

	@Test
	void theHardBotNeverLoses() {
		TicTac g = Play.open("tictac");
		int[] games = new int[1];
		explore(g, new ArrayList<>(), games);
		// More than 100 finished games show that the search covered the game tree and did not stop
		// early.
		assertTrue(games[0] > 100, "explored " + games[0]);
	}

	/** Tries every player move in every position reached (the bot's random tie-break is fixed by the seed). */
	private static void explore(TicTac g, List<Integer> moves, int[] games) {
		// Each position is rebuilt from a reset under the same seed, because the game state is
		// replayed here rather than copied.
		g.reset();
		Fx.RND.setSeed(16);
		for (int c : moves) move(g, c);
		String s = Play.show(g);
		// A win for the player, shown as "Gewonnen!" or "Rekord!", fails the test and names the
		// move list that led to it.
		assertFalse(s.contains("Gewonnen!") || s.contains("Rekord!"), "player wins with " + moves);
		if (s.contains("Verloren") || s.contains("Unentschieden")) {
			games[0]++;
			return;
		}
		Map<Integer, String> b = board(g);
		for (int c = 0; c < 9; c++) {
			if (b.containsKey(c)) continue;
			moves.add(c);
			explore(g, moves, games);
			// Backtracks, so the list holds the same prefix again before the next free cell is
			// tried.
			moves.remove(moves.size() - 1);
		}
	}
}
