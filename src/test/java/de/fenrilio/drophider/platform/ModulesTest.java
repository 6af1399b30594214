/*
 * Drives the overview's module tile and the footer master switch by clicking them, then checks the
 * config flags and whether /multimod tool still opens its tab. Both controls toggle, so each is
 * clicked twice and later tests find the tool-stats module and the whole mod switched on again.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.DropHiderConfig.Module;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.ToolStatsTab;

/** J05: a module tile switches its module (and what hangs on it) off and on; the footer switch pauses everything. */
class ModulesTest {
	@Test
	void moduleTileAndMasterSwitchTurnFeaturesOffAndOn() {
		Ui.open(Category.OVERVIEW);
		Ui.click("Werkzeug-Statistik");
		assertFalse(DropHiderConfig.isModuleEnabled(Module.TOOL_STATS));
		// With the module off, the tool command must not leave the tool-stats tab open after a
		// tick.
		Host.run("close", "/multimod tool", "tick");
		assertFalse(Ui.screen() instanceof ToolStatsTab, "/multimod tool needs the module");
		Ui.open(Category.OVERVIEW);
		// The second click on the same tile turns the module back on, and the tool command works
		// again.
		Ui.click("Werkzeug-Statistik");
		Host.run("close", "/multimod tool", "tick");
		assertInstanceOf(ToolStatsTab.class, Ui.screen());

		Ui.click("MULTIMOD an/aus");
		// The master switch is read through isModuleActive, which goes false here while the
		// module's own tile was left on.
		assertFalse(DropHiderConfig.isModuleActive(Module.TOOL_STATS));
		assertTrue(Host.run("screen").contains("\"MULTIMOD aus – alle Funktionen pausiert\""));
		Ui.click("MULTIMOD an/aus");
		assertTrue(DropHiderConfig.modEnabled && DropHiderConfig.isModuleActive(Module.TOOL_STATS));
		Host.run("close");
	}
}
