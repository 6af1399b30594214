/*
 * Drives SnakeArena through the Play helpers (open, key, scroll, run, show, draw) and checks the
 * rendered text and shapes, first for a solo round against one bot and then for a client round fed
 * with the host's messages. Each test stores its game in the field, so that the @AfterEach can put
 * back the static bot count, reset the game and close Play. The bot count lives in a static on
 * SnakeArena, so without that restore the next test would start with whatever count this one left
 * behind.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** G03: Snake-Arena, alone against bots and as a client in a multiplayer round. */
class SnakeArenaTest {
	private SnakeArena game;
	/**
	 * Read when the test instance is built, which is before any scrolling, so it holds the count
	 * the test found.
	 */
	private final int bots = SnakeArena.bots();

	@AfterEach
	void close() {
		SnakeArena.bots(bots);
		if (game != null) game.reset();
		Play.close();
	}

	@Test
	void aRoundAgainstABotEndsAfterTwoMinutesWithARanking() {
		SnakeArena g = game = Play.open("snakearena");
		g.reset();
		while (SnakeArena.bots() > 1) g.scroll(0, 0, -1);
		assertTrue(Play.show(g).contains("Mausrad = Bots: 1"));
		// The first arrow key starts the round, and only then does the ranking with "Du" and one
		// bot show.
		g.key(GLFW.GLFW_KEY_RIGHT);
		String s = Play.show(g);
		assertTrue(s.contains("\"Rangliste\"") && s.contains("\"Du\"") && s.contains("\"Bot 1\"") && !s.contains("\"Bot 2\""), s);
		// 121 s is the two-minute round plus one second, so the end screen must be showing by
		// then.
		Play.run(g, 121);
		s = Play.show(g);
		assertTrue(s.contains("gewinnt!\"") || s.contains("\"Du hast gewonnen!\""), s);
		var bot = Play.text(Play.draw(g), "Bot 1"::equals);
		// The bot's score is found as the all-digit text drawn on the same row (equal y1) as its
		// "Bot 1" label.
		var score = Play.draw(g).stream().filter(e -> e.kind().equals("text") && e.y1() == bot.y1() && e.text().matches("\\d+")).findFirst();
		assertTrue(Integer.parseInt(score.orElseThrow().text()) > 0, "the bot found food in two minutes");
	}

	@Test
	void aClientShowsTheHostsStateAndTheEndAndThenPlaysAloneAgain() {
		SnakeArena g = game = Play.open("snakearena");
		UUID me = Play.mc().method_1548().method_44717(), host = UUID.randomUUID();
		Map<UUID, String> players = new LinkedHashMap<>();
		players.put(host, "Alex");
		players.put(me, "Tester");
		g.mpStart(false, false, 3L, JsonParser.parseString("{\"bots\":1}").getAsJsonObject(), players, me);
		// In a state template the "s" entries are read by index, and the second entry (value 7)
		// belongs to the second player; the test expects t 900 to show as "Zeit 1:30" and the "f"
		// value to produce exactly one apple.
		String st = "{\"k\":\"%s\",\"t\":900,\"l\":0,\"s\":[[0,1,4,\"\",0],[1,1,7,\"\",0],[2,1,2,\"\",0]],\"f\":\"0a\",\"g\":\"\"}";
		g.mpMessage(host, JsonParser.parseString(st.formatted("st")).getAsJsonObject());
		String s = Play.show(g);
		assertTrue(s.contains("\"Zeit 1:30   Punkte: 7\""), "my snake is the second player: " + s);
		assertEquals(1, Play.draw(g).stream().filter(e -> e.kind().equals("item") && e.text().endsWith("minecraft:apple")).count(), "one apple sent");
		g.mpMessage(host, JsonParser.parseString(st.formatted("end")).getAsJsonObject());
		Play.run(g, 0.5);
		s = Play.show(g);
		// After the end message the client shows the result and waits instead of starting a round
		// by itself.
		assertTrue(s.contains("\"Du hast gewonnen!\"") && s.contains("\"Warte auf den Host …\""), s);
		// Once multiplayer stops, an arrow key starts a solo round in which my snake, drawn in
		// #FFFFFFFF, is first again.
		g.mpStop();
		g.key(GLFW.GLFW_KEY_RIGHT);
		assertTrue(Play.show(g).contains("#FFFFFFFF \"Du\""), "alone again, my snake is the first one: " + Play.show(g));
	}
}
