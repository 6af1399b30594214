/*
 * Opens the help category and checks the open requests for the invite link and the config folder.
 * It then checks the throttled API reload: a second reload inside one minute shows the remaining
 * wait, and the first reload must still load the AH sales served from the host.serve folder. The
 * AH module is off during the reload and is switched on again in finally.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.DropHiderConfig.Module;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.ahprice.AhPrices;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** J14: the help tab opens the Discord invite and the config folder, and reloads the APIs (AH prices too) at most once a minute. */
class HelpTabTest {
	@Test
	void helpTabOpensLinkAndFolderAndThrottlesTheApiReload() throws Exception {
		assertTrue(Ui.open(Category.HELP).contains("\"APIs neu laden\""));
		assertTrue(Ui.click("Discord").contains("[open] https://discord.example/invite"));
		String open = Ui.click("Öffnen");
		// The folder path may have any prefix but must end in config/multimod at the end of a
		// line.
		assertTrue(open.matches("(?s).*\\[open] \\S*config/multimod\\R.*"), open);
		// the AH module's own schedule is off meanwhile, so only the click fetches the served AH sales
		Files.writeString(Path.of(System.getProperty("host.serve"), "ah-stats.json"), "{\"items\":{\"NETHER_STAR||{}\":{\"c\":3,\"avg\":700}}}");
		DropHiderConfig.setModuleEnabled(Module.AH_PRICES, false);
		try {
			Ui.click("Neu laden");
			Ui.click("✔");
			String out = Host.run("screen");
			// The screen must show a wait of 59 or 60 s. Allowing either value covers a second
			// that may have passed since the first reload.
			assertTrue(out.matches("(?s).*\"(59|60) s\".*"), "second reload within a minute shows the wait: " + out);
			class_1799 star = new class_1799(class_1802.field_8137);
			// The fetch finishes on its own, so this polls every 50 ms for at most 200 rounds, ten
			// seconds, before the assertion.
			for (int i = 0; i < 200 && AhPrices.soldCount(star) == 0; i++) Thread.sleep(50);
			assertEquals(3, AhPrices.soldCount(star));
		} finally {
			DropHiderConfig.setModuleEnabled(Module.AH_PRICES, true);
			Host.run("close");
		}
	}
}
