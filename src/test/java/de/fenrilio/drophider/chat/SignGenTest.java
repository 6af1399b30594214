/*
 * Fills the sign generator's line fields, copies them, then opens a sign in the host and presses
 * the paste key. This checks that the copied lines land only in an empty sign. The type helper
 * clicks just inside a widget found by its label, then types into it.
 */
package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;

import net.minecraft.class_304;

/** J121: a 4-line text copied in the sign generator is pasted into an empty sign with the paste key (C). */
class SignGenTest {
	@Test
	void copiedTextFillsAnEmptySign() {
		Gui.open(Category.SIGNGEN);
		type("Zeile 1", "&aVerkauf");
		type("Zeile 2", "Diamanten");
		Gui.click("Kopieren");
		// The preview joins all four lines with " | ", empty ones included, and leaves out the
		// "&a" code that the paste keeps.
		assertTrue(Host.run("screen").contains("\"Verkauf | Diamanten |  | \""));

		// the key press comes with its typed character, as in the game
		String out = Host.run("close", "sign", "press C", "type cx", "screen");
		// The "c" typed with the key is swallowed once, so only the following "x" lands after the
		// pasted first line.
		assertTrue(out.contains("\"&aVerkaufx\"") && out.contains("\"Diamanten\""), "filled, the c eaten once: " + out);
		Host.run("close");
		// "sign |x||" opens a sign whose second line already holds x; the sign is not empty, so
		// the key press types a plain c.
		out = Host.run("sign |x||", "press C", "type c", "screen");
		assertTrue(out.contains("\"c\"") && !out.contains("\"Diamanten\""), "only an empty sign is filled: " + out);
		Gui.close();
	}

	/** The paste key is one of the mod's keys, so the hotkey list and keyboard map show it as the mod's. */
	@Test
	void pasteKeyIsListedWithTheModsKeys() {
		Host.get();
		// The key is looked up by its id, and the list must hold that same mapping.
		assertTrue(DropHider.keyMappings().contains(class_304.byId("key.multimod.sign_paste")));
	}

	/**
	 * Focuses the field with a click offset by 2 on both axes from its corner, then types the text
	 * into it.
	 */
	private static void type(String field, String text) {
		var w = Gui.widget(field);
		Host.run("click " + (w.method_46426() + 2) + " " + (w.method_46427() + 2), "type " + text);
	}
}
