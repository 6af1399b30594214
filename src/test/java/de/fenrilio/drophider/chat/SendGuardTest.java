/*
 * Sends commands and chat through the host and checks what reaches the server. Guarded /sign and
 * /rename stop at a question until "/multimod bestätigen", and "/multimod abbrechen" drops the
 * held command. A message with a link is held until it is sent a second time or confirmed. Held
 * state lasts across host runs, so each test ends by clearing what it left: the held item, or a
 * pending send.
 */
package de.fenrilio.drophider.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J118: /sign and /rename ask first, chat with a link warns; [Ausführen]/[Trotzdem senden] (/multimod bestätigen) sends, [Abbrechen] drops it. */
class SendGuardTest {
	@Test
	void guardedSendsWaitForConfirmation() {
		String out = Host.run("hold diamond_sword", "/sign Mein Schwert");
		assertTrue(out.contains("[chat] MULTIMOD » Item wirklich signieren?"), out);
		assertTrue(out.contains("Text: Mein Schwert"), out);
		// Nothing may be sent while the question is open.
		assertFalse(out.contains("[to server]"), out);
		assertTrue(Host.run("/multimod bestätigen").contains("[to server] /sign Mein Schwert"));

		// After the cancel, the confirm finds nothing left, so neither command is sent.
		out = Host.run("/rename Klinge", "/multimod abbrechen", "/multimod bestätigen");
		assertTrue(out.contains("Item wirklich umbenennen?"), out);
		assertTrue(out.contains("Nichts mehr zu bestätigen"), out);
		assertFalse(out.contains("[to server]"), out);

		// The second identical message counts as confirmation and goes out; the /msg with a link
		// is then held until it is confirmed.
		out = Host.run("say schau auf www.beispiel.de", "say schau auf www.beispiel.de", "/msg Bob https://x.io/a");
		assertTrue(out.contains("Die Nachricht enthält einen Link"), out);
		assertTrue(out.contains("[to server] schau auf www.beispiel.de"), "sending it again confirms: " + out);
		assertFalse(out.contains("[to server] /msg"), out);
		assertTrue(Host.run("/multimod bestätigen").contains("[to server] /msg Bob https://x.io/a"));
		Host.run("hold air");
	}

	/** Only real addresses count as links; amounts and times do not. */
	@Test
	void amountsAndTimesAreNoLinks() {
		// The dots in "1.5k" and "12.30" must not count as addresses, while "opsucht.net/shop"
		// does and is held back.
		String out = Host.run("say kostet 1.5k bis 12.30 Uhr", "say siehe opsucht.net/shop");
		assertTrue(out.contains("[to server] kostet 1.5k bis 12.30 Uhr"), out);
		assertFalse(out.contains("[to server] siehe"), out);
		// Drops the held link message so it does not wait into the next test.
		Host.run("/multimod abbrechen");
	}
}
