package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.SignStudioScreen;

import net.fabricmc.loader.api.FabricLoader;

/** J120: the sign studio sends /rename and /sign for the held item (past the send guard) and keeps the recent commands. */
class SignStudioTest {
	@Test
	void renameAndSignTheHeldItem() throws Exception {
		Host.run("hold diamond_sword", "/multimod schild", "tick");
		assertTrue(Gui.mc().field_1755 instanceof SignStudioScreen);
		type("Name", "&6Klinge");
		String out = Gui.click("Umbenennen (/rename)");
		assertTrue(out.contains("[to server] /rename &6Klinge"), out);
		assertFalse(out.contains("wirklich"), "the studio's own send is not asked again: " + out);

		type("Zeile 1", "Hallo");
		type("Zeile 3", "Welt");
		assertFalse(Gui.click("Signieren (/sign)").contains("[to server]"), "the first click only arms");
		out = Gui.click("Wirklich? Klick nochmal");
		// Line 1 is filled up with &f to the server's 30 characters, the empty line 2 is a whole line of &f.
		assertTrue(out.contains("[to server] /sign &7Hallo" + "&f".repeat(11) + " " + "&f".repeat(15) + " &7Welt\n"), out);
		assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/sign-recent.json")).contains("&6Klinge"));

		// A recent name taken over while the button is armed rebuilds it unarmed: one click only arms again.
		Gui.click("Signieren (/sign)");
		Host.run("click " + Gui.at(Host.run("screen"), "N  Klinge"));
		assertFalse(Gui.click("Signieren (/sign)").contains("[to server]"), "one click after the rebuild only arms");
		Gui.close();
		Host.run("hold air");
	}

	private static void type(String field, String text) {
		var w = Gui.widget(field);
		Host.run("click " + (w.method_46426() + 2) + " " + (w.method_46427() + 2), "type " + text);
	}
}
