/*
 * Tests how movement-speed attribute modifiers are handled. A stack's modifiers show as "Speed:"
 * tooltip lines, one per modifier, with the operation and the slot. SpeedInfo.bonus turns the
 * modifiers of worn slots and the speed potion effects into a percent bonus over base speed. The
 * bonus test builds a fresh player object with three modifiers and then adds two effects. The
 * helper tooltip() is also used by the shard-shop test.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.look.SpeedInfo;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_746;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/** J59: movement-speed modifiers of an item show as "Speed:" lines in its tooltip; they add up to the speed bonus. */
class SpeedInfoTest {
	@Test
	void speedModifiersShowInTheTooltipOfAMenuItem() {
		// Each modifier is given as value, operation, slot, and modifiers are separated by "|".
		String out = Host.run("menu 3 Ausrüstung", "slot 0 diamond_boots speed=0.1,add_multiplied_base,feet|2,add_value,feet|-0.25,add_multiplied_total,mainhand",
				"click 165 74", "screen");
		try {
			// Starts at 1 to skip the name; the three operations print as × Basis, + Wert and ×
			// Gesamt.
			assertEquals(List.of("Speed: +0.1 (× Basis, feet)", "Speed: +2 (+ Wert, feet)", "Speed: -0.25 (× Gesamt, mainhand)"), tooltip(out).subList(1, 4));
			DropHiderConfig.speedTooltip = false;
			// With the setting off, only the name line is left.
			assertEquals(1, tooltip(Host.run("screen")).size());
		} finally {
			DropHiderConfig.speedTooltip = true;
			Feed.close();
		}
	}

	/** The tooltip lines a printed screen shows, top to bottom. */
	static List<String> tooltip(String screen) {
		// Keeps the printed tooltip lines and strips everything up to the colour and the opening
		// quote, plus the closing quote.
		return screen.lines().filter(l -> l.startsWith("  tooltip ")).map(l -> l.replaceAll("^.*? #\\w+ \"|\"$", "")).toList();
	}

	@Test
	void bonusCountsModifiersOfTheWornSlotAndEffects() throws Exception {
		Host.get();
		// A separate player on the client's world and connection, so the equipment and effects do
		// not touch the test host's own player.
		class_746 p = new class_746(Feed.mc(), Feed.mc().field_1687, Feed.mc().field_1724.field_3944);
		p.method_5673(class_1304.field_6166, fast());
		// (0.1 + 2) × (1 + 0.1) × 1 against a base of 0.1: the main-hand modifier is not worn
		assertEquals(2210, SpeedInfo.bonus(p), 1e-9);
		p.method_6092(new class_1293(class_1294.field_5904, 200, 1));
		p.method_6092(new class_1293(class_1294.field_5909, 200, 0));
		// Speed II +0.4, Slowness I −0.15
		assertEquals(2.1 * 1.35 / 0.1 * 100 - 100, SpeedInfo.bonus(p), 1e-9);
	}

	private static class_1799 fast() {
		class_1799 s = new class_1799(class_1802.field_8448);
		// Two modifiers for the feet slot and one for the main hand, the one that bonus must
		// ignore.
		s.method_57379(class_9334.field_49636, new class_9285(List.of(
				modifier(0.1, class_1322.class_1323.field_6330, class_9274.FEET),
				modifier(2, class_1322.class_1323.field_6328, class_9274.FEET),
				modifier(-0.25, class_1322.class_1323.field_6331, class_9274.MAINHAND))));
		return s;
	}

	private static class_9285.class_9287 modifier(double v, class_1322.class_1323 op, class_9274 slot) {
		// All three use the same id, since they are only read back as a list.
		return new class_9285.class_9287(class_5134.field_23719, new class_1322(class_2960.method_60656("test"), v, op), slot);
	}
}
