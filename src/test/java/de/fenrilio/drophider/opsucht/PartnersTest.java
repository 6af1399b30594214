/*
 * Opens /partner with the item database served, and expects a card per partner from partners.json.
 * The Twitch card shows LIVE from the served uptime, and the Discord card shows the served invite
 * icon as its avatar. It also checks each card's platform hint, notes and icon, and that clicking
 * a card opens its link.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J81: /partner shows partner cards (list from the served item-DB archive's partners.json) with LIVE and avatars; a click opens the link. */
class PartnersTest {
	@Test
	void partnerCardsShowPlatformAndOpenTheLink() throws Exception {
		Menus.itemDb();
		try {
			String out = Host.run("/partner", "tick", "screen");
			assertTrue(out.contains("[screen] PartnerScreen \"Partner\""), out);
			// the served Twitch uptime shows LIVE; the Discord card's avatar is the served invite's icon once loaded
			for (long end = System.currentTimeMillis() + 10_000; !(out.contains("\"● LIVE\"") && out.contains("multimod:partner_avatar/"))
					&& System.currentTimeMillis() < end; Thread.sleep(50)) out = Host.run("tick", "screen");
			assertTrue(out.contains("\"● LIVE\"") && out.contains("multimod:partner_avatar/"), out);
			assertTrue(out.contains("\"Fenri\"") && out.contains("\" - Klicke zum Twitchprofil\"") && out.contains("\"Streams ab 18 Uhr\""), out);
			assertTrue(out.contains("\"OPSucht\"") && out.contains("\" - Klicke zur Website\"") && out.contains("\"https://opsucht.net\""), out);
			assertTrue(out.contains("drophider:textures/gui/partner/twitch.png"), "platform icon: " + out);
			out = Host.run("click 200 60", "click 200 100");
			assertTrue(out.contains("[open] https://twitch.tv/fenri") && out.contains("[open] https://opsucht.net"), out);
		} finally {
			Menus.close();
		}
	}
}
