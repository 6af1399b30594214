package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.tags.IconGrant;

/** J129: /multimod icon is the owner account's only: for anyone else it does not exist and nothing is sent; relay answers are reported in chat. */
class IconGrantTest {
	@Test
	void iconGrantIsRefusedForOtherAccounts() {
		String out = Host.run("/multimod icon Bob team", "/multimod icon Bob team aus");
		assertTrue(out.contains("[chat] Incorrect argument for command"), out);
		assertFalse(out.contains("Schalte frei") || out.contains("Entziehe"), out);
		out = Relay.receive(() -> {
			IconGrant.result(false, "Bob", "team", true, "forbidden");
			IconGrant.result(true, "Bob", "vip", false, "");
		});
		assertTrue(out.contains("[chat] MULTIMOD » Icon-Freischaltung fehlgeschlagen (nur SampleOwner)"), out);
		assertTrue(out.contains("[chat] MULTIMOD » Icon entzogen: vip – Bob"), out);
	}
}
