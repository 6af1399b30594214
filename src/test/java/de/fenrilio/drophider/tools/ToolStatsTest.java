/*
 * Counts what named tools do: the stack named J99 Spitzhacke breaks one block and sees its
 * neighbour vanish, and the one named J99 Schwert attacks an armor stand. The counts are read back
 * from ToolStatsManager under the key that ToolKind.toolKeyFor makes from the same stack. For the
 * first tool they are also read from the tool tab's printout.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.tooltracker.ToolKind;
import de.fenrilio.drophider.tooltracker.ToolStatsManager;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3966;
import net.minecraft.class_9334;

/** J99: blocks mined (area breaks too) and kills per tool, in the DB and in ToolStatsTab. */
class ToolStatsTest {
	/**
	 * Names the stack and puts it in the selected slot; the same stack is returned so the caller
	 * can compute its tool key.
	 */
	static class_1799 hold(class_1799 s, String name) {
		s.method_57379(class_9334.field_49631, class_2561.method_43470(name));
		var inv = Tools.player().method_31548();
		inv.method_5447(inv.method_67532(), s);
		return s;
	}

	@Test
	void countsMinedBlocksAndKillsPerTool() {
		Host.get();
		class_1799 pick = hold(new class_1799(class_1802.field_8377), "J99 Spitzhacke");
		// the player's own break, then the server takes the block next to it (area mining)
		Host.run("block 20 70 20 minecraft:stone", "block 21 70 20 minecraft:stone", "break 20 70 20", "block 21 70 20 minecraft:air", "tick");
		var stats = ToolStatsManager.getStats(ToolKind.toolKeyFor(pick), "");
		// 2 is the player's own break plus the neighbour that turned to air while the tool was
		// held; both were stone, so topBlocks has one entry of 2.
		assertEquals(2, stats.blocksMined());
		assertEquals(List.of(new ToolStatsManager.Entry("minecraft:stone", 2)), stats.topBlocks());
		String tab = Host.run("/multimod tool", "tick", "screen", "close");
		assertTrue(tab.contains("\"Abgebaute Blöcke: 2\"") && tab.contains("\"block.minecraft.stone: 2\""), tab);

		class_1799 sword = hold(new class_1799(class_1802.field_8802), "J99 Schwert");
		Host.run("attack armor_stand", "tick");
		// Removes the attacked entity, found through the crosshair hit, so that it does not stay
		// in the world for later tests.
		Tools.mc().field_1687.removeEntity(((class_3966) Tools.mc().field_1765).method_17782().method_5628());
		stats = ToolStatsManager.getStats(ToolKind.toolKeyFor(sword), "");
		assertEquals(1, stats.kills());
		assertEquals(List.of(new ToolStatsManager.Entry("minecraft:armor_stand", 1)), stats.topMobs());
		Host.run("hold air");
	}
}
