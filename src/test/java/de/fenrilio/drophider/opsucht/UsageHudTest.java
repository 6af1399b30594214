/*
 * Checks the usage line drawn above the hotbar for a held item that carries IWCustomItems usage
 * data. Both text formats are checked, along with the fade-out and the permanent mode. The two
 * format flags are shared config, so the finally block resets them and empties the hand.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

/** J72: usage counter above the hotbar from the IW custom data (usage current/max), fading after 1.5 s. */
class UsageHudTest {
	@Test
	void usageOfTheHeldItemIsShownThenFades() {
		try {
			String out = Host.run("hold iron_pickaxe data={IWCustomItems:{usage:{current:5,max:20}}}", "tick", "hud");
			// Remaining uses are max minus current: 20 - 5 = 15.
			assertTrue(out.contains("text (186,181) #FF55FFFF \"15 Nutzungen übrig\""), out);
			DropHiderConfig.usageHudOpsuchtFormat = true;
			assertTrue(Host.run("hud").contains("\"Haltbarkeit: 5/20\""));
			// Forty ticks are two seconds at the game's 20 ticks per second, longer than the fade
			// time.
			assertFalse(Host.run("tick 40", "hud").contains("Haltbarkeit"), "faded out");
			DropHiderConfig.usageHudPermanent = true;
			// With usageHudPermanent set, the same line is drawn again even after the fade time
			// has passed.
			assertTrue(Host.run("hud").contains("\"Haltbarkeit: 5/20\""), "permanent");
		} finally {
			DropHiderConfig.usageHudOpsuchtFormat = false;
			DropHiderConfig.usageHudPermanent = false;
			Host.run("hold air");
		}
	}
}
