package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;

/** J14: the help tab opens the Discord invite and the config folder, and reloads the APIs at most once a minute. */
class HelpTabTest {
	@Test
	void helpTabOpensLinkAndFolderAndThrottlesTheApiReload() {
		assertTrue(Ui.open(Category.HELP).contains("\"APIs neu laden\""));
		assertTrue(Ui.click("Discord").contains("[open] https://discord.example/invite"));
		String open = Ui.click("Öffnen");
		assertTrue(open.matches("(?s).*\\[open] \\S*config/multimod\\R.*"), open);
		Ui.click("Neu laden");
		Ui.click("✔");
		String out = Host.run("screen");
		assertTrue(out.matches("(?s).*\"(59|60) s\".*"), "second reload within a minute shows the wait: " + out);
		Host.run("close");
	}
}
