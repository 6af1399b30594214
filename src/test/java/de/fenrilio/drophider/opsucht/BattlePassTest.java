/*
 * Checks the marks drawn over BattlePass and Login Streak reward slots: red for collected and gold
 * for OPPass-only rewards. A collected slot is remembered by its name even after its lore is gone.
 * open replays a menu as the server would send it and prints it with its fills. marks keeps only
 * the fills inside one 16 by 16 slot, and the colour strings are then searched in what it returns.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J68: collected ✗ and OPPass 🔒 marks on BattlePass reward slots. */
class BattlePassTest {
	private static final String RED = "#FFFF3030", GOLD = "#FFFFC23A";
	/** Where a 6-row menu draws slots 11, 12, 13 and a 3-row menu slot 0: {x, y}. */
	private static final int[] S11 = {196, 60}, S12 = {214, 60}, S13 = {232, 60}, S0 = {160, 69};

	@Test
	void rewardsAreMarkedAndCollectedOnesRemembered() {
		try {
			String[] s = {"slot 11 paper name=1.000$ lore=\"Bereits eingesammelt\"", "slot 12 paper name=Kiste lore=\"Nur mit OPPass\"",
					"slot 13 paper name=Erfahrung lore=\"Klicke zum Einsammeln\"", "slot 20 paper name=\"Stufe 5\""};
			String out = open("menu 6 BattlePass", s);
			assertTrue(marks(out, S11).contains(RED), "collected: " + out);
			assertTrue(marks(out, S12).contains(GOLD), "OPPass only: " + out);
			assertFalse(marks(out, S13).contains(RED) || marks(out, S13).contains(GOLD), "open reward: " + out);

			// The lore is dropped but the name kept, so the red mark here can only come from the
			// remembered collection.
			s[0] = "slot 11 paper name=1.000$";
			assertTrue(marks(open("menu 6 BattlePass", s), S11).contains(RED), "remembered without the lore");
			// The same slots in a menu with another title get no marks.
			assertFalse(marks(open("menu 6 Truhe", s), S11).contains(RED), "other menus are left alone");
			assertTrue(marks(open("menu 3 Login Streak", "slot 0 paper name=\"Tag 1\" lore=\"Bereits eingesammelt\""), S0).contains(RED),
					"login streak: any collected day");
		} finally {
			Menus.close();
		}
	}

	/** Opens the menu as the server does and draws it once (with the fills). */
	private static String open(String menu, String... slots) {
		// Any open menu is closed first, so the slots are not added to an earlier menu.
		Menus.close();
		Host.run(menu);
		Host.run(slots);
		// "screen all" also prints the fills that marks filters.
		return Host.run("screen all");
	}

	/** The fills drawn over the slot at {x, y}. */
	private static String marks(String out, int[] at) {
		return out.lines().filter(l -> l.startsWith("  fill (")).filter(l -> {
			// The x value starts after the 8 characters of "  fill (". A fill belongs to a slot
			// when its top-left corner lies in the 16 by 16 box starting at that slot's corner.
			int x = Integer.parseInt(l.substring(8, l.indexOf(','))), y = Integer.parseInt(l.substring(l.indexOf(',') + 1, l.indexOf(')')));
			return x >= at[0] && x < at[0] + 16 && y >= at[1] && y < at[1] + 16;
		}).collect(Collectors.joining("\n"));
	}
}
