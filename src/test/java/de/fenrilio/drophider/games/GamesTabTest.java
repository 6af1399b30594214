/*
 * Exercises the games tab through the test host: the game list with its records and the pause key,
 * the lock against fast clicking, the multiplayer bar fed with hand-built relay messages, and the
 * stored high-score string. Screens are read as text dumps from Host.run("screen"), and click
 * positions come from drawn text entries, so the clicks hit the tab's real layout. Tests that
 * touch the party, the lock table or the scores undo that shared static state in finally blocks,
 * because it outlives the tab and would leak into later tests.
 */
package de.fenrilio.drophider.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.gui.GamesTab;

import net.minecraft.class_332;

/** J132: the games tab (list with records, pause with P, multiplayer bar, anti-autoclicker lock) and the records. */
class GamesTabTest {
	@AfterEach
	void close() {
		Play.close();
	}

	/** A point in the game area: above the game's help line, which starts at the area's left edge. */
	static String inGame(Game g) {
		class_332.Entry help = Play.text(Play.tab(), t -> t.startsWith(g.help().substring(0, 12)));
		// The point lies 5 px right of where the help line starts and 150 px above it, inside the
		// game area.
		return (help.x1() + 5) + " " + (help.y1() - 150);
	}

	@Test
	void listShowsRecordsAndPHoldsTheGame() {
		TicTac g = Play.open("tictac");
		g.reset();
		class_332.Entry row = Play.text(Play.tab(), "Drei in Reihe"::equals);
		// Scrolls the list seven steps over the Drei in Reihe row so that the Vier in Reihe row
		// gets drawn.
		for (int i = 0; i < 7; i++) Host.run("scroll " + row.x1() + " " + row.y1() + " -1");
		// The record for fourrow is submitted before the list is drawn again, so Rekord 77 must
		// appear 10 px under that game's name.
		Scores.submit("fourrow", 77, false);
		row = Play.text(Play.tab(), "Vier in Reihe"::equals);
		class_332.Entry rec = Play.text(Play.tab(), "Rekord 77"::equals);
		assertTrue(rec != null && rec.x1() == row.x1() && rec.y1() == row.y1() + 10, "the record shows under the game's name");
		// Paused, the screen still reads Schwer after D. After a second P, D switches the game to
		// Leicht, which shows that keys reach the game only when it is not paused.
		String s = Host.run("press P", "press D", "screen");
		assertTrue(s.contains("\"Pause\"") && s.contains("\"P oder Klick = weiter\"") && s.contains("Schwer · Serie 0"), s);
		s = Host.run("press P", "press D", "screen");
		assertTrue(!s.contains("\"Pause\"") && s.contains("Leicht · Serie 0"), "keys reach the game again: " + s);
		// D and then P pause the game at Schwer; the click inside the game area must lift the
		// pause.
		s = Host.run("press D", "press P", "click " + inGame(g), "screen");
		assertTrue(!s.contains("\"Pause\"") && s.contains("Schwer · Serie 0"), "a click in the game resumes: " + s);
	}

	@Test
	void moreThanTwentyClicksASecondLockTheGame() throws Exception {
		Reaction g = Play.open("reaction");
		String at = inGame(g);
		try {
			// Twenty clicks stay within the limit. The 21st click in the same second must bring up
			// the lock message with a remaining time of 1:xx or 2:xx.
			for (int i = 0; i < 20; i++) Host.run("click " + at);
			assertFalse(Host.run("screen").contains("Cheaten ist nicht!"), "20 clicks a second are fine");
			String s = Host.run("click " + at, "screen");
			assertTrue(s.contains("\"Cheaten ist nicht! 😉 Erhoff dir bloß nichts!\"") && s.matches("(?s).*\"Dieses Spiel gesperrt – noch [12]:\\d\\d\".*"), s);
			Play.open("highlow");
			assertFalse(Host.run("screen").contains("Cheaten ist nicht!"), "only that game is locked");
			Play.open("reaction");
			assertTrue(Host.run("press SPACE", "screen").contains("Cheaten ist nicht!"), "still locked, keys are swallowed");
		} finally {
			// BLOCKED is a static map in GamesTab and is cleared by reflection; without this,
			// reaction would stay locked for the tests that follow.
			var f = GamesTab.class.getDeclaredField("BLOCKED");
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
			g.reset();
		}
	}

	static void relay(String json) {
		Party.onRelay(JsonParser.parseString(json).getAsJsonObject());
	}

	/**
	 * The relay host cannot be reached here: each failed connect queues Party.reset for the next tick. Lets the
	 * pending attempt fail and runs that tick, so the round built below is not wiped.
	 */
	static void settleRelay() throws InterruptedException {
		// Waits up to 5 s while the link status still starts with verbinde, then another 100 ms,
		// before the tick runs the queued reset.
		for (int i = 0; i < 50 && EmoteLink.status().startsWith("verbinde"); i++) Thread.sleep(100);
		Thread.sleep(100);
		Host.run("tick");
	}

	@Test
	void multiplayerBarShowsOpenRoundsAndARunningRoundIgnoresP() throws Exception {
		SnakeArena g = Play.open("snakearena");
		String alex = UUID.randomUUID().toString(), me = Play.mc().method_1548().method_44717().toString();
		try {
			String s = Host.run("screen");
			assertTrue(s.contains("\"Allein\"") && s.contains("\"Mehrspieler\"") && s.contains("Mausrad = Bots: "), "alone: the game itself " + s);
			Play.click("Mehrspieler");
			settleRelay();
			// A hand-built open-round message from a random player Alex, with 1 of 6 places taken,
			// fills the Offene Runden bar.
			relay("{t:gl,id:r0und001,g:snakearena,m:vs,h:'" + alex + "',hn:Alex,c:1,max:6,s:false}");
			s = Host.run("screen");
			assertTrue(s.contains("\"Offene Runden: Snake-Arena\"") && s.contains("\"Alex · Gegeneinander · 1/6\"") && s.contains("\"Beitreten\""), s);
			// Closing the tab and running the join command follows the path of the invite; the
			// tick lets the command take effect.
			Host.run("close", "/multimod spiel r0und001", "tick");
			// The round's player list, with Alex first as host and the local player as Tester,
			// moves the tab into the waiting lobby.
			relay("{t:gr,id:r0und001,p:[{u:'" + alex + "',n:Alex},{u:'" + me + "',n:Tester}]}");
			s = Host.run("screen");
			assertTrue(s.contains("\"Runde von Alex: Snake-Arena · Gegeneinander\"") && s.contains("\"Alex  (Host)\"") && s.contains("\"Tester\"")
					&& s.contains("\"Warte, bis der Host startet …\"") && s.contains("\"Verlassen\""), "the invite's command joined the round: " + s);
			// A start message from Alex with seed 5, no bots and both players starts the round
			// that the P key must not pause.
			relay("{t:gm,id:r0und001,u:'" + alex + "',d:{k:start,seed:5,o:{bots:0},p:['" + alex + "','" + me + "'],pn:[Alex,Tester]}}");
			s = Host.run("press P", "screen");
			assertTrue(g.mpActive() && s.contains("\"Rangliste\"") && !s.contains("\"Pause\""), "the round runs, P does not pause it: " + s);
			Play.click("Verlassen");
			assertFalse(g.mpActive() || Party.inLobby(), "leaving stops the round");
		} finally {
			Party.reset();
			g.reset();
			if (Play.mc().field_1755 instanceof GamesTab) Play.click("Allein");
		}
	}

	/** Where the player's own head is drawn: the first white fill is the top edge of its frame. */
	private static int[] head(SnakeArena g) {
		// Throws when no white fill is drawn, which fails the test.
		class_332.Entry e = Play.draw(g).stream().filter(d -> d.kind().equals("fill") && d.color() == 0xFFFFFFFF).findFirst().orElseThrow();
		return new int[] { e.x1(), e.y1() };
	}

	@Test
	void aRoundStartedFromAPausedGameGetsTheKeys() throws Exception {
		SnakeArena g = Play.open("snakearena");
		try {
			// Opening a round as host needs a live link; the loop waits up to 5 s for the
			// connection.
			if (!EmoteLink.connected()) EmoteLink.onJoin(Play.mc());
			for (int i = 0; i < 50 && !EmoteLink.connected(); i++) Thread.sleep(100);
			assertTrue(Host.run("press P", "screen").contains("\"Pause\""));
			Play.click("Mehrspieler");
			Play.click("Runde eröffnen: Gegeneinander");
			Play.click("Starten");
			assertTrue(g.mpActive() && Party.isHost());
			// one step shows the heading; a key across it turns the snake on the next step
			int[] a = head(g);
			g.update(SnakeArena.TICK);
			int[] b = head(g);
			// An unchanged x means the snake moves vertically, so LEFT turns it; otherwise it
			// moves horizontally and UP turns it.
			Host.run("press " + (a[0] == b[0] ? "LEFT" : "UP"));
			g.update(SnakeArena.TICK);
			int[] c = head(g);
			// The direction of travel from b to c must lie on the other axis than from a to b.
			assertNotEquals(a[0] == b[0], b[0] == c[0], "the turn reached the game: " + a[0] + "," + a[1] + " " + b[0] + "," + b[1] + " " + c[0] + "," + c[1]);
		} finally {
			Party.reset();
			g.reset();
			if (Play.mc().field_1755 instanceof GamesTab) Play.click("Allein");
		}
	}

	@Test
	void scoresKeepTheBetterValueAndDropBrokenEntries() {
		String saved = DropHiderConfig.gameScores;
		try {
			// Entries without '=', with an empty key or with a non-number value are dropped on the
			// next write; only snake and mines survive.
			DropHiderConfig.gameScores = "snake=5;bad;=3;x=abc;mines=40";
			assertEquals(5, Scores.best("snake"));
			assertEquals(0, Scores.best("x"));
			assertFalse(Scores.submit("snake", 4, false), "lower is no record");
			assertTrue(Scores.submit("snake", 6, false));
			// The third argument marks games where lower is better, so 30 beats the stored 40.
			assertTrue(Scores.submit("mines", 30, true), "fewer seconds are better");
			assertFalse(Scores.submit("mines", 35, true));
			assertFalse(Scores.submit("flood", 0, true), "zero is never kept");
			assertEquals("snake=6;mines=30", DropHiderConfig.gameScores);
		} finally {
			DropHiderConfig.gameScores = saved;
			// Puts the saved string back and saves it, so the stored config ends as it began.
			DropHiderConfig.save();
		}
	}
}
