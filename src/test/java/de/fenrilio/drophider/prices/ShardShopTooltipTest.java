/*
 * Tests the "OPShards" price line that the mod adds to shard-shop items. It is matched by name: a
 * colour code, case and "ae" for an umlaut still match. The line comes before the advanced lines,
 * and it also shows for an item in a Shard-Shop menu. No line is added when the lore already
 * states the price, or when the config switch is off.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** J58: shard-shop items show "OPShards: n" in the tooltip (matched by name regardless of colour, case and umlaut spelling). */
class ShardShopTooltipTest {
	@Test
	void shopItemShowsItsShardPriceBeforeTheAdvancedLines() throws Exception {
		Host.get();
		// In an advanced tooltip the shard line sits between the name and the item id line.
		assertEquals(List.of("§bShard Tunnelgraeber SCHAUFEL", "OPShards: 12.500", "minecraft:diamond_sword"),
				Feed.tooltip(Feed.named(new class_1799(class_1802.field_8802), "§bShard Tunnelgraeber SCHAUFEL"), true).subList(0, 3));
		try {
			// The screen is printed after the click, and its tooltip lines are read by
			// SpeedInfoTest.tooltip.
			String out = Host.run("menu 3 Shard-Shop", "slot 0 name_tag name=\"Kleiner Talismanrucksack\"", "click 165 74", "screen");
			assertEquals(List.of("Kleiner Talismanrucksack", "OPShards: 675.000"), SpeedInfoTest.tooltip(out), out);
		} finally {
			Feed.close();
		}
	}

	@Test
	void noSecondLineAndNothingWhenOff() throws Exception {
		Host.get();
		class_1799 lore = Feed.named(new class_1799(class_1802.field_8448), "Shard Magnet");
		lore.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("Preis: OPShards: 150.000"))));
		// The lore already carries the price, so no second price line is added.
		assertEquals(List.of("Shard Magnet", "Preis: OPShards: 150.000"), Feed.tooltip(lore, false));
		// With the switch off, the same name gets no line at all; the finally block turns it back
		// on.
		DropHiderConfig.shardShopTooltip = false;
		try {
			assertEquals(List.of("Shard Magnet"), Feed.tooltip(Feed.named(new class_1799(class_1802.field_8448), "Shard Magnet"), false));
		} finally {
			DropHiderConfig.shardShopTooltip = true;
		}
	}
}
