/*
 * Checks the break guard on three levels. In play, a worn pickaxe gets an action-bar warning above
 * the threshold, a title at it, and then can mine no more until repaired. At the rule level,
 * thresholds come from the guard list, a share of the item's uses, per-item settings and the
 * enchanted-only flag. At the use callbacks, only right-clicks that wear the tool are blocked.
 * Tools.guarded adds items to the list for the duration of each lambda, and nesting it guards
 * several at once.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.breakguard.BreakGuard;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** J92: break guard warns before and at the threshold (here reached by mining a block), then blocks attacking, mining and wearing right-clicks. */
class BreakGuardTest {
	@Test
	void warnsThenBlocksTheWornTool() {
		Tools.guarded(class_1802.field_8377, () -> {
			class_1799 s = Tools.hold(class_1802.field_8377, 50);
			Host.run("tick");
			// With 11 left the action bar warns. Mining one block below brings it to 10, the
			// threshold, which raises the title.
			Tools.wear(s, 11);
			String pre = Host.run("tick");
			assertTrue(pre.contains("[actionbar] ⚠ item.minecraft.diamond_pickaxe: noch 11 Haltbarkeit"), pre);
			String out = Host.run("block 0 64 0 minecraft:stone", "break 0 64 0", "tick");
			assertTrue(out.contains("[title] Werkzeug-Warnung!") && out.contains("[subtitle] item.minecraft.diamond_pickaxe · noch 10"), out);
			assertTrue(Tools.mc().field_1687.method_8320(new class_2338(0, 64, 0)).method_26215(), "the block is gone");
			// The block is placed again and break is sent once more, but nothing is reported
			// broken and the block remains.
			out = Host.run("block 0 64 0 minecraft:stone", "break 0 64 0");
			assertFalse(out.contains("[break]"), out);
			assertFalse(Tools.mc().field_1687.method_8320(new class_2338(0, 64, 0)).method_26215(), "the worn tool mines no more");
			// 1561 takes the pickaxe back out of the guarded range, and the next tick reports the
			// repair.
			Tools.wear(s, 1561);
			assertTrue(Host.run("tick").contains("✔ item.minecraft.diamond_pickaxe repariert"));
			assertTrue(Host.run("break 0 64 0").contains("[break] block 0, 64, 0 minecraft:stone"));
		});
		Host.run("hold air");
	}

	@Test
	void thresholdFollowsTheListAndTheItem() {
		Host.get();
		// This is an assumption, not an assertion: if items are already listed the test is
		// skipped, because every expected threshold depends on the list.
		assumeTrue(BreakGuard.items().isEmpty(), "starts with an empty list");
		assertEquals(-1, BreakGuard.threshold(new class_1799(class_1802.field_8377)), "empty list: enchanted tools only");
		Tools.guarded(class_1802.field_8377, () -> Tools.guarded(class_1802.field_8335, () -> Tools.guarded(class_1802.field_8378, () -> {
			assertEquals(10, BreakGuard.threshold(new class_1799(class_1802.field_8377)));
			// A tenth of 32 is 3.2, and the threshold is 3.
			assertEquals(3, BreakGuard.threshold(new class_1799(class_1802.field_8335)), "32 uses: the last tenth");
			assertEquals(5, BreakGuard.threshold(new class_1799(class_1802.field_8378)), "fishing rod threshold");
			assertEquals(-1, BreakGuard.threshold(new class_1799(class_1802.field_8475)), "a list guards only its items");
			BreakGuard.setThreshold("minecraft:diamond_pickaxe", 2000);
			// 2000 is above the pickaxe's maximum, so the last tenth applies: 156 out of 1561.
			assertEquals(156, BreakGuard.threshold(new class_1799(class_1802.field_8377)), "above the max: the last tenth");
			BreakGuard.setThreshold("minecraft:golden_pickaxe", 20);
			assertEquals(20, BreakGuard.threshold(new class_1799(class_1802.field_8335)));
			// The rule is changed in place, so an unenchanted stack falls back to -1, unguarded.
			BreakGuard.rule(new class_1799(class_1802.field_8335)).enchantedOnly = true;
			assertEquals(-1, BreakGuard.threshold(new class_1799(class_1802.field_8335)));
		})));
	}

	@Test
	void blocksOnlyRightClicksThatWear() {
		Tools.guarded(class_1802.field_8699, () -> Tools.guarded(class_1802.field_8102, () -> {
			Tools.hold(class_1802.field_8699, 5);
			// With 5 durability left, the use on grass, which wears the shovel, and the use on
			// stone, which does not, must give different results.
			assertEquals(class_1269.field_5814, Tools.useOn(class_7923.field_41175.method_63535(class_2960.method_60654("grass_block")), class_1268.field_5808), "shovel on grass makes a path");
			assertEquals(class_1269.field_5811, Tools.useOn(class_2246.field_10340, class_1268.field_5808), "shovel on stone");
			Tools.hold(class_1802.field_8102, 5);
			assertEquals(class_1269.field_5814, UseItemCallback.EVENT.invoker().interact(Tools.player(), Tools.mc().field_1687, class_1268.field_5808), "bow");
			// At 5 left the bow use got one result; at 11 it gets the same result as the shovel on
			// stone.
			Tools.hold(class_1802.field_8102, 11);
			assertEquals(class_1269.field_5811, UseItemCallback.EVENT.invoker().interact(Tools.player(), Tools.mc().field_1687, class_1268.field_5808));
		}));
		Host.run("hold air");
	}
}
