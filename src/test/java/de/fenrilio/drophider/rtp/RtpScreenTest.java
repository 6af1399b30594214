/*
 * Tests the own RTP screen opened by the key: a right click marks a biome card as favourite and
 * moves it to the first slot, a left click teleports and stores the last world and target, and
 * with rtpReplaceMenu a typed /rtp opens the screen.
 */
package de.fenrilio.drophider.rtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.opsucht.Menus;

/** J83: own RTP menu: biome cards (farm and nether), favourites by right click, remembers the last target. */
class RtpScreenTest {
	@Test
	void biomeCardsFavouritesAndTeleport() {
		// These config values are changed by the clicks below; they are saved here and restored in
		// finally.
		String favs = DropHiderConfig.rtpFavorites, world = DropHiderConfig.rtpLastWorld, target = DropHiderConfig.rtpLastTarget;
		try {
			String out = Menus.key("key.multimod.rtp") + Host.run("screen");
			assertTrue(out.contains("[screen] RtpScreen \"RTP\""), out);
			assertTrue(out.contains("text (62,76) #FFFFFFFF \"Zufällig\""), out);

			// The trailing 1 is the right button: it favours the card, so "Wald" moves into the
			// first slot where "Zufällig" was.
			out = Host.run("click 100 130 1", "screen");
			assertEquals("Wald", DropHiderConfig.rtpFavorites);
			assertTrue(out.contains("text (62,76) #FFFFFFFF \"Wald\"") && out.contains("\"★\""), "favourite first: " + out);

			// The first click switches to the nether cards; the second, on the Nether-Ödland card,
			// sends the teleport command.
			out = Host.run("click 110 44", "screen", "click 240 90");
			assertTrue(out.contains("\"Nether-Ödland\""), out);
			assertTrue(out.contains("[to server] /rtp nether_wastes confirm"), out);
			assertEquals("nether", DropHiderConfig.rtpLastWorld);
			assertEquals("rtp nether_wastes confirm", DropHiderConfig.rtpLastTarget);

			DropHiderConfig.rtpReplaceMenu = true;
			out = Host.run("/rtp", "screen");
			// With the replacement on, the typed command never reaches the server.
			assertFalse(out.contains("[to server] /rtp"), out);
			assertTrue(out.contains("[screen] RtpScreen"), "typing /rtp opens the menu: " + out);
		} finally {
			DropHiderConfig.rtpReplaceMenu = false;
			DropHiderConfig.rtpFavorites = favs;
			DropHiderConfig.rtpLastWorld = world;
			DropHiderConfig.rtpLastTarget = target;
			// Closes the screen the last command left open.
			Menus.close();
		}
	}
}
