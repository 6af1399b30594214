/*
 * Tests the block HUD and the elytra HUD through Host scripts that place blocks, aim, hold or
 * equip items, glide and tick, and read the drawn HUD text. restore runs before and after each
 * test and clears both blocks, lands the player, empties the chest slot, inventory slot 12 and the
 * hand, and turns both HUD settings on, so each test starts from the same world. The HUD toggles
 * in the tabs are checked for their effect on what is drawn.
 */
package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.ComfortTab;
import de.fenrilio.drophider.gui.HudTab;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;

/** J41 block HUD (looked-at block, tool, mineable, price) and J42 elytra HUD with its durability warning. */
class BlockElytraHudTest {
	/**
	 * POS is the block that is looked at; GROUND lies 30 blocks below it and gives the elytra HUD
	 * a floor.
	 */
	private static final class_2338 POS = new class_2338(3, 64, 3), GROUND = new class_2338(3, 34, 3);

	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		var mc = Ui.mc();
		// Clearing this field means no block is targeted at the start.
		mc.field_1765 = null;
		mc.field_1687.method_8501(POS, class_2246.field_10124.method_9564());
		mc.field_1687.method_8501(GROUND, class_2246.field_10124.method_9564());
		Host.run("land");
		mc.field_1724.method_5673(class_1304.field_6174, class_1799.field_8037);
		mc.field_1724.method_31548().method_5447(12, class_1799.field_8037);
		Host.run("hold air");
		DropHiderConfig.elytraHud = DropHiderConfig.blockHud = true;
	}

	@Test
	void j41BlockHudNamesTheBlockToolAndWhetherItBreaks() {
		String hud = Host.run("block 3 64 3 minecraft:cobblestone", "look 3 64 3", "hud");
		assertTrue(hud.contains("\"block.minecraft.cobblestone\"") && hud.contains("1 minecraft:cobblestone"), hud);
		// With an empty hand the block cannot be mined (✘), the tool shown is netherite_pickaxe,
		// and there is no market price.
		assertTrue(hud.contains("1 minecraft:netherite_pickaxe") && hud.contains("\"✘\"") && hud.contains("kein Marktpreis"), hud);
		assertTrue(Host.run("hold diamond_pickaxe", "hud").contains("\"✔\""));
		Ui.open(() -> new HudTab(null));
		Ui.toggle("Block-HUD");
		// The tab toggle leaves blockHud on and only stops the HUD from drawing.
		assertTrue(DropHiderConfig.blockHud, "off only hides the picture");
		assertFalse(Host.run("close", "hud").contains("block.minecraft.cobblestone"));
		Ui.open(() -> new HudTab(null));
		Ui.toggle("Block-HUD");
		assertTrue(Host.run("close", "hud").contains("block.minecraft.cobblestone"));
	}

	@Test
	void j42ElytraHudShowsFlightAndWarnsOnceUnderTenPercent() {
		Ui.mc().field_1724.method_5814(3.5, 64, 3.5);
		// An elytra with 400 damage has 432 - 400 = 32 durability left, about 7%, which is under
		// the 10% warning threshold.
		String warn = Host.run("inv 38 minecraft:elytra damage=400", "inv 12 firework_rocket 5", "block 3 34 3 minecraft:stone",
				"glide 0 -0.5 0", "tick 40", "hud");
		// Splitting with limit -1 gives the number of warnings plus one, so exactly one warning
		// came in 40 ticks.
		assertEquals(1, warn.split("\\[chat\\] MULTIMOD » Elytra fast kaputt: noch 32 Haltbarkeit – lande bald!", -1).length - 1, warn);
		// 0.5 blocks per tick at 20 ticks per second is 10 m/s, shown downwards as -10 m/s.
		assertTrue(warn.contains("\"10.0 m/s\"") && warn.contains("\"-10.0 m/s · "), warn);
		String hud = Host.run("glide 0 0 0", "tick 5", "hud");
		// 40 ticks at -0.5 take the player from Y 64 to 44, which is 10 above the stone at 34; "5"
		// is the rocket count.
		assertTrue(hud.contains("\"ELYTRA\"") && hud.contains("\"Y 44 · Boden 10\"") && hud.contains("\"5\"")
				&& hud.contains("\"32 (7 %)\"") && !hud.contains("Elytra fast kaputt"), hud);
		// Landing re-arms the warning, so it is sent again on the next glide.
		assertTrue(Host.run("land", "tick", "glide 0 -0.5 0", "tick").contains("Elytra fast kaputt"), "again after landing");
		Ui.open(() -> new ComfortTab(null));
		Ui.toggle("Elytra-HUD beim Fliegen");
		assertFalse(Host.run("close", "hud").contains("ELYTRA"));
	}
}
