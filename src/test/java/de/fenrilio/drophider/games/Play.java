/*
 * Drives games the way the games tab does. open opens the tab by command, finds the game's row in
 * the list, scrolling when needed, clicks it and returns the tab's own game object. draw, show and
 * run then work on that object directly: they render into a fresh 320 x 200 context with the mouse
 * outside, and update it in 50 ms frames. close must run after each test: it closes the tab and
 * puts back the high-score string that open saved.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.GamesTab;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Test help for the games: opens the games tab with {@code /multimod spiel}, picks a game by clicking its row in
 * the list, then drives that game as the tab does (update with the frame time, render into the game area, keys,
 * clicks). Games are drawn into a 320 x 200 area at (0, 0), so click positions are the game's own coordinates.
 */
final class Play {
	static final class_327 FONT = new class_327();
	private static String scores;

	private Play() {
	}

	static class_310 mc() {
		return Host.get().client;
	}

	/** Opens the tab, clicks the row of game {@code id} in the list and returns the game the tab now shows. */
	@SuppressWarnings("unchecked")
	static <T extends Game> T open(String id) {
		Host.get();
		// Saves the score string on every open, so that close can put back records the test
		// submitted.
		scores = DropHiderConfig.gameScores;
		Host.run("/multimod spiel " + id, "tick");
		assertInstanceOf(GamesTab.class, mc().field_1755);
		Game game = games().stream().filter(g -> g.id().equals(id)).findFirst().orElseThrow();
		// The row text is compared after FONT.method_27523 with width 80, the same transform the
		// search below applies to every game name.
		String label = FONT.method_27523(game.name(), 80);
		class_332.Entry row = text(tab(), label::equals);
		// Up to 24 scroll steps: the first 8 scroll with -1 and the rest with 1, so the row is
		// found whichever part of the list is showing.
		for (int i = 0; row == null && i < 24; i++) {
			class_332.Entry any = text(tab(), t -> games().stream().anyMatch(g -> FONT.method_27523(g.name(), 80).equals(t)));
			Host.run("scroll " + any.x1() + " " + any.y1() + " " + (i < 8 ? -1 : 1));
			row = text(tab(), label::equals);
		}
		assertNotNull(row, "no row " + label);
		// Clicks 3 px right of and 4 px below the label's top left corner.
		Host.run("click " + (row.x1() + 3) + " " + (row.y1() + 4));
		String shown = Host.run("screen");
		// The open succeeded when the start of the game's help text is drawn.
		assertTrue(shown.contains("\"" + game.help().substring(0, 12)), shown);
		return (T) game;
	}

	@SuppressWarnings("unchecked")
	static List<Game> games() {
		try {
			// GAMES is private in GamesTab and is read by reflection; the games returned are the
			// tab's own objects.
			var f = GamesTab.class.getDeclaredField("GAMES");
			f.setAccessible(true);
			return (List<Game>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Renders the open tab once and returns what it drew. */
	static List<class_332.Entry> tab() {
		class_332 g = new class_332();
		// A mouse at (-1, -1) hovers over nothing.
		mc().field_1755.method_47413(g, -1, -1, 0f);
		return g.hostRecords();
	}

	/** The leftmost visible text drawn whose string passes {@code p}, or null. */
	static class_332.Entry text(List<class_332.Entry> drawn, Predicate<String> p) {
		class_332.Entry best = null;
		for (class_332.Entry e : drawn)
			if (e.kind().equals("text") && !e.hidden() && p.test(e.text()) && (best == null || e.x1() < best.x1())) best = e;
		return best;
	}

	/** Clicks the middle of the text {@code label} on the open screen. */
	static String click(String label) {
		class_332.Entry e = text(tab(), label::equals);
		assertNotNull(e, "nothing drawn as " + label);
		return Host.run("click " + (e.x1() + e.x2()) / 2 + " " + (e.y1() + 4));
	}

	/** The game drawn into a 320 x 200 area (mouse outside). */
	static List<class_332.Entry> draw(Game g) {
		class_332 ctx = new class_332(320, 200);
		g.render(ctx, FONT, 0, 0, 320, 200, -1, -1);
		return ctx.hostRecords();
	}

	/** The visible lines the game draws, one string. */
	static String show(Game g) {
		class_332 ctx = new class_332(320, 200);
		g.render(ctx, FONT, 0, 0, 320, 200, -1, -1);
		return String.join("\n", ctx.hostLines());
	}

	/** Lets {@code secs} seconds pass in frames of 50 ms, as the tab's render loop does. */
	static void run(Game g, double secs) {
		// The 1e-9 absorbs rounding in the summed steps, so run(g, 1) makes exactly 20 updates of
		// 0.05.
		for (double t = 0; t < secs - 1e-9; t += 0.05) g.update(0.05);
	}

	/** Closes the tab (which closes every game and leaves any party) and puts the high scores back. */
	static void close() {
		Host.run("close");
		// scores is null only when open never ran.
		if (scores != null) DropHiderConfig.gameScores = scores;
	}
}
