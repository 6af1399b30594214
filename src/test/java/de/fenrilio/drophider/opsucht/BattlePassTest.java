package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_476;

/** J68: collected ✗ and OPPass 🔒 marks on BattlePass reward slots (the slot hook calls BattlePass.overlay). */
class BattlePassTest {
	private static final String RED = "#FFFF3030", GOLD = "#FFFFC23A";

	@Test
	void rewardsAreMarkedAndCollectedOnesRemembered() {
		Host.get();
		try {
			class_1799[] s = new class_1799[54];
			Arrays.fill(s, class_1799.field_8037);
			s[11] = Menus.item("paper", "1.000$", "Bereits eingesammelt");
			s[12] = Menus.item("paper", "Kiste", "Nur mit OPPass");
			s[13] = Menus.item("paper", "Erfahrung", "Klicke zum Einsammeln");
			s[20] = Menus.item("paper", "Stufe 5");
			class_476 bp = Menus.open("BattlePass", 6, s);
			assertTrue(marks(bp, 11).contains(RED), "collected");
			assertTrue(marks(bp, 12).contains(GOLD), "OPPass only");
			assertFalse(marks(bp, 13).contains(RED) || marks(bp, 13).contains(GOLD), "open reward");
			Menus.close();

			s[11] = Menus.item("paper", "1.000$");
			bp = Menus.open("BattlePass", 6, s);
			assertTrue(marks(bp, 11).contains(RED), "remembered without the lore");
			Menus.close();
			assertFalse(marks(Menus.open("Truhe", 6, s), 11).contains(RED), "other menus are left alone");
			Menus.close();
			assertTrue(marks(Menus.open("Login Streak", 3, Menus.item("paper", "Tag 1", "Bereits eingesammelt")), 0).contains(RED),
					"login streak: any collected day");
		} finally {
			Menus.close();
		}
	}

	private static String marks(class_476 screen, int slot) {
		class_332 g = new class_332();
		var handler = screen.method_17577();
		BattlePass.overlay(g, handler, handler.field_7761.get(slot));
		return String.join("\n", g.hostLines());
	}
}
