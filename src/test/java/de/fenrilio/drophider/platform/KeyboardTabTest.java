/*
 * Drives the keyboard-map category. Picking a key lists the bindings on it. Rebinding
 * open_settings from K to J frees K and puts two bindings on J, and a right-click on the binding
 * restores K.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import net.minecraft.class_304;

/** J17: clicking a key on the keyboard map lists its bindings for editing; a key bound twice lists both. */
class KeyboardTabTest {
	/** The map reacts to the key under the pointer at the last frame: point, draw, click. */
	private static String pick(String key) {
		// Clicking the corner moves the pointer off the map. The first clickText points at the key
		// and draws a frame, and the second one then hits it.
		Host.run("click 2 2");
		Ui.clickText(key);
		Ui.clickText(key);
		return Host.run("screen");
	}

	@Test
	void clickingAKeyListsItsBindingsAndRebindingMakesADuplicate() {
		Ui.open(Category.KEYBOARD);
		String k = pick("K");
		assertTrue(k.contains("\"TASTE K · Klick = ändern, Rechtsklick = Standard, Esc = keine\"") && k.contains("\"Einstellungen öffnen\""), k);
		Ui.click("Einstellungen öffnen");
		Host.run("press J");
		assertEquals("key.keyboard.j", class_304.byId("key.drophider.open_settings").method_1428());
		// After the rebind, K has no binding left.
		assertTrue(Host.run("screen").contains("\"TASTE K · frei\""));
		String j = pick("J");
		// J now lists its own Abbau-Partikel binding together with the moved one.
		assertTrue(j.contains("\"Abbau-Partikel ausblenden (an/aus)\"") && j.contains("\"Einstellungen öffnen\""), j);
		var b = Ui.widget("Einstellungen öffnen");
		// The trailing 1 makes this a right-click on the binding, which resets it to its default
		// K.
		Host.run("click " + (b.method_46426() + 10) + " " + (b.method_46427() + 10) + " 1");
		assertEquals("key.keyboard.k", class_304.byId("key.drophider.open_settings").method_1428());
		pick("J");
		Host.run("close");
	}
}
