package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.emote.EmoteLink;

/**
 * J125: on join the relay connection for the server's room is opened (relay.example cannot be reached here, so it
 * ends "offline" and retries); leaving the server stops it, and with nothing that needs the relay none is opened.
 */
class RelayTest {
	@Test
	void joinConnectsAndLeavingStops() throws Exception {
		Host.get();
		assertEquals("offline", await("offline"));
		assertFalse(EmoteLink.connected());
		EmoteLink.onDisconnect();
		assertEquals("aus", EmoteLink.status());
		boolean emotes = DropHiderConfig.emotesEnabled, tags = DropHiderConfig.tagsShow;
		DropHiderConfig.emotesEnabled = false;
		DropHiderConfig.tagsShow = false;
		try {
			EmoteLink.onJoin(Host.get().client);
			Thread.sleep(300);
			assertEquals("aus", EmoteLink.status(), "fully local: no relay");
		} finally {
			DropHiderConfig.emotesEnabled = emotes;
			DropHiderConfig.tagsShow = tags;
		}
		EmoteLink.ensure();
		assertEquals("offline", await("offline"));
	}

	private static String await(String status) throws InterruptedException {
		for (int i = 0; i < 200 && !status.equals(EmoteLink.status()); i++) Thread.sleep(50);
		return EmoteLink.status();
	}
}
