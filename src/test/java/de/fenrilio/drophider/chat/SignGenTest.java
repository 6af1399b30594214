package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.SignGenScreen;
import de.fenrilio.drophider.mixin.SignEditAccess;

import net.minecraft.class_11908;
import net.minecraft.class_304;
import net.minecraft.class_7743;

/** J121: a 4-line text copied in the sign generator is pasted into an empty sign with the paste key (C), as SignPasteMixin hands the keys over. */
class SignGenTest {
	private static final class_11908 C = new class_11908(67, 0, 0);

	@Test
	void copiedTextFillsAnEmptySign() {
		Gui.open(Category.SIGNGEN);
		type("Zeile 1", "&aVerkauf");
		type("Zeile 2", "Diamanten");
		Gui.click("Kopieren");
		assertTrue(Host.run("screen").contains("\"Verkauf | Diamanten |  | \""));

		Host.run("sign");
		class_7743 sign = (class_7743) Gui.mc().field_1755;
		assertFalse(SignGenScreen.onSignKey(sign, new class_11908(68, 0, 0)), "other keys are typed as usual");
		assertTrue(SignGenScreen.onSignKey(sign, C));
		assertTrue(SignGenScreen.swallowChar(), "the typed c is eaten once");
		assertFalse(SignGenScreen.swallowChar());
		String[] lines = ((SignEditAccess) sign).multimod$messages();
		assertTrue(lines[0].equals("&aVerkauf") && lines[1].equals("Diamanten") && lines[2].isEmpty(), String.join("|", lines));

		class_7743 written = new class_7743(new String[] {"", "x", "", ""});
		assertFalse(SignGenScreen.onSignKey(written, C), "only an empty sign is filled");
		Gui.close();
	}

	/** The paste key is one of the mod's keys, so the hotkey list and keyboard map show it as the mod's. */
	@Test
	void pasteKeyIsListedWithTheModsKeys() {
		Host.get();
		assertTrue(DropHider.keyMappings().contains(class_304.byId("key.multimod.sign_paste")));
	}

	private static void type(String field, String text) {
		var w = Gui.widget(field);
		Host.run("click " + (w.method_46426() + 2) + " " + (w.method_46427() + 2), "type " + text);
	}
}
