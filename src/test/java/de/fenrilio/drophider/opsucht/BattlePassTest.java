package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_332;
import net.minecraft.class_476;

/** J68: collected ✗ and OPPass 🔒 marks on BattlePass reward slots (the slot hook calls BattlePass.overlay). */
class BattlePassTest {
	private static final String RED = "#FFFF3030", GOLD = "#FFFFC23A";

	@Test
	void rewardsAreMarkedAndCollectedOnesRemembered() {
		Host.get();
		try {
			String[] s = {"slot 11 paper name=1.000$ lore=\"Bereits eingesammelt\"", "slot 12 paper name=Kiste lore=\"Nur mit OPPass\"",
					"slot 13 paper name=Erfahrung lore=\"Klicke zum Einsammeln\"", "slot 20 paper name=\"Stufe 5\""};
			class_476 bp = open("menu 6 BattlePass", s);
			assertTrue(marks(bp, 11).contains(RED), "collected");
			assertTrue(marks(bp, 12).contains(GOLD), "OPPass only");
			assertFalse(marks(bp, 13).contains(RED) || marks(bp, 13).contains(GOLD), "open reward");
			Menus.close();

			s[0] = "slot 11 paper name=1.000$";
			bp = open("menu 6 BattlePass", s);
			assertTrue(marks(bp, 11).contains(RED), "remembered without the lore");
			Menus.close();
			assertFalse(marks(open("menu 6 Truhe", s), 11).contains(RED), "other menus are left alone");
			Menus.close();
			assertTrue(marks(open("menu 3 Login Streak", "slot 0 paper name=\"Tag 1\" lore=\"Bereits eingesammelt\""), 0).contains(RED),
					"login streak: any collected day");
		} finally {
			Menus.close();
		}
	}

	private static class_476 open(String menu, String... slots) {
		Host.run(menu);
		Host.run(slots);
		return (class_476) Host.get().client.field_1755;
	}

	private static String marks(class_476 screen, int slot) {
		class_332 g = new class_332();
		var handler = screen.method_17577();
		BattlePass.overlay(g, handler, handler.field_7761.get(slot));
		return String.join("\n", g.hostLines());
	}
}
