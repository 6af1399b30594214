package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.tags.Presence;

import net.minecraft.class_2561;

/** J128: players the relay reports as MULTIMOD users get the badge before their name (what TabBadgeMixin and TagNameMixin ask); the own badge only once verified. */
class PresenceTest {
	@Test
	void relayUsersGetTheBadge() {
		UUID me = Host.get().client.field_1724.method_5667(), bob = UUID.randomUUID();
		Presence.here(bob);
		try {
			assertTrue(Presence.has(bob, false));
			class_2561 name = Presence.decorate(class_2561.method_43470("Bob"));
			assertEquals("\ue100 Bob", name.getString());
			assertFalse(Presence.has(me, true), "not verified without the relay login");
			DropHiderConfig.mmBadge = false;
			assertFalse(Presence.has(bob, false));
		} finally {
			DropHiderConfig.mmBadge = true;
			Presence.gone(bob);
		}
		assertFalse(Presence.has(bob, false));
	}
}
