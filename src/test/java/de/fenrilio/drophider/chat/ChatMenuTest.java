/*
 * Passes chat lines through the MODIFY_GAME event as the host does and collects the click commands
 * the changed message carries. Then it runs the popup command through the host to check the copy
 * and profile buttons. The clicks helper walks every styled piece of the result and keeps only
 * pieces whose click action is a run-command. Each such piece is returned as "text=command".
 */
package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

/** J116: the sender name of a chat line becomes clickable; the click opens a popup to write, block, view the profile or copy the name. */
class ChatMenuTest {
	@Test
	void clickOnSenderOpensThePopup() {
		// Only the name "Bob" becomes clickable; the "[VIP]" rank and the message stay plain, and
		// the name is quoted inside the command.
		assertEquals(List.of("Bob=/multimod chatmenu \"Bob\""), clicks("[VIP] Bob » hi"));
		// A tick runs between the command and the printout, so the popup is already on screen when
		// it is printed.
		String out = Host.run("/multimod chatmenu \"Bob\"", "tick", "screen");
		assertTrue(out.contains("[screen] MenuScreen \"Bob\""), out);
		out = Gui.click("⎘ Name kopieren");
		assertTrue(out.contains("[chat] MULTIMOD » Name kopiert: Bob"), out);
		// The copied name must also be in the clipboard, read back through the client.
		assertEquals("Bob", Gui.mc().field_1774.method_1460());
		// Runs the command again to bring the popup up for the profile button.
		Host.run("/multimod chatmenu \"Bob\"", "tick");
		assertTrue(Gui.click("☺ Profil ansehen").contains("[to server] /profil Bob"));
		Gui.close();
	}

	/** Server and mod lines and lines with legacy § codes keep their text untouched. */
	@Test
	void serverModAndLegacyLinesStayPlain() {
		assertEquals(List.of(), clicks("OPSUCHT » Willkommen"));
		assertEquals(List.of(), clicks("MULTIMOD » Timer gestartet"));
		assertEquals(List.of(), clicks("§7Bob » hi"));
	}

	/** The message as the host shows it (after the modify event): "text=command" of each clickable piece. */
	private static List<String> clicks(String line) {
		// Host.get() is called first so the host exists before its event is fired.
		Host.get();
		class_2561 shown = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(class_2561.method_43470(line), false);
		List<String> out = new ArrayList<>();
		shown.method_27658((style, s) -> {
			// The pattern match both checks the click type and binds it, so its command can be
			// read.
			if (style.method_10970() instanceof class_2558.class_10609 run) out.add(s + "=" + run.command());
			return Optional.empty();
		}, class_2583.field_24360);
		return out;
	}
}
