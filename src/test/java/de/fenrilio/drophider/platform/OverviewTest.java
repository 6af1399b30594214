/*
 * Opens the hub with /multimod and checks both ends of one scrolling page: the module section with
 * its on-count at the top, and the key list with its usage hint at the bottom.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J08: /multimod opens the overview hub: module tiles with their count first, the full key list at the end. */
class OverviewTest {
	@Test
	void multimodCommandOpensTheHubFromModulesDownToTheKeyList() {
		String top = Host.run("/multimod", "tick", "screen");
		assertTrue(top.contains("[screen] MultimodMenuScreen") && top.contains("\"MODULE\"")
				&& top.matches("(?s).*\"\\d von 9 an\".*") && top.contains("\"Kistentracker\""), top);
		// A wheel step of -100 at (500,300) moves the page far enough to show its last rows.
		String end = Host.run("scroll 500 300 -100", "screen");
		assertTrue(end.contains("\"Kisten-Menü\"") && end.contains("\"R\"")
				&& end.contains("\"Klick = neue Taste · Rechtsklick = Standard · Esc = keine Taste\""), end);
		Host.run("close");
	}
}
