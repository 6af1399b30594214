/*
 * Builds an auction page with a sort hopper, a listing and a next-page paper, then clicks next
 * page and the listing. It opens the purchase menu and closes it. One tick later the mod must send
 * /ah, and when the page returns it must click slot 53 again to replay the path, never the listing
 * in slot 1. The finally block closes the screen and ticks long enough for any replay still
 * running to stop before other tests.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J55: the path through the auction house (here: next page) is replayed via /ah after an opened listing is closed. */
class AhReturnTest {
	@Test
	void closingAListingReplaysThePathToIt() {
		String[] page = {"menu 6 Auktionshaus", "slot 0 hopper lore=\"»Preis aufsteigend\"", "slot 1 diamond lore=\"Sofortkauf: 100$\"",
				"slot 53 paper name=\"Nächste Seite\""};
		try {
			Host.run(page);
			Host.run("tick");
			click("minecraft:paper");
			click("minecraft:diamond");
			// the listing opens (no sort hopper), then the player closes it
			Host.run("menu 3 Auktionshaus » Kaufen", "slot 0 diamond", "tick");
			Feed.close();
			assertTrue(Host.run("tick").contains("[to server] /ah"));
			Host.run(page);
			String out = Host.run("tick 6");
			assertTrue(out.contains("[click] slot=53 button=0 action=PICKUP"), out);
			// The trailing space keeps "slot=1 " from matching slots 10 to 19.
			assertFalse(out.contains("slot=1 "), out);
		} finally {
			Feed.close();
			Host.run("tick 42"); // the replay gives up on the closed screen
		}
	}

	/** The player clicks the first drawn stack with that id in the open menu. */
	private static void click(String id) {
		// Matches "item (x,y) count id" in the printout; adding 4 to each puts the click a few
		// pixels inside the drawn stack.
		Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) \\d+ " + Pattern.quote(id)).matcher(Host.run("screen"));
		assertTrue(m.find());
		Host.run("click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4));
	}
}
