/*
 * Checks that short amounts are written out in full only where an amount is expected: in /pay and
 * /bank commands and in the anvil titled "Preis setzen". The amountHelper flag turns this off. The
 * last test calls ChatHelpers.expand directly for rounding and suffixes.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chat.ChatHelpers;

/** J60: amounts like "1,5k" and "50m" are written out in /pay and /bank commands and in anvil amount fields. */
class AmountHelperTest {
	@Test
	void payAndBankAmountsAreExpanded() {
		// "2.25 Mio" written with a space stays unchanged inside a command, and /msg is not an
		// amount command, so "5k" is sent as typed.
		String out = Host.run("/pay Bob 1,5k", "/bank einzahlen 50m", "/bank auszahlen 2.25 Mio", "/msg Bob 5k");
		assertTrue(out.contains("[to server] /pay Bob 1500\n"), out);
		assertTrue(out.contains("[to server] /bank einzahlen 50000000\n"), out);
		assertTrue(out.contains("[to server] /bank auszahlen 2.25 Mio\n"), out);
		assertTrue(out.contains("[to server] /msg Bob 5k\n"), out);
		// Turned off, the text must go out as typed; the finally block turns it back on for other
		// tests.
		DropHiderConfig.amountHelper = false;
		try {
			assertTrue(Host.run("/pay Bob 1,5k").contains("[to server] /pay Bob 1,5k\n"));
		} finally {
			DropHiderConfig.amountHelper = true;
		}
	}

	@Test
	void anvilAmountFieldIsExpanded() {
		// Both anvils get the same input, but only "Preis setzen" expands it; "Umbenennen" sends
		// the text as typed.
		String out = Host.run("anvil Preis setzen", "slot 0 paper", "type 1,5k", "close", "anvil Umbenennen", "slot 0 paper", "type 1,5k", "close");
		assertTrue(out.contains("[packet] RenameItem name=1500\n"), out);
		assertTrue(out.contains("[packet] RenameItem name=1,5k\n"), "other anvils keep the text: " + out);
	}

	@Test
	void expansionRoundsToCentsAndKnowsTheServersSuffixes() {
		Host.get();
		// Comma and dot both work as decimal marks, and the suffix ignores case: 1.2345k gives
		// 1234.5, "2,5 tsd" gives 2500, and 3MRD gives 3000000000.
		assertEquals("1234.5", ChatHelpers.expand("1.2345k"));
		assertEquals("2500", ChatHelpers.expand("2,5 tsd"));
		assertEquals("3000000000", ChatHelpers.expand("3MRD"));
		assertEquals("1500000", ChatHelpers.expand(" 1.5mio "));
		// null means there is nothing to expand: a plain number or a bare suffix.
		assertNull(ChatHelpers.expand("1500"));
		assertNull(ChatHelpers.expand("k"));
	}
}
