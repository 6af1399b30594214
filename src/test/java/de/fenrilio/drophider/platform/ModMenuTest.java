/*
 * Checks the config-button entry point with the help tab as the parent screen: the "modmenu" host
 * command must show the overview hub, and clicking its ✕ must bring back the help tab instead of
 * closing the window.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.HelpTab;

/** J03: Mod Menu's config button opens the overview, and its ✕ returns to the screen it came from. */
class ModMenuTest {
	@Test
	void modMenuOpensTheOverviewAndClosesBackToItsParent() {
		// The help tab is opened first so that it becomes the screen the hub has to return to.
		Ui.open(Category.HELP);
		String out = Host.run("modmenu", "screen");
		assertTrue(out.contains("[screen] MultimodMenuScreen") && out.contains("\"Module, Preise, Schutz und Tasten auf einen Blick\""), out);
		Ui.click("✕");
		assertInstanceOf(HelpTab.class, Ui.screen());
		Host.run("close");
	}
}
