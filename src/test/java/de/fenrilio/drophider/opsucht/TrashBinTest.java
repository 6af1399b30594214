/*
 * Checks through Host commands that a three-row menu titled Mülleimer is drawn with the bin's own
 * labels instead of the screen's. Its two buttons send QUICK_MOVE clicks, moving plain inventory
 * items in and the bin's contents out, while other chests keep their look. The finally block
 * closes the menu and clears inventory slots 0 and 1.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J65: the "Mülleimer" is drawn as a bin, without the screen's own labels; "Alles rein/raus". */
class TrashBinTest {
	@Test
	void binIsDrawnAndMovesPlainItemsInAndEverythingOut() {
		// Slot 0 holds plain diamonds and slot 1 holds paper with lore, so the "in" button can be
		// seen to skip items that carry lore.
		String drawn = Host.run("inv 0 diamond 3", "inv 1 paper lore=Questbuch", "menu 3 Mülleimer", "slot 0 iron_ingot", "screen");
		try {
			assertTrue(drawn.contains("\"Mülleimer\"") && drawn.contains("\"♻\"") && drawn.contains("\"Items hier einwerfen\""), drawn);
			assertFalse(drawn.contains("\"container.inventory\""), "the bin's labels replace the screen's: " + drawn);

			// The click at 340,72 hits the "in" button. Only the diamond stack must get a
			// quick-move; slot 55 must get none.
			String out = Host.run("click 340 72", "tick");
			assertTrue(out.contains("[click] slot=54 button=0 action=QUICK_MOVE"), "plain diamonds go in: " + out);
			assertFalse(out.contains("slot=55 "), "items with lore stay: " + out);
			// The second button moves the bin's own slot 0, the iron ingot, out.
			out = Host.run("click 340 94", "tick");
			assertTrue(out.contains("[click] slot=0 button=0 action=QUICK_MOVE"), out);
			Menus.close();
			assertFalse(Host.run("menu 3 Truhe", "screen").contains("\"Items hier einwerfen\""), "other chests keep their look");
		} finally {
			Menus.close();
			Host.run("inv 0 air", "inv 1 air");
		}
	}
}
