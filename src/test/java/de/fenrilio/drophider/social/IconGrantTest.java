/*
 * Tests the owner-only icon grant: the command is missing for other accounts, a grant sent
 * directly through EmoteLink is refused by the relay, and grants from a Relay logged in as
 * IconGrant.OWNER decide which icon Tags.publish may carry.
 */
package de.fenrilio.drophider.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.tags.IconGrant;
import de.fenrilio.drophider.tags.Tags;

/**
 * J129: /multimod icon is the owner account's only: for anyone else it does not exist and nothing is sent, and the
 * relay refuses a grant sent anyway; a grant by the owner lets the player's tag carry that team icon.
 */
class IconGrantTest {
	@Test
	void onlyTheOwnerGrantsIcons() throws Exception {
		// For a non-owner the command is unknown, so the chat shows the parser error and no grant
		// message.
		String out = Host.run("/multimod icon Bob team", "/multimod icon Bob team aus");
		assertTrue(out.contains("[chat] Incorrect argument for command"), out);
		assertFalse(out.contains("Schalte frei") || out.contains("Entziehe"), out);
		// Sends the grant directly, so the relay's own refusal is tested.
		EmoteLink.sendGrant("Bob", "team", true);
		out = Relay.until(o -> o.contains("Icon-Freischaltung"));
		assertTrue(out.contains("[chat] MULTIMOD » Icon-Freischaltung fehlgeschlagen (nur " + IconGrant.OWNER + ")"), out);

		Relay owner = new Relay(IconGrant.OWNER);
		try {
			owner.send("{t:grant,n:Tester,r:vip,on:true}");
			assertTrue(owner.await("granted").get("ok").getAsBoolean());
			DropHiderConfig.tagIcon = "vip";
			Tags.publish("Held");
			assertEquals("vip", owner.await("tag").get("r").getAsString());
			// The granted icon list comes back asynchronously; ticks run until it applies.
			Relay.until(o -> Tags.iconAllowed("vip"));
			assertTrue(Tags.iconAllowed("vip"), "tagok carries the granted icons");
			owner.send("{t:grant,n:Tester,r:vip,on:false}");
			owner.await("granted");
			Tags.publish("Held");
			// After revocation the published tag carries an empty icon.
			assertEquals("", owner.await("tag").get("r").getAsString(), "revoked");
		} finally {
			// Resets the chosen icon and publishes an empty tag so later tests start without one.
			DropHiderConfig.tagIcon = "";
			Tags.publish("");
			owner.close();
		}
	}
}
