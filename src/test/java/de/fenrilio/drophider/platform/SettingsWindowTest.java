/*
 * The open-settings key shows the tab stored in lastTab, or the overview hub when the stored name
 * matches no tab. While the window is open the GUI scale is lowered to fit it, and closing
 * restores the game's own scale. A sidebar group expands on a click, its entry switches the tab,
 * and the choice is written to drophider.properties as lastTab.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.BreakTab;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.MultimodMenuScreen;
import net.fabricmc.loader.api.FabricLoader;

/** J06: K opens the last tab (else the overview), scaled to fit; a sidebar group opens, its entry switches tab and is remembered. */
class SettingsWindowTest {
	@Test
	void keyOpensTheLastTabAndTheSidebarTreeSwitchesAndRemembersIt() throws Exception {
		Ui.open(Category.OVERVIEW);
		// Opening the overview and closing it makes the overview the remembered tab before the key
		// is pressed.
		Host.run("close", "key key.drophider.open_settings");
		assertInstanceOf(MultimodMenuScreen.class, Ui.screen());
		// The window needs 720x420. At scale 2 that is 1440x840 real pixels, more than 960x540, so
		// scale 1 is chosen.
		assertEquals(1, Ui.mc().method_22683().method_4495(), "GUI scale lowered so 720x420 fits 960x540");
		Ui.clickText("WERKZEUGE");
		Ui.clickText("Break-Schutz");
		assertInstanceOf(BreakTab.class, Ui.screen());
		Host.run("close");
		assertEquals(2, Ui.mc().method_22683().method_4495(), "own GUI scale back after closing");
		// The remembered tab is stored under its category name, here BREAKGUARD.
		assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("drophider.properties"))
				.contains("lastTab=BREAKGUARD"));
		Host.run("key key.drophider.open_settings");
		assertInstanceOf(BreakTab.class, Ui.screen());
		Ui.clickText("WERKZEUGE");
		// An unknown name in lastTab must make the key fall back to the overview hub.
		DropHiderConfig.lastTab = "ALTER_REITER"; // a tab saved by an older version
		Host.run("close", "key key.drophider.open_settings");
		assertInstanceOf(MultimodMenuScreen.class, Ui.screen());
		Host.run("close");
	}
}
