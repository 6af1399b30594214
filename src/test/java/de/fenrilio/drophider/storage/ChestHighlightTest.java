/*
 * Picks a stored item in the chest search and checks that the world frame boxes its chest. The
 * chest is then reopened to check that only the slot holding the picked stack, the renamed four
 * ingots, gets the highlight fill while the plain six do not.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestHighlight;
import net.minecraft.class_2338;

/** J101/J102: a picked hit is boxed in the world and lights the slots holding that very item when the chest is opened again (renamed stacks are their own kind). */
class ChestHighlightTest {
	@Test
	void pickedHitLightsSlotsOfThatKindOnly() {
		class_2338 pos = Chests.place(320, 64, 300, "chest");
		try {
			// The two iron stacks differ only by a name, so they count as separate kinds, and the
			// highlight must follow the renamed one.
			Chests.record(pos, "iron_ingot 4 name=Schatz", "iron_ingot 6");
			String out = Host.run("key key.drophider.open_chest_search", "screen");
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 4 minecraft:iron_ingot").matcher(out);
			assertTrue(m.find(), out);
			// the world frame draws the chest's box (6 faces), then the HUD is drawn
			out = Host.run("click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4), "close", "frame", "hud");
			assertTrue(out.contains("world 24 vertices") && out.contains("item (") && !out.contains("Error"), out);
			Chests.open(pos, "iron_ingot 4 name=Schatz", "iron_ingot 6");
			out = Host.run("screen all");
			// The fill printed with #B4 marks a highlighted slot, so the renamed stack's 18x18
			// area must carry it.
			assertTrue(out.contains("fill " + slotBox(out, 4) + " #B4"), out);
			// The plain six ingots are the same item but a different kind, so their slot stays
			// unmarked.
			assertFalse(out.contains("fill " + slotBox(out, 6) + " #B4"), out);
		} finally {
			Host.run("close");
			// The highlight is cleared so the next test does not start with this chest boxed.
			ChestHighlight.clear();
			Chests.remove(pos);
		}
	}

	/** The 18 x 18 area around the slot showing that many iron ingots, as a fill prints it. */
	private static String slotBox(String screen, int count) {
		Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) " + count + " minecraft:iron_ingot").matcher(screen);
		assertTrue(m.find(), screen);
		int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
		// An item drawn at (x, y) is framed from one pixel before it, so an item at (8,18) gives
		// (7,17)-(25,35).
		return "(" + (x - 1) + "," + (y - 1) + ")-(" + (x + 17) + "," + (y + 17) + ")";
	}
}
