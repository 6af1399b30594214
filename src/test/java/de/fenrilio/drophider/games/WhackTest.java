/*
 * Plays Creeper hauen alone and as a multiplayer participant. hitCreeper advances time in small
 * steps until a raised creeper appears among the drawn shapes, then clicks its centre. The solo
 * test scores three hits and runs past the 45-second limit; the multiplayer test injects the other
 * player's spawn and hit messages and checks the scoreboard and the winner. The @AfterEach stops a
 * multiplayer session still running, so that later tests do not start inside one.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G08: Creeper hauen, alone and in a multiplayer round. */
class WhackTest {
	private Whack game;

	@AfterEach
	void close() {
		if (game != null && game.mpActive()) game.mpStop();
		Play.close();
	}

	/** Waits (at most 3 s) for a creeper to stand up out of its hole and hits it; false if none came. */
	static boolean hitCreeper(Whack g) {
		// 60 updates of 0.05 s give the 3 s limit.
		for (int t = 0; t < 60; t++) {
			for (var e : Play.draw(g))
				if (e.kind().equals("fill") && e.color() == 0xFF4FBF3A && e.y2() - e.y1() > 22) {
					g.click((e.x1() + e.x2()) / 2.0, (e.y1() + e.y2()) / 2.0, 0);
					return true;
				}
			g.update(0.05);
		}
		return false;
	}

	@Test
	void hittingCreepersScoresUntilTheTimeIsUp() {
		Whack g = game = Play.open("whack");
		g.reset();
		// The seed is set after the reset, so it fixes the spawns of the round that the click
		// below starts.
		Fx.RND.setSeed(8);
		assertTrue(Play.show(g).contains("Klick zum Starten · 45 Sekunden"));
		g.click(160, 100, 0);
		for (int i = 0; i < 3; i++) assertTrue(hitCreeper(g), "a creeper came up");
		assertTrue(Play.show(g).contains("\"Punkte 3\""), Play.show(g));
		// 46 s is one second past the 45 s round, so the end text must be showing.
		Play.run(g, 46);
		String s = Play.show(g);
		assertTrue((s.contains("\"Zeit um!\"") || s.contains("\"Rekord!\"")) && s.contains(" Punkte · 3 Treffer · Klick = neu"), s);
	}

	@Test
	void roundShowsEveryonesHitsAndTheWinner() {
		Whack g = game = Play.open("whack");
		UUID me = Play.mc().method_1548().method_44717(), alex = UUID.randomUUID();
		Map<UUID, String> players = new LinkedHashMap<>();
		players.put(me, "Tester");
		players.put(alex, "Alex");
		g.mpStart(false, false, 7L, new JsonObject(), players, me);
		// A "sp" message from Alex puts a creeper into hole 5, which hitCreeper must then find and
		// hit.
		g.mpMessage(alex, JsonParser.parseString("{\"k\":\"sp\",\"i\":5,\"kd\":1,\"st\":1.0}").getAsJsonObject());
		assertTrue(hitCreeper(g), "the host's creeper shows up in hole 5");
		// A "hit" message reports Alex's points as 3, so the board shows 1 for me and 3 for Alex.
		g.mpMessage(alex, JsonParser.parseString("{\"k\":\"hit\",\"i\":2,\"p\":3}").getAsJsonObject());
		String s = Play.show(g);
		assertTrue(s.contains("\"Tester\"") && s.contains("\"1\"") && s.contains("\"Alex\"") && s.contains("\"3\""), s);
		Play.run(g, 46);
		// After the round, Alex's 3 beat my 1.
		assertTrue(Play.show(g).contains("\"Alex gewinnt!\""), Play.show(g));
	}
}
