/*
 * Opens the settings window, presses Ctrl+F and searches for Regen, then acts on the hit for the
 * hideRain setting. A click on its switch flips the setting without leaving the search, and Enter
 * opens EffectsTab. The second test repeats the search after a GUI-scale change to show that the
 * key still reaches the rebuilt screen.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.EffectsTab;

/** J07: Ctrl+F searches every tab; the switch at a hit's right end toggles in place, Enter jumps to the tab. */
class GlobalSearchTest {
	@Test
	void ctrlFFindsASettingTogglesItInPlaceAndEnterJumpsToItsTab() {
		Ui.open(Category.OVERVIEW);
		String out = Host.run("press CTRL+F", "type Regen", "screen");
		// Finds the three texts of one hit drawn on consecutive lines (kind badge, setting name,
		// tab) and captures the badge's x and y.
		Matcher hit = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"Einstellung\"\\R\\s*text \\(\\d+,\\d+\\) #\\w+ \"Regen\"\\R\\s*text \\(\\d+,\\d+\\) #\\w+ \"· Darstellung\"").matcher(out);
		assertTrue(hit.find(), out);
		boolean rain = DropHiderConfig.hideRain;
		// a hit's row begins 7 px left of its kind badge and is 300 px wide; its switch fills the right end
		String pill = "click " + (Integer.parseInt(hit.group(1)) - 7 + 290) + " " + (Integer.parseInt(hit.group(2)) + 2);
		Host.run(pill);
		assertNotEquals(rain, DropHiderConfig.hideRain, "switch at the row's right end toggles in place");
		// The second click brings back the original value before Enter leaves the search.
		Host.run(pill);
		Host.run("press ENTER");
		assertInstanceOf(EffectsTab.class, Ui.screen());
		// Enter only moves to the tab; the setting keeps the value the second click restored.
		assertEquals(rain, DropHiderConfig.hideRain);
		Host.run("close");
	}

	@Test
	void ctrlFStillSearchesAfterTheWindowIsResized() {
		Ui.open(Category.OVERVIEW);
		// the resize re-inits the screen, which gets a fresh set of screen events
		String out = Host.run("guiscale 2", "press CTRL+F", "type Regen", "screen");
		// The hit's tab label is drawn, so the search ran on the re-initialised screen.
		assertTrue(out.contains("\"· Darstellung\""), out);
		Host.run("press ENTER");
		assertInstanceOf(EffectsTab.class, Ui.screen());
		Host.run("close");
	}
}
