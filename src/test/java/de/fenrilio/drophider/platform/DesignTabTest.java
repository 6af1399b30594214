/*
 * Drives the Design category to check three things. Choosing the Ozean palette or typing an accent
 * hex code rewrites DropHiderConfig.themeColors and Theme.ACCENT at once, the value survives a
 * reload of the config, and the reset button clears it back to the default accent.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.ui.Theme;

/** J20: a palette or a hex code recolours the settings window at once and is saved as themeColors; reset restores. */
class DesignTabTest {
	@Test
	void paletteAndHexCodeRecolourTheWindowAndAreSaved() {
		Ui.open(Category.DESIGN);
		Ui.click("Ozean");
		// themeColors holds comma-separated key=hex pairs.
		assertEquals("accent=4fb3ff,bg=0d1117,card=161b22", DropHiderConfig.themeColors);
		assertTrue(Host.run("screen").contains("#FF4FB3FF \"MULTIMOD\""), "header drawn in the new accent");
		Ui.type("Akzent", "ff0000");
		// Typing only the accent keeps the bg and card values from the palette.
		assertEquals("accent=ff0000,bg=0d1117,card=161b22", DropHiderConfig.themeColors);
		assertEquals(0xFFFF0000, Theme.ACCENT);
		// After the theme is applied from an empty string, the next assertion passes only if load
		// reads the saved value back and applies it.
		Theme.apply("");
		DropHiderConfig.load();
		assertEquals(0xFFFF0000, Theme.ACCENT, "saved, read back and applied");
		Ui.click("Alles zurücksetzen");
		assertEquals("", DropHiderConfig.themeColors);
		// After the reset the header is drawn in the default accent again.
		assertTrue(Host.run("screen").contains("#FFFFB547 \"MULTIMOD\""));
		Host.run("close");
	}
}
