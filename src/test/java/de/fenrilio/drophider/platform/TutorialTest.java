/*
 * Types a word from an article's text into the tutorial search and checks that the matching topic
 * and its text show. It then follows the article's button into the hotkeys tab, reopens the
 * tutorial and clears the search, so later tests find it empty.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.HotkeysTab;

/** J13: the tutorial search finds a topic by its text, shows the article and links into the topic's tab. */
class TutorialTest {
	@Test
	void searchFindsTheTopicByItsTextAndTheButtonOpensItsTab() {
		Ui.open(Category.TUTORIAL);
		// The search field has an empty label, so the empty string finds it.
		String out = Ui.type("", "Wegweiser");
		assertTrue(out.contains("\"Tasten von MULTIMOD\""), out);
		assertTrue(out.contains("Wegweiser zum Item in der Hand"), out);
		Ui.click("Reiter öffnen →");
		assertInstanceOf(HotkeysTab.class, Ui.screen());
		Ui.open(Category.TUTORIAL);
		Ui.type("", "");
		Host.run("close");
	}
}
