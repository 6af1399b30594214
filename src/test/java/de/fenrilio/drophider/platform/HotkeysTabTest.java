/*
 * Exercises the hotkeys category on the open_settings binding. It checks the search filter, a
 * rebind by click and key press that is written to options.txt, a right-click back to the default
 * K, and Esc to unbind. The second test writes a temporary labymod-neo config tree into the game
 * folder and clears the LabyKeys scan cache by reflection. It then checks which binds are read and
 * how they are labelled, deletes the tree and clears the cache again, so later scans start afresh.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.keys.LabyKeys;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;

/** J16: the hotkey list filters by search, rebinds on click + key, right-click = default, Esc = none; LabyMod read-only. */
class HotkeysTabTest {
	private static final String KEY = "key.drophider.open_settings";

	private static String bound() {
		// method_1428 returns the bound key's translation key, such as key.keyboard.p.
		return class_304.byId(KEY).method_1428();
	}

	@Test
	void searchThenRebindResetAndUnbindASettingsKey() throws Exception {
		Ui.open(Category.HOTKEYS);
		// Selects the Alle filter first, so the search covers every group.
		Ui.clickText("Alle");
		String out = Ui.type("Suchen", "Einstellungen öffnen");
		assertTrue(out.contains("\"Einstellungen öffnen\"") && !out.contains("\"Drops ausblenden (an/aus)\""), out);
		Ui.click("Einstellungen öffnen");
		Host.run("press P");
		assertEquals("key.keyboard.p", bound());
		// The rebind is saved at once, as key_<id>:<key> in options.txt in the folder held by
		// field_1697.
		assertTrue(Files.readString(Ui.mc().field_1697.toPath().resolve("options.txt")).contains("key_" + KEY + ":key.keyboard.p"));
		var b = Ui.widget("Einstellungen öffnen");
		// The trailing 1 makes this a right-click, ten pixels inside the button.
		String right = "click " + (b.method_46426() + 10) + " " + (b.method_46427() + 10) + " 1";
		Host.run(right);
		// The default for this binding is K.
		assertEquals("key.keyboard.k", bound());
		Ui.click("Einstellungen öffnen");
		Host.run("press ESCAPE");
		// method_1415 reports the binding as unbound after Esc.
		assertTrue(class_304.byId(KEY).method_1415(), "Esc unbinds");
		// Right-clicking again restores K, so later tests start from the default.
		Host.run(right);
		assertEquals("key.keyboard.k", bound());
		// Clearing the search leaves the list unfiltered for the next test.
		Ui.type("Suchen", "");
		Host.run("close");
	}

	@Test
	void labyModBindsAreReadFromItsConfigsAndListedUnderTheirFilter() throws Exception {
		Ui.mc();
		Path laby = FabricLoader.getInstance().getGameDir().resolve("labymod-neo");
		Path cfg = Files.createDirectories(laby.resolve("configs/labymod"));
		// From settings.json only zoomKey and the nested toggleKeybind are listed. apiKey and the
		// top-level keep are not, although they hold key-like values.
		Files.writeString(cfg.resolve("settings.json"), "{\"hotkeys\":{\"zoomKey\":\"C\",\"apiKey\":\"ABCDEF\","
				+ "\"sprint\":{\"toggleKeybind\":\"key.keyboard.left.shift\"}},\"keep\":\"X\"}");
		// A hud widgets file with a someKey field must not be listed either.
		Files.writeString(Files.createDirectories(laby.resolve("configs/hud")).resolve("widgets.json"), "{\"someKey\":\"X\"}");
		// The emote's key list becomes one combination, Left control + E, grouped under Emotes.
		Files.writeString(Files.createDirectories(laby.resolve("configs/addons")).resolve("emotes.json"),
				"{\"emotes\":[{\"name\":\"Winken\",\"key\":[\"LEFT_CONTROL\",\"E\"]}]}");
		var cachedAt = LabyKeys.class.getDeclaredField("cachedAt");
		cachedAt.setAccessible(true);
		cachedAt.setLong(null, 0L); // the 30 s cache may hold an earlier scan
		// Names are built from the JSON path, so zoomKey under hotkeys becomes Hotkeys › Zoom Key.
		// Key codes become readable names, such as Left shift.
		assertEquals("[Entry[group=LabyMod, name=Hotkeys › Zoom Key, key=C, source=labymod/settings.json], "
				+ "Entry[group=LabyMod, name=Sprint › Toggle Keybind, key=Left shift, source=labymod/settings.json], "
				+ "Entry[group=Emotes, name=„Winken“ › Key, key=Left control + E, source=addons/emotes.json]]",
				LabyKeys.entries().toString());
		Ui.open(Category.HOTKEYS);
		String out = Ui.clickText("LabyMod") + Host.run("screen");
		// The LabyMod filter shows only that group, with its header and the Zoom Key bind on C.
		assertTrue(out.contains("\"LABYMOD · LABYMOD\"") && out.contains("\"Hotkeys › Zoom Key\"") && out.contains("\"C\""), out);
		Ui.clickText("Alle");
		// Reverse order deletes files before their folders.
		try (Stream<Path> files = Files.walk(laby)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		cachedAt.setLong(null, 0L);
		Host.run("close");
	}
}
