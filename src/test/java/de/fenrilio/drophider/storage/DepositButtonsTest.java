/*
 * Works the buttons drawn above an opened chest. The first test fills inventory slots 9 and 10 and
 * hotbar slot 0, deposits with ⬆, and matches the quick-move clicks against the window slots of
 * inventory indices 9 and 10. It then withdraws with ⬇ and toggles the lock, checking the
 * locked-inventories file. The second test protects a sword with the protect key, locks the chest,
 * and checks that deposit skips the sword and that placing or shift-clicking it in is refused,
 * then it undoes the protection. Each finally closes the screen and empties the slots it touched.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

/** J110: above a chest, "deposit" quick-moves the main inventory in (hotbar kept), "withdraw" takes it back and "lock" is remembered. */
class DepositButtonsTest {
	@Test
	void depositMovesMainInventoryAndLockIsSaved() throws Exception {
		var mc = Chests.mc();
		var inv = mc.field_1724.method_31548();
		class_2338 pos = new class_2338(380, 64, 300);
		try {
			// The diamond in hotbar slot 0 must stay where it is, since deposit leaves the hotbar
			// alone.
			Host.run("inv 9 iron_ingot 10", "inv 10 gold_ingot 4", "inv 0 diamond 2");
			// open with no items gives an empty chest, so the deposits land in chest slots 0 and
			// 1.
			var screen = Chests.open(pos);
			String out = Chests.clickText(Host.run("screen"), "⬆");
			List<Integer> moved = Pattern.compile("\\[click\\] slot=(\\d+) button=0 action=QUICK_MOVE").matcher(out)
					.results().map(r -> Integer.parseInt(r.group(1))).toList();
			// Window slot numbers differ from inventory indices, so the expected clicks are the
			// window slots holding inventory 9 and 10, in window order.
			List<Integer> want = screen.method_17577().field_7761.stream()
					.filter(s -> s.field_7871 instanceof class_1661 && (s.method_34266() == 9 || s.method_34266() == 10))
					.map(s -> s.field_7874).toList();
			assertEquals(want, moved);
			// the withdraw button shows now: it quick-moves the deposited stacks back, the last one first
			out = Chests.clickText(Host.run("screen"), "⬇");
			// Withdraw quick-moves chest slot 1 and then slot 0, taking the last deposited stack
			// first.
			assertEquals(List.of(1, 0), Pattern.compile("\\[click\\] slot=(\\d+) button=0 action=QUICK_MOVE").matcher(out)
					.results().map(r -> Integer.parseInt(r.group(1))).toList());
			// The iron ends in inventory slot 7 rather than its old slot 9, which is why finally
			// also clears 7 and 8.
			assertEquals("10 iron_ingot", inv.method_5438(7).toString());
			// The withdraw button is gone once there is nothing left to take back.
			assertFalse(Host.run("screen").contains("⬇"));
			Chests.clickText(Host.run("screen"), "🔓");
			Path file = FabricLoader.getInstance().getConfigDir().resolve("multimod/locked-inventories.json");
			// Locking writes an entry ending in the chest's coordinates, and the 🔒 click below
			// removes it.
			assertTrue(Files.readString(file).contains("|380, 64, 300"), Files.readString(file));
			Chests.clickText(Host.run("screen"), "🔒");
			assertFalse(Files.readString(file).contains("|380, 64, 300"));
		} finally {
			Host.run("close");
			for (int i : new int[]{0, 7, 8, 9, 10}) inv.method_5447(i, class_1799.field_8037);
		}
	}

	@Test
	void lockedChestRefusesProtectedItemsAndDepositSkipsThem() {
		var inv = Chests.mc().field_1724.method_31548();
		try {
			// F23 is bound only for this call, and pressing it while holding the sword marks the
			// sword as protected.
			Chests.bound("key.multimod.protect_item", "F23", () -> assertTrue(
					Host.run("hold minecraft:diamond_sword", "key key.multimod.protect_item").contains("wird jetzt geschützt")));
			// The hand is emptied so the protected sword sits only in inventory slot 9.
			Host.run("hold minecraft:air", "inv 9 diamond_sword", "inv 10 iron_ingot 10");
			var menu = Chests.open(new class_2338(382, 64, 300)).method_17577();
			// slotOf turns the inventory indices into window slot numbers so they can be matched
			// against the click output.
			int sword = slotOf(menu.field_7761, 9), iron = slotOf(menu.field_7761, 10);
			Chests.clickText(Host.run("screen"), "🔓");
			String out = Chests.clickText(Host.run("screen"), "⬆");
			// Deposit quick-moves the iron but sends no click for the protected sword.
			assertTrue(out.contains("slot=" + iron + " button=0 action=QUICK_MOVE") && !out.contains("slot=" + sword + " "), out);
			// the iron went into chest slot 0; the sword, picked up, can't be put there
			String screen = Host.run("screen");
			// The first click picks the sword up and the second aims at the iron now in chest slot
			// 0, where the lock message refuses the sword.
			out = Host.run(clickItem(screen, "1 minecraft:diamond_sword"), clickItem(screen, "10 minecraft:iron_ingot"));
			assertTrue(out.contains("[click] slot=" + sword + " button=0 action=PICKUP") && out.contains("Dieses Inventar ist gesperrt"), out);
			assertFalse(out.contains("[click] slot=0 "), out);
			// Clicking the sword's old spot puts it back before the shift test.
			Host.run(clickItem(screen, "1 minecraft:diamond_sword"));
			// nor shift-clicked in
			out = Host.run("down LEFT_SHIFT", clickItem(screen, "1 minecraft:diamond_sword"), "up LEFT_SHIFT");
			// A shift-click on the protected sword sends no click at all.
			assertFalse(out.contains("[click]"), out);
			Chests.clickText(Host.run("screen"), "🔒");
		} finally {
			// Holding the sword and pressing the protect key again takes its protection off.
			Host.run("close", "hold minecraft:diamond_sword");
			Chests.bound("key.multimod.protect_item", "F23", () -> Host.run("key key.multimod.protect_item"));
			Host.run("hold minecraft:air");
			for (int i : new int[]{9, 10}) inv.method_5447(i, class_1799.field_8037);
		}
	}

	/** A click on the first drawn stack printed as that (count and id). */
	private static String clickItem(String screen, String stack) {
		Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) " + Pattern.quote(stack)).matcher(screen);
		assertTrue(m.find(), screen);
		// The click goes 4 px in from the stack's drawn corner, so (30,40) gives "click 34 44".
		return "click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4);
	}

	private static int slotOf(List<class_1735> slots, int inventoryIndex) {
		// orElseThrow fails the test when no player-inventory slot has that index.
		return slots.stream().filter(s -> s.field_7871 instanceof class_1661 && s.method_34266() == inventoryIndex)
				.findFirst().orElseThrow().field_7874;
	}
}
