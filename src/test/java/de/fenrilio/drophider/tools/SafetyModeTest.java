/*
 * Puts the named stack wool in the selected slot and right-clicks a block through Tools.useOn,
 * comparing the result with safety mode off and on. It then puts a worn, guarded shovel in the off
 * hand and checks the same refusal with breakBlockOffhand on and off. Every config change is
 * undone in finally, and the off-hand slot and the hand are emptied at the end.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.breakguard.BreakGuard;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

/** J96: safety mode keeps special items from being placed or dropped; the off hand is guarded too. */
class SafetyModeTest {
	@Test
	void refusesPlacingNamedBlocksAndWornOffhandTools() {
		Host.get();
		class_1799 wool = new class_1799(class_1802.field_19044);
		wool.method_57379(class_9334.field_49631, class_2561.method_43470("Spawn-Wolle"));
		var inv = Tools.player().method_31548();
		inv.method_5447(inv.method_67532(), wool);
		assertEquals(class_1269.field_5811, Tools.useOn(class_2246.field_10340, class_1268.field_5808), "safety mode is off");
		DropHiderConfig.safetyMode = true;
		try {
			// With safety mode on, the same click gives field_5814, the refusal; dropBlocked
			// agrees, but only for the named stack.
			assertEquals(class_1269.field_5814, Tools.useOn(class_2246.field_10340, class_1268.field_5808));
			assertTrue(BreakGuard.dropBlocked(wool));
			assertFalse(BreakGuard.dropBlocked(new class_1799(class_1802.field_19044)), "a plain block is no special item");
		} finally {
			DropHiderConfig.safetyMode = false;
		}
		Tools.guarded(class_1802.field_8699, () -> {
			class_1799 shovel = new class_1799(class_1802.field_8699);
			// Leaves 3 uses, so the shovel is a worn tool for the off-hand check.
			Tools.wear(shovel, 3);
			// Slot 40 of the player inventory is the off hand.
			inv.method_5447(40, shovel);
			assertEquals(class_1269.field_5814, Tools.useOn(class_2246.field_10340, class_1268.field_5810), "off hand");
			DropHiderConfig.breakBlockOffhand = false;
			try {
				assertEquals(class_1269.field_5811, Tools.useOn(class_2246.field_10340, class_1268.field_5810));
			} finally {
				DropHiderConfig.breakBlockOffhand = true;
			}
		});
		inv.method_5447(40, class_1799.field_8037);
		Host.run("hold air");
	}
}
