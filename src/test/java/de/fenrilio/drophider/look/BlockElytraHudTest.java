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
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_9334;

/** J41 block HUD (looked-at block, tool, mineable, price) and J42 elytra HUD with its durability warning. */
class BlockElytraHudTest {
	private static final class_2338 POS = new class_2338(3, 64, 3), GROUND = new class_2338(3, 34, 3);

	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		var mc = Ui.mc();
		mc.field_1765 = null;
		mc.field_1687.method_8501(POS, class_2246.field_10124.method_9564());
		mc.field_1687.method_8501(GROUND, class_2246.field_10124.method_9564());
		mc.field_1724.method_23670();
		mc.field_1724.method_5673(class_1304.field_6174, class_1799.field_8037);
		mc.field_1724.method_31548().method_5447(12, class_1799.field_8037);
		Host.run("hold air");
		DropHiderConfig.elytraHud = DropHiderConfig.blockHud = true;
	}

	@Test
	void j41BlockHudNamesTheBlockToolAndWhetherItBreaks() {
		String hud = Host.run("block 3 64 3 minecraft:cobblestone", "look 3 64 3", "hud");
		assertTrue(hud.contains("\"block.minecraft.cobblestone\"") && hud.contains("1 minecraft:cobblestone"), hud);
		assertTrue(hud.contains("1 minecraft:netherite_pickaxe") && hud.contains("\"✘\"") && hud.contains("kein Marktpreis"), hud);
		assertTrue(Host.run("hold diamond_pickaxe", "hud").contains("\"✔\""));
		Ui.open(() -> new HudTab(null));
		Ui.toggle("Block-HUD");
		assertTrue(DropHiderConfig.blockHud, "off only hides the picture");
		assertFalse(Host.run("close", "hud").contains("block.minecraft.cobblestone"));
		Ui.open(() -> new HudTab(null));
		Ui.toggle("Block-HUD");
		assertTrue(Host.run("close", "hud").contains("block.minecraft.cobblestone"));
	}

	@Test
	void j42ElytraHudShowsFlightAndWarnsOnceUnderTenPercent() {
		var mc = Ui.mc();
		var p = mc.field_1724;
		class_1799 elytra = new class_1799(class_1802.field_8833);
		elytra.method_57379(class_9334.field_49629, 400);
		p.method_5673(class_1304.field_6174, elytra);
		p.method_31548().method_5447(12, new class_1799(class_1802.field_8639, 5));
		mc.field_1687.method_8501(GROUND, class_2246.field_10340.method_9564());
		p.method_5814(3.5, 64, 3.5);
		p.method_23669();
		String warn = Host.run("tick 5");
		assertTrue(warn.contains("[chat] MULTIMOD » Elytra fast kaputt: noch 32 Haltbarkeit – lande bald!"), warn);
		p.method_5814(3.5, 63, 3.5);
		assertFalse(Host.run("tick 5").contains("Elytra fast kaputt"), "once per flight");
		String hud = Host.run("hud");
		assertTrue(hud.contains("\"ELYTRA\"") && hud.contains("\"Y 63 · Boden 29\"") && hud.contains("\"5\"")
				&& hud.contains("\"32 (7 %)\""), hud);
		Ui.open(() -> new ComfortTab(null));
		Ui.toggle("Elytra-HUD beim Fliegen");
		assertFalse(Host.run("close", "hud").contains("ELYTRA"));
	}
}
