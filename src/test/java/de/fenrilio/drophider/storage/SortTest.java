/*
 * Checks the middle-click sort on a chest and on the player inventory by collecting the pickup
 * clicks it sends. In the chest, 7 gold goes onto 5 gold, then the diamond is moved to the front.
 * In the inventory, the hotbar stack is not merged and a locked slot keeps its stack. The helper
 * clicks() reduces a host transcript to the ordered slot numbers, so each test compares one list.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.guard.SlotLock;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_490;

/** J109: the sort key (middle mouse) over a chest merges equal stacks, then orders them by name, in one round. */
class SortTest {
	@Test
	void middleClickMergesThenOrdersTheChest() {
		class_2338 pos = new class_2338(360, 64, 300);
		try {
			Chests.open(pos, "gold_ingot 5", "diamond 3", "gold_ingot 7");
			String out = Host.run("screen");
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 5 minecraft:gold_ingot").matcher(out);
			assertTrue(m.find(), out);
			// The click aims 4 pixels inside the gold 5 stack, and the trailing 2 in the click
			// command is the middle button.
			String at = (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4);
			// The move comes first because the sort acts on the container under the cursor.
			out = Host.run("move " + at, "screen", "click " + at + " 2");
			// gold 7 onto gold 5, then the diamond to the front and the gold behind it
			assertEquals(List.of("2", "0", "1", "0", "1"), clicks(out));
			// applied, the clicks sorted it in one round: the next one, 8 ticks later, has nothing to click
			out = Host.run("tick 8", "screen");
			// After sorting, the diamond is drawn where the gold 5 stood, and 5 + 7 = 12 gold form
			// one stack.
			assertTrue(!out.contains("[click]") && out.contains("item (" + m.group(1) + "," + m.group(2) + ") 3 minecraft:diamond")
					&& out.contains("12 minecraft:gold_ingot"), out);
		} finally {
			Host.run("close", "tick");
		}
	}

	@Test
	void inventorySortLeavesTheHotbarAndLockedSlots() {
		var mc = Chests.mc();
		var inv = mc.field_1724.method_31548();
		String locked = DropHiderConfig.lockedSlots;
		try {
			inv.method_5447(9, new class_1799(class_1802.field_8620, 1));
			inv.method_5447(10, new class_1799(class_1802.field_8695, 5));
			inv.method_5447(11, new class_1799(class_1802.field_8477, 3));
			inv.method_5447(0, new class_1799(class_1802.field_8695, 1));
			// Locking slot 9 keeps its stack first, so only slots 10 and 11 take part.
			DropHiderConfig.lockedSlots = "9";
			SlotLock.load();
			mc.method_1507(new class_490(mc.field_1724));
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 5 minecraft:gold_ingot").matcher(Host.run("screen"));
			assertTrue(m.find());
			mc.field_1729.moveTo(Integer.parseInt(m.group(1)) + 4, Integer.parseInt(m.group(2)) + 4);
			// The cursor is placed over the gold before the middle click, just as in the chest
			// test.
			String out = Host.run("screen", "click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4) + " 2");
			// the hotbar gold is not merged in and the locked iron stays first: the diamond moves before the gold
			assertEquals(List.of("11", "10", "11"), clicks(out));
		} finally {
			Host.run("close", "tick");
			// The four slots used are emptied so later tests start with a clear inventory.
			for (int i : new int[]{0, 9, 10, 11}) inv.method_5447(i, class_1799.field_8037);
			DropHiderConfig.lockedSlots = locked;
			SlotLock.load();
		}
	}

	static List<String> clicks(String out) {
		// Returns the slot numbers of the left-button pickups in the order they appear. The
		// optional minus lets negative slot numbers match too.
		return Pattern.compile("\\[click\\] slot=(-?\\d+) button=0 action=PICKUP").matcher(out).results().map(r -> r.group(1)).toList();
	}
}
