package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.tags.Presence;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_355;
import net.minecraft.class_640;

/** J128: players the relay reports as logged-in MULTIMOD users get the badge before their name (the tab list's names, through TabBadgeMixin), until they leave; the own badge once the relay login is made. */
class PresenceTest {
	@Test
	void relayUsersGetTheBadge() throws Exception {
		UUID me = Host.get().client.field_1724.method_5667();
		Relay bob = new Relay("Bob");
		try {
			Relay.until(o -> Presence.has(bob.u, false) && Presence.has(me, true));
			assertTrue(Presence.has(bob.u, false));
			assertTrue(Presence.has(me, true), "verified by the relay login");
			// the tab list's name for Bob's entry (TabBadgeMixin)
			assertEquals("\ue100 Bob", new class_355().method_1918(new class_640(new GameProfile(bob.u, "Bob"))).getString());
			DropHiderConfig.mmBadge = false;
			assertFalse(Presence.has(bob.u, false));
		} finally {
			DropHiderConfig.mmBadge = true;
			bob.close();
		}
		Relay.until(o -> !Presence.has(bob.u, false));
		assertFalse(Presence.has(bob.u, false));
	}
}
