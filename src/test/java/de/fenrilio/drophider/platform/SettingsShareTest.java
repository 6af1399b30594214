/*
 * Export writes a MULTIMOD1: code to the clipboard and import reads it back, first copying the
 * current drophider.properties into a new folder under multimod/backups. The second test covers
 * refusals and the overview's two-step import button, using the same clipboard field (field_1774)
 * that both commands work with.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import net.fabricmc.loader.api.FabricLoader;

/** J10: settings go out as a MULTIMOD1: code on the clipboard and come back in, the old ones backed up first. */
class SettingsShareTest {
	@Test
	void exportThenImportRestoresTheSettingsAndBacksUpTheOldOnes() throws Exception {
		Ui.mc();
		Path backups = FabricLoader.getInstance().getConfigDir().resolve("multimod/backups");
		// The starting value is kept, so the round trip can be checked whichever way hideDrops
		// starts.
		boolean drops = DropHiderConfig.hideDrops;
		assertTrue(Host.run("/multimod export").contains("Einstellungs-Code kopiert ("));
		assertTrue(Ui.mc().field_1774.method_1460().startsWith("MULTIMOD1:"));
		// The toggle key flips hideDrops after the export, so the import has a visible change to
		// undo.
		Host.run("key key.drophider.toggle_drops");
		assertEquals(!drops, DropHiderConfig.hideDrops);
		assertTrue(Host.run("/multimod import").contains("Einstellungen übernommen"));
		assertEquals(drops, DropHiderConfig.hideDrops);
		try (Stream<Path> dirs = Files.list(backups)) {
			// Folders compare by name, and the greatest is taken as the newest backup. It must
			// hold the flipped value, which shows that the settings were saved just before the
			// import overwrote them.
			Path last = dirs.max(Path::compareTo).orElseThrow();
			assertTrue(Files.readString(last.resolve("drophider.properties")).contains("hideDrops=" + !drops));
		}
	}

	@Test
	void importRefusesForeignAndBrokenCodesAsksTwiceOnTheOverviewAndKeepsNonLatinText() {
		var clip = Ui.mc().field_1774;
		clip.method_1455("hallo");
		assertTrue(Host.run("/multimod import").contains("In der Zwischenablage ist kein MULTIMOD-Code."));
		// A correct prefix with a body that cannot be read gives the "damaged" message, not the
		// "no code" one.
		clip.method_1455("MULTIMOD1:kaputt");
		assertTrue(Host.run("/multimod import").contains("Der Code ist beschädigt oder unvollständig."));

		String words = DropHiderConfig.chatBlockWords;
		// The arrow and katakana check that characters outside Latin survive export and import
		// unchanged.
		DropHiderConfig.chatBlockWords = "spam,→ツ";
		Host.run("/multimod export");
		String code = clip.method_1460();
		// Half the code keeps the MULTIMOD1: prefix but loses its end, so it must count as
		// damaged, not as foreign.
		clip.method_1455(code.substring(0, code.length() / 2));
		assertTrue(Host.run("/multimod import").contains("Der Code ist beschädigt oder unvollständig."), "cut-off code");
		clip.method_1455(code);
		// Cleared, so that only the import can bring the words back.
		DropHiderConfig.chatBlockWords = "";
		Ui.open(Category.OVERVIEW);
		Ui.scrollTo("Importieren");
		Ui.click("Importieren");
		assertEquals("", DropHiderConfig.chatBlockWords, "first click only arms the import");
		Ui.click("Wirklich importieren?");
		assertEquals("spam,→ツ", DropHiderConfig.chatBlockWords);
		// The words are restored and saved, so later tests read the config as it was.
		DropHiderConfig.chatBlockWords = words;
		DropHiderConfig.save();
		Host.run("close");
	}
}
