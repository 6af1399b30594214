/*
 * Adds shortcuts through the comfort tab's "Kürzel" and "Text" fields and its "+" button, then
 * sends chat and commands through the host to see how they are rewritten. Each test removes its
 * rules from the end of ChatHelpers.replacements() in a finally block. This works only if new
 * rules are appended at the end of that list.
 */
package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;

import net.fabricmc.loader.api.FabricLoader;

/** J117: text shortcuts from the ComfortTab list replace words in sent chat; a result starting with "/" goes out as a command. */
class TextReplaceTest {
	@Test
	void shortcutsAreReplacedWhenSending() throws Exception {
		Gui.open(Category.COMFORT);
		add("gg", "Gut gespielt");
		add(":h", "/home Farm");
		// Adding a rule writes text-replace.json at once, before the screen is closed.
		assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/text-replace.json")).contains("/home Farm"));
		Gui.close();
		try {
			// A result that starts with "/" leaves as a command, not as chat text.
			String out = Host.run("say gg alle", "say :h");
			assertTrue(out.contains("[to server] Gut gespielt alle"), out);
			assertTrue(out.contains("[to server] /home Farm"), out);
			// Whole words only: "ggs", "xgg" and "gg_1" stay as they are, while the "gg" before
			// "!" is replaced. So "_" counts as part of a word and "!" does not.
			out = Host.run("say ggs xgg gg! gg_1", "/msg Bob gg");
			assertTrue(out.contains("[to server] ggs xgg Gut gespielt! gg_1"), "whole words only: " + out);
			assertTrue(out.contains("[to server] /msg Bob Gut gespielt"), "commands too: " + out);
		} finally {
			// Two rules were added, so the last entry is removed twice.
			ChatHelpers.remove(ChatHelpers.replacements().size() - 1);
			ChatHelpers.remove(ChatHelpers.replacements().size() - 1);
		}
	}

	@Test
	void commandFromShortcutIsReplacedOnce() {
		Gui.open(Category.COMFORT);
		// The rule's result contains its own shortcut; the check shows it is not replaced again
		// inside the produced command.
		add("gg", "/msg Alex gg");
		Gui.close();
		try {
			String out = Host.run("say gg");
			assertTrue(out.contains("[to server] /msg Alex gg\n"), "rule applied once: " + out);
		} finally {
			ChatHelpers.remove(ChatHelpers.replacements().size() - 1);
		}
	}

	private static void add(String from, String to) {
		// Each field is looked up once per coordinate; the click focuses the field for the typed
		// text.
		Host.run("click " + (Gui.widget("Kürzel").method_46426() + 2) + " " + (Gui.widget("Kürzel").method_46427() + 2), "type " + from);
		Host.run("click " + (Gui.widget("Text").method_46426() + 2) + " " + (Gui.widget("Text").method_46427() + 2), "type " + to);
		Gui.click("+");
	}
}
