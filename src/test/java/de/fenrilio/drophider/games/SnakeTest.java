/*
 * Checks Snake's wall modes and its self-collision rule by feeding arrow keys and timed updates,
 * then reading the status text that Play.show renders. The mode key M cycles through three modes
 * and wraps back to the first, and R resets to a fresh game. The second test fixes the random seed
 * before the reset, so the apple's position is known and cannot fall inside the path the snake
 * will loop over.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** G02: Snake with its modes; 24 x 16 cells of 11 px from (28, 12) in a 320 x 200 area. */
class SnakeTest {
	@AfterEach
	void close() {
		Play.close();
	}

	@Test
	void wallsKillInClassicButNotInWrapMode() {
		Snake g = Play.open("snake");
		// R resets the game; the mode starts at Klassisch and the game waits for an arrow key.
		g.key(GLFW.GLFW_KEY_R);
		assertTrue(Play.show(g).contains("Klassisch [M]") && Play.show(g).contains("Pfeiltaste drücken zum Starten"));
		g.key(GLFW.GLFW_KEY_RIGHT);
		// Four seconds heading right from the start reach the right wall, which ends a Klassisch
		// game.
		Play.run(g, 4);
		assertTrue(Play.show(g).contains(" Punkte · Klick/R = neu"), "ran into the right wall");
		// M moves on to the next mode; the order seen here is Klassisch, Ohne Wände, Felsen and
		// back to Klassisch.
		g.key(GLFW.GLFW_KEY_M);
		assertTrue(Play.show(g).contains("Ohne Wände [M]"));
		g.key(GLFW.GLFW_KEY_RIGHT);
		Play.run(g, 4);
		assertFalse(Play.show(g).contains(" Punkte · Klick/R = neu"), "goes through the wall");
		g.key(GLFW.GLFW_KEY_M);
		assertTrue(Play.show(g).contains("Felsen [M]"));
		g.key(GLFW.GLFW_KEY_M);
		assertTrue(Play.show(g).contains("Klassisch [M]"));
	}

	/** The tail leaves its cell in the same step, so a snake of 4 may circle in a 2 x 2 square forever. */
	@Test
	void headMayFollowItsOwnTail() {
		Snake g = Play.open("snake");
		// Seed 2 before the reset fixes the apple; an apple centre from x 77 (28 + 5 * 11 - 6) to
		// below 111 (28 + 7 * 11 + 6) and from y 94 (12 + 8 * 11 - 6) would count as inside the
		// circled square.
		Fx.RND.setSeed(2);
		g.reset();
		for (var e : Play.draw(g))
			if (e.kind().equals("item")) assertFalse((e.x1() + e.x2()) / 2 >= 28 + 5 * 11 - 6 && (e.x1() + e.x2()) / 2 < 28 + 7 * 11 + 6
					&& (e.y1() + e.y2()) / 2 >= 12 + 8 * 11 - 6, "the apple lies in the square");
		g.key(GLFW.GLFW_KEY_RIGHT);
		int[] turns = {GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_RIGHT};
		// The turns go down, left, up, right, one before each 0.14 s update, so the head keeps
		// tracing the same 2 x 2 square over 40 updates.
		for (int i = 0; i < 40; i++) {
			g.key(turns[i % 4]);
			g.update(0.14);
		}
		assertFalse(Play.show(g).contains("Game Over"), "bit its own tail");
		// The score stays 0, which shows that no apple was eaten while circling.
		assertTrue(Play.show(g).contains("Punkte: 0"));
	}
}
