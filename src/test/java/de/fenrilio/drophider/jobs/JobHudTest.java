/*
 * Feeds one job action bar line through JobTrackerTest.bar and reads the HUD output from
 * Host.run("hud") three times: with a session, with the farm-world-only setting on, and after the
 * session is reset.
 */
package de.fenrilio.drophider.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

/** J88: the job HUD shows the running session. */
class JobHudTest {
	@Test
	void showsTheSessionAndHidesOutsideFarmWorlds() {
		Host.get();
		JobTracker.resetSession();
		JobTrackerTest.bar("Gräber +0,52$ +3 XP Level 7 (12,5%)");
		String hud = Host.run("hud");
		assertTrue(hud.contains("\"Gräber\""), hud);
		// The percent from the bar, "12,5%", is shown with two decimals as "12,50%".
		assertTrue(hud.contains("\"Level: \"") && hud.contains("\"7\"") && hud.contains("\"12,50%\""), hud);
		DropHiderConfig.jobOnlyFarm = true;
		try {
			assertFalse(Host.run("hud").contains("\"Gräber\""), "the host's world is no farm world");
		} finally {
			DropHiderConfig.jobOnlyFarm = false;
		}
		JobTracker.resetSession();
		assertFalse(Host.run("hud").contains("\"Gräber\""), "no session, no HUD");
	}
}
