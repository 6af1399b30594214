package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.gui.GamesTab;

import net.minecraft.class_310;

/** J131: an open round from the relay is invited to in chat; [Mitspielen] (/multimod spiel) opens the games and joins; the host ending it leaves the lobby. */
class PartyTest {
	private static final String HOST = UUID.randomUUID().toString();

	/** A failed relay connect (the relay is offline here) resets the party on the next tick: wait that out first. */
	@BeforeEach
	void relayOffline() throws InterruptedException {
		Host.get();
		for (int i = 0; i < 200 && !"offline".equals(EmoteLink.status()); i++) Thread.sleep(50);
		Thread.sleep(200);
		Host.run("tick");
	}

	@Test
	void inviteJoinAndEnd() {
		class_310 mc = Host.get().client;
		// no games tab opened before: the multiplayer games are known from the client start
		String out = relay("{t:gl,id:r1,g:snakearena,m:vs,h:'" + HOST + "',hn:Alex,c:1,max:6,s:false}");
		assertTrue(out.contains("[chat] [MULTIMOD] Alex eröffnet eine Runde Snake-Arena (Gegeneinander) [Mitspielen]"), out);
		try {
			Host.run("/multimod spiel r1", "tick");
			assertTrue(mc.field_1755 instanceof GamesTab);
			assertEquals("r1", Party.lobbyId());
			Party.onRelay(Relay.json("{t:gr,id:r1,p:[{u:'" + HOST + "',n:Alex},{u:'" + mc.field_1724.method_5667() + "',n:Tester}]}"));
			assertEquals("[Alex, Tester]", Party.MEMBERS.values().toString());
			Party.onRelay(Relay.json("{t:gx,id:r1}"));
			assertFalse(Party.inLobby());
			assertEquals("Der Host hat die Runde beendet.", Party.note());
			// back to the games' solo view, as it was
			String screen = Host.run("screen");
			String allein = screen.lines().filter(l -> l.endsWith(" \"Allein\"")).findFirst().orElseThrow();
			Host.run("click " + allein.replaceFirst("^\\s*text \\((\\d+),(\\d+)\\).*", "$1 $2"));
			assertTrue(Host.run("screen").contains("Mausrad = Bots: "));
		} finally {
			mc.method_1507(null);
			Party.reset();
		}
	}

	/** Full, started or unknown-game rounds cannot be joined; a round is invited to only once. */
	@Test
	void joinRefusalsAndSingleInvite() {
		try {
			Party.onRelay(Relay.json("{t:gl,id:full,g:whack,m:vs,h:'" + HOST + "',hn:Alex,c:4,max:4,s:false}"));
			Party.onRelay(Relay.json("{t:gl,id:new,g:tetris,m:vs,h:'" + HOST + "',hn:Alex,c:1,max:4,s:false}"));
			Party.join("full");
			assertEquals("Runde läuft schon oder ist voll.", Party.note());
			Party.join("new");
			assertEquals("Spiel unbekannt – MULTIMOD aktualisieren.", Party.note());
			assertFalse(Party.inLobby());
			String out = relay("{t:gl,id:w,g:words,m:coop,h:'" + HOST + "',hn:Alex,c:1,max:4,s:false}",
					"{t:gl,id:w,g:words,m:coop,h:'" + HOST + "',hn:Alex,c:2,max:4,s:false}");
			assertEquals(1, out.split("eröffnet eine Runde", -1).length - 1, out);
		} finally {
			Party.reset();
		}
	}

	/** Game messages from the relay, handed to the client thread as the relay connection does. */
	private static String relay(String... json) {
		return Relay.receive(() -> {
			for (String j : json) Host.get().client.execute(() -> Party.onRelay(Relay.json(j)));
		});
	}
}
