package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.mixin.SignEditAccess;

/** J77: the server's sign inputs remember the last input per prompt and fill it in again. */
class SignSearchTest {
	/** The server opens the sign editor with these lines ({@code |}-separated). */
	private static String[] open(String lines) {
		// Host.run opens the editor first. Only after that can the four current lines be read back
		// through the SignEditAccess view of the client's field_1755.
		Host.run("sign " + lines);
		return ((SignEditAccess) Host.get().client.field_1755).multimod$messages();
	}

	@Test
	void lastInputIsFilledInForTheSamePrompt() {
		String search = "|^^^^^^^^|Suchbegriff|eingeben";
		try {
			open(search);
			Host.run("type Diamant", "close");
			String[] again = open(search);
			assertEquals("Diamant", again[0]);
			assertTrue(Host.run("screen").contains("\"Letzte Eingabe eingesetzt – Strg+A zum Ersetzen\""));
			Host.run("close");

			assertEquals("", open("|^^^^^^^^|Preis|eingeben")[0], "another prompt");
			Host.run("close");
			assertArrayEquals(new String[] {"", "", "", ""}, open("|||"), "own sign without a prompt");
			Host.run("close");

			open(search);
			Host.run("press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE",
					"press BACKSPACE", "press BACKSPACE", "close");
			assertEquals("", open(search)[0], "an emptied line forgets the input");
			// Gold is typed so that memory would have something to fill in. The empty line that
			// follows then shows the flag at work, not a missing entry.
			Host.run("type Gold", "close");
			DropHiderConfig.signMemory = false;
			assertEquals("", open(search)[0], "cfg signMemory off");
		} finally {
			DropHiderConfig.signMemory = true;
			Host.run("close");
		}
	}
}
