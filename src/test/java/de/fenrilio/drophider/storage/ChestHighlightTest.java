package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestHighlight;
import de.fenrilio.drophider.chesttracker.ItemComponentCodec;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

/** J102: a picked hit lights the slots holding that very item (renamed stacks are their own kind). */
class ChestHighlightTest {
	@Test
	void pickedHitMatchesSlotsOfThatKindOnly() {
		class_2338 pos = Chests.place(320, 64, 300, "chest");
		try {
			Chests.record(pos, "iron_ingot 4 name=Schatz", "iron_ingot 6");
			String out = Host.run("key key.drophider.open_chest_search", "screen");
			Matcher m = Pattern.compile("item \\((\\d+),(\\d+)\\) 4 minecraft:iron_ingot").matcher(out);
			assertTrue(m.find(), out);
			Host.run("click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 4));
			// what ContainerSlotHighlightMixin asks for each slot of a reopened chest
			assertTrue(ChestHighlight.matches(ItemComponentCodec.cachedGroupKey("minecraft:iron_ingot", named(1))));
			assertFalse(ChestHighlight.matches(ItemComponentCodec.cachedGroupKey("minecraft:iron_ingot", new class_1799(class_1802.field_8620, 1))));
			assertEquals(1f, ChestHighlight.scale());
		} finally {
			Host.run("close");
			ChestHighlight.clear();
			Chests.remove(pos);
		}
	}

	private static class_1799 named(int count) {
		class_1799 stack = new class_1799(class_1802.field_8620, count);
		stack.method_57379(class_9334.field_49631, class_2561.method_43470("Schatz"));
		return stack;
	}
}
