/*
 * Tests the client's relay connection through EmoteLink: joining opens one socket and logs in,
 * leaving closes it, and with emotes and tags off none is opened. Bob's relay client sees the
 * "here" and "gone" messages, and Host.relay() counts the open sockets.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.emote.EmoteLink;

/**
 * J125: on join the client opens one relay connection for the server's room and logs in with the nonce the relay
 * greets it with (others in the room see it arrive); leaving the server stops it, and with nothing that needs the
 * relay none is opened.
 */
class RelayTest {
	@Test
	void joinConnectsLogsInAndLeavingStops() throws Exception {
		String me = Host.get().client.method_1548().method_44717().toString();
		Relay bob = new Relay("Bob");
		try {
			// the relay greets at once: the login must not be lost, nor a second socket opened meanwhile
			for (int i = 0; i < 4; i++) {
				EmoteLink.onDisconnect();
				assertEquals(me, bob.await("gone").get("u").getAsString());
				// The last round leaves the client disconnected for the part below.
				if (i == 3) break;
				EmoteLink.onJoin(Host.get().client);
				EmoteLink.ensure();
				assertEquals(me, bob.await("here").get("u").getAsString());
				Thread.sleep(200);
				// Two sockets means only Bob's and one from the client, so the quick rejoin opened
				// no duplicate.
				assertEquals(2, Host.relay().getConnections().size(), "one socket besides Bob's");
			}
			boolean emotes = DropHiderConfig.emotesEnabled, tags = DropHiderConfig.tagsShow;
			DropHiderConfig.emotesEnabled = false;
			DropHiderConfig.tagsShow = false;
			try {
				EmoteLink.onJoin(Host.get().client);
				Thread.sleep(300);
				// Only Bob's socket remains, since nothing needs the relay.
				assertEquals(1, Host.relay().getConnections().size(), "fully local: no relay");
			} finally {
				DropHiderConfig.emotesEnabled = emotes;
				DropHiderConfig.tagsShow = tags;
				// After the flags are restored, ensure reconnects, and Bob must see the client
				// arrive again.
				EmoteLink.ensure();
			}
			assertEquals(me, bob.await("here").get("u").getAsString());
			assertTrue(EmoteLink.connected());
		} finally {
			bob.close();
		}
	}
}
