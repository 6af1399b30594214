/*
 * Opens the help category, clicks Updates and checks the drawn UpdatesTab. It must show the
 * changelog text and mark the installed version both in the header and on its timeline entry.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;

/** J12: the sidebar's "Updates" shows changelog.json as a timeline, the installed version marked. */
class ChangelogTest {
	@Test
	void updatesTabShowsTheChangelogWithTheInstalledVersionMarked() {
		Ui.open(Category.HELP);
		// The output of clickText is joined with a fresh screen dump, so the assertions see both.
		String out = Ui.clickText("Updates") + Host.run("screen");
		assertTrue(out.contains("[screen] UpdatesTab"), out);
		assertTrue(out.contains("\"Installiert: v1.0.0\"") && out.contains("\"installiert · 2026-12-15\""), out);
		assertTrue(out.contains("\"Erste Version von MULTIMOD.\""), out);
		Host.run("close");
	}
}
