/*
 * Tests multiplayer game rounds over the relay: a lobby opened by another player becomes a chat
 * invite, /multimod spiel joins it through Party, game messages pass between host and guest, and
 * the host quitting ends the round. Party keeps the lobby id, members, open rounds and a note as
 * shared state; Party.reset in finally clears it for the next test.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.gui.GamesTab;

import net.minecraft.class_310;

/** J131: a round another player opens is invited to in chat; [Mitspielen] (/multimod spiel) opens the games and joins; the round plays over the relay; the host leaving ends it. */
class PartyTest {
	@Test
	void inviteJoinPlayAndEnd() throws Exception {
		class_310 mc = Host.get().client;
		String me = mc.field_1724.method_5667().toString();
		Relay alex = new Relay("Alex");
		try {
			// no games tab opened before: the multiplayer games are known from the client start
			alex.send("{t:gl,id:r1,g:snakearena,m:vs,n:Alex,max:6}");
			String out = Relay.until(o -> o.contains("eröffnet"));
			assertTrue(out.contains("[chat] [MULTIMOD] Alex eröffnet eine Runde Snake-Arena (Gegeneinander) [Mitspielen]"), out);
			Host.run("/multimod spiel r1", "tick");
			assertTrue(mc.field_1755 instanceof GamesTab);
			assertEquals("r1", Party.lobbyId());
			// The relay's room update lists both players after the join.
			assertEquals(2, alex.await("gr").getAsJsonArray("p").size());
			Relay.until(o -> Party.MEMBERS.size() == 2);
			assertEquals("[Alex, Tester]", Party.MEMBERS.values().toString());
			// Alex's client starts the round; the player's turn goes to the host
			alex.send("{t:gs,id:r1}");
			// The start message fixes seed 5, no bots and the turn order: Alex, then this player.
			alex.send("{t:gm,id:r1,d:{k:start,seed:5,o:{bots:0},p:['" + alex.u + "','" + me + "'],pn:[Alex,Tester]}}");
			Relay.until(o -> Party.started());
			// UP is sent to the host as direction 3.
			Host.run("press UP");
			// The first game message Alex receives is the echo of its own start, so it is skipped.
			alex.await("gm"); // its own start, back
			assertEquals("{\"k\":\"dir\",\"d\":3}", alex.await("gm").get("d").toString());
			// The host quitting ends the round and sets the note.
			alex.send("{t:gq,id:r1}");
			Relay.until(o -> !Party.inLobby());
			assertEquals("Der Host hat die Runde beendet.", Party.note());
			// back to the games' solo view, as it was
			String screen = Host.run("screen");
			// Finds the "Allein" label and clicks its coordinates, taken from the "text (x,y)"
			// output line.
			String allein = screen.lines().filter(l -> l.endsWith(" \"Allein\"")).findFirst().orElseThrow();
			Host.run("click " + allein.replaceFirst("^\\s*text \\((\\d+),(\\d+)\\).*", "$1 $2"));
			assertTrue(Host.run("screen").contains("Mausrad = Bots: "));
		} finally {
			mc.method_1507(null);
			alex.close();
			Party.reset();
		}
	}

	/** Full or unknown-game rounds cannot be joined; a round is invited to only once, however often it changes. */
	@Test
	void joinRefusalsAndSingleInvite() throws Exception {
		// Rounds: one with room for a single player, one for a game this client does not know, and
		// a co-op round that Bea joins.
		Relay alex = new Relay("Alex"), bea = new Relay("Bea");
		try {
			alex.send("{t:gl,id:full,g:whack,m:vs,n:Alex,max:1}");
			alex.send("{t:gl,id:new,g:tetris,m:vs,n:Alex,max:4}");
			alex.send("{t:gl,id:w,g:words,m:coop,n:Alex,max:4}");
			// Waiting for Bea to see all three announcements makes sure they were processed before
			// she joins.
			for (int i = 0; i < 3; i++) bea.await("gl");
			bea.send("{t:gj,id:w,n:Bea}");
			// Bea's join changes round w, and the relay sends that change to the room.
			String out = Relay.until(o -> Party.OPEN.containsKey("w") && Party.OPEN.get("w").count() == 2);
			assertEquals(2, Party.OPEN.get("w").count(), "the relay tells the room of each change");
			Party.join("full");
			assertEquals("Runde läuft schon oder ist voll.", Party.note());
			Party.join("new");
			assertEquals("Spiel unbekannt – MULTIMOD aktualisieren.", Party.note());
			assertFalse(Party.inLobby());
			// Counts the invites for w: the change after Bea's join must not print a second one.
			assertEquals(1, out.split("Alex eröffnet eine Runde Wörter raten", -1).length - 1, out);
		} finally {
			alex.close();
			bea.close();
			Party.reset();
		}
	}
}
