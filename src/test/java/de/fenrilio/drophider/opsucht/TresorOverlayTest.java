/*
 * Drives a six-row Tresor menu through Host to check that the overlay draws all pages in one grid.
 * The current page is taken from the name of the paper in slot 49. A click on another page is
 * forwarded as a click on slot 48, and what was seen is written to tresor.dat so a later visit can
 * show it again. The finally block restores GUI scale 2.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.storage.Database;

/** J66: "Tresor" shows all 10 pages as one grid; the last seen page contents are kept (DBDIR/tresor.dat). */
class TresorOverlayTest {
	@Test
	void tresorPagesAreShownTogetherAndKept() throws Exception {
		try {
			// the grid needs a wide screen: GUI scale 1 gives 960 x 540
			String drawn = Host.run("guiscale 1", "menu 6 Tresor", "slot 49 paper name=\"Seite 3\"", "slot 0 diamond 5", "tick", "screen");
			assertTrue(drawn.contains("#FFFFB547 \"Tresor 3\""), "current page marked: " + drawn);
			assertTrue(drawn.contains("\"Tresor 1\"") && drawn.contains("\"Noch nicht geöffnet\""), drawn);

			// Clicking page 1 while on page 3 must become a PICKUP on slot 48, the menu's
			// previous-page slot.
			String out = Host.run("click 300 80", "tick");
			assertTrue(out.contains("[click] slot=48 button=0 action=PICKUP"), "page 1 clicked → previous page: " + out);
			Host.run("close");
			// Closing the menu is what must have written tresor.dat, so the size check comes after
			// the close.
			assertTrue(Files.size(Database.directory().resolve("tresor.dat")) > 0);

			drawn = Host.run("menu 6 Tresor", "slot 49 paper name=\"Seite 1\"", "tick", "screen");
			// The diamonds seen on page 3 must still be drawn from the kept data, even though the
			// server now reports page 1 and sends no slot 0 item.
			assertTrue(drawn.contains("#FFFFB547 \"Tresor 1\"") && drawn.contains("item (561,26) 5 minecraft:diamond"), "page 3 still shown while on page 1: " + drawn);
		} finally {
			Menus.close();
			Host.run("guiscale 2");
		}
	}
}
