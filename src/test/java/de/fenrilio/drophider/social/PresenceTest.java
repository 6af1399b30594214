/*
 * Tests the MULTIMOD badge: players the relay reports as present get it in the tab list and on
 * their nameplate, this player once the relay login is done, and it goes away when they leave or
 * when mmBadge is off.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.look.Ui;
import de.fenrilio.drophider.tags.Presence;

/** J128: players the relay reports as logged-in MULTIMOD users get the badge before their name in the tab list (TabBadgeMixin; the own one too) and on their nameplate (TagNameMixin), until they leave; the own badge once the relay login is made. */
class PresenceTest {
	@Test
	void relayUsersGetTheBadge() throws Exception {
		UUID me = Host.get().client.field_1724.method_5667();
		// Bob's id is the offline-mode id, so he matches the player the host spawns by name below.
		Relay bob = new Relay("Bob", Relay.offline("Bob"));
		try {
			try {
				// Waits until Bob is present and this player counts as logged in through the
				// relay.
				Relay.until(o -> Presence.has(bob.u, false) && Presence.has(me, true));
				assertTrue(Presence.has(me, true), "verified by the relay login");
				// Spawns Bob in the world so he has a tab list entry and a nameplate.
				String tab = Host.run("player Bob 2 64 0", "tablist");
				assertTrue(tab.contains("#FFFFFFFF \"\ue100 Bob\"") && tab.contains("#FFFFFFFF \"\ue100 Tester\""), tab);
				String frame = Host.run("frame");
				assertTrue(frame.contains("[label] \"\ue100 Bob\" dy=0"), frame);
				// With the badge turned off both names show plain; the flag is restored in
				// finally.
				DropHiderConfig.mmBadge = false;
				tab = Host.run("tablist");
				assertTrue(tab.contains("#FFFFFFFF \"Bob\"") && tab.contains("#FFFFFFFF \"Tester\""), tab);
			} finally {
				DropHiderConfig.mmBadge = true;
				bob.close();
			}
			// After Bob's socket closes, ticks run until his nameplate loses the badge.
			assertTrue(Relay.until(o -> o.contains("[label] \"Bob\""), "tick", "frame").contains("[label] \"Bob\""), "gone from the room");
		} finally {
			// Removes spawned players so later tests see an empty world.
			Ui.clearOtherPlayers();
		}
	}
}
