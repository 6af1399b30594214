/*
 * Drives the archery game directly. shootBull reads the wind from the printed screen, finds a bull
 * among the drawn fills and clicks its centre, shifted against the wind. The test steps time until
 * a shot is made, then uses up the quiver. The seed is set after reset, so the targets that come
 * afterwards are the same on every run.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G11: Zielschießen; the 320 x 200 view maps 1:1 onto a 320 x 200 area. */
class ArcheryTest {
	@AfterEach
	void close() {
		Play.close();
	}

	/** Aims at the yellow bull of a target well inside the view, leading against the wind shown; false if none. */
	static boolean shootBull(Archery g) {
		String s = Play.show(g);
		Matcher w = Pattern.compile("\"Wind ([→←]?) ?(\\d+)\"").matcher(s);
		assertTrue(w.find(), s);
		// "Wind ← 3" gives -3, while "→ 3" or a plain "3" gives +3.
		int wind = Integer.parseInt(w.group(2)) * (w.group(1).equals("←") ? -1 : 1);
		var drawn = Play.draw(g);
		for (var f : drawn) {
			// Only yellow fills at most 30 wide are taken as the start of a bull.
			if (!f.kind().equals("fill") || f.color() != 0xFFFFD34A || f.x2() - f.x1() > 30) continue;
			int x1 = 999, x2 = -999, y1 = 999, y2 = -999;
			// Merges every yellow fill with nearly the same horizontal centre (the sums of both x
			// ends differ by under 3) and a top within 12 into one box. A bull is drawn from
			// several fills, and this box covers them all.
			for (var e : drawn)
				if (e.kind().equals("fill") && e.color() == 0xFFFFD34A && Math.abs(e.x1() + e.x2() - f.x1() - f.x2()) < 3 && Math.abs(e.y1() - f.y1()) < 12) {
					x1 = Math.min(x1, e.x1()); x2 = Math.max(x2, e.x2()); y1 = Math.min(y1, e.y1()); y2 = Math.max(y2, e.y2());
				}
			double cx = (x1 + x2) / 2.0 - 0.5, cy = (y1 + y2) / 2.0 - 0.5;
			// Bulls within 30 of either edge of the 320-wide view are skipped.
			if (cx < 30 || cx > 290) continue;
			// Aims "wind" units against the wind, so the drift carries the arrow back onto the
			// bull.
			g.click(cx - wind, cy, 0);
			return true;
		}
		return false;
	}

	@Test
	void aBullseyeScoresTenAndFifteenArrowsEndTheRound() {
		Archery g = Play.open("archery");
		g.reset();
		Fx.RND.setSeed(11);
		boolean shot = false;
		// Up to 100 steps of 0.05, 5 time units in all, to wait for a target.
		for (int t = 0; t < 100 && !shot; t++) {
			g.update(0.05);
			shot = shootBull(g);
		}
		assertTrue(shot, "no target came");
		String s = Play.show(g);
		// One arrow is gone, leaving 14, and the hit scored 10 or 20 points.
		assertTrue((s.contains("\"Punkte 10\"") || s.contains("\"Punkte 20\"")) && s.contains("\"Pfeile 14\""), s);
		// The other 14 arrows go into the corner at 5,195 to empty the quiver.
		for (int i = 0; i < 14; i++) g.click(5, 195, 0);
		Play.run(g, 0.5);
		s = Play.show(g);
		assertTrue((s.contains("\"Köcher leer!\"") || s.contains("\"Rekord!\"")) && s.contains(" Punkte · Klick = neu"), s);
	}
}
