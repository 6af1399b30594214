/*
 * Records a HUD frame and a tick, waits until the one-second timing window has passed, then
 * renders once more. Only after that is the performance tab opened, and it must list frame rate,
 * resources and a cost row for both a tick handler and a HUD handler.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;

/** J15: every HUD and tick handler is timed; after a one-second window the performance tab lists their cost. */
class PerfTabTest {
	@Test
	void performanceTabShowsFrameRateResourcesAndTheCostPerFeature() throws Exception {
		Host.run("hud", "tick");
		// 1100 ms instead of 1000 puts the second HUD render safely after the window ends.
		Thread.sleep(1100);
		Host.run("hud");
		String out = Ui.open(Category.PERF);
		assertTrue(out.contains("\"BILDRATE · letzte 240 Bilder\"") && out.contains("\"Mods geladen\"")
				&& out.contains("\"Arbeitsspeicher\""), out);
		assertTrue(out.contains("\"Kern (Tick)\"") && out.contains("\"Timers (HUD)\""), out);
		Host.run("close");
	}
}
