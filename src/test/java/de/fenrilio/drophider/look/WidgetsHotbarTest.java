/*
 * Tests the inventory and armour widgets that keys switch on, and moving and scaling the hotbar in
 * the HUD editor. Both tests fill inventory slots through "inv" and read item positions and counts
 * from the printed "hud" output. restore clears the flags, the hotbar offset and scale, and the
 * slots the tests use, so that no leftover stack shows up in the next HUD print.
 */
package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.hud.HudEditScreen;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_332;

/** J35 inventory and armour widgets (keys, HUD) and J36 hotbar moved in the HUD editor. */
class WidgetsHotbarTest {
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		DropHiderConfig.invWidget = DropHiderConfig.armorWidget = false;
		DropHiderConfig.hotbarOffX = DropHiderConfig.hotbarOffY = 0;
		DropHiderConfig.hotbarScale = 1;
		var p = Ui.mc().field_1724;
		p.method_31548().method_5447(0, class_1799.field_8037);
		p.method_31548().method_5447(9, class_1799.field_8037);
		p.method_5673(class_1304.field_6169, class_1799.field_8037);
	}

	@Test
	void j35KeysShowInventoryAndArmourWidgets() {
		// Slot 9 gets 7 diamonds and slot 39 a helmet. Neither may be printed until the widget
		// keys are pressed.
		String before = Host.run("inv 9 diamond 7", "inv 39 diamond_helmet", "hud");
		assertFalse(before.contains("minecraft:diamond") || before.contains("minecraft:diamond_helmet"), before);
		Host.run("key key.multimod.inv_widget", "key key.multimod.armor_widget");
		String hud = Host.run("hud");
		// The HUD prints the count before the item id.
		assertTrue(hud.contains("7 minecraft:diamond"), hud);
		assertTrue(hud.contains("1 minecraft:diamond_helmet"), hud);
		// Pressing the same key again turns the widget back off.
		Host.run("key key.multimod.inv_widget");
		assertFalse(DropHiderConfig.invWidget);
	}

	/** Where the HUD draws the diamond in hotbar slot 0: x and y. */
	private static int[] hotbarDiamond() {
		// The pattern allows negative coordinates. \b keeps "minecraft:diamond" from matching a
		// longer id such as diamond_helmet.
		Matcher m = Pattern.compile("item \\((-?\\d+),(-?\\d+)\\) 1 minecraft:diamond\\b").matcher(Host.run("hud"));
		assertTrue(m.find());
		return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
	}

	@Test
	void j36HudEditorMovesAndScalesTheHotbar() {
		Host.run("inv 0 diamond");
		int[] before = hotbarDiamond();
		Ui.open(() -> new HudEditScreen(null, "hotbar"));
		// The keys shift the hotbar and grow it. The assertions pin the result to an offset of -10
		// and a scale of 1.05.
		Host.run("press TAB", "press SHIFT+LEFT", "press EQUAL", "press ESCAPE");
		assertEquals(-10f, DropHiderConfig.hotbarOffX, 0.01f);
		assertEquals(1.05f, DropHiderConfig.hotbarScale, 1e-4f);
		int w = new class_332().method_51421(), h = new class_332().method_51443();
		int[] after = hotbarDiamond();
		// x is scaled about the screen centre and then shifted by -10: with w 320 and before 150,
		// that is 160 - 10 - 10.5 = 139.5, which rounds to 140.
		assertEquals(Math.round(w / 2f - 10 + (before[0] - w / 2f) * 1.05f), after[0], "scaled about the bottom centre, then moved");
		// y is scaled about the bottom edge only: with h 240 and before 220, that is 240 - 21 =
		// 219.
		assertEquals(Math.round(h + (before[1] - h) * 1.05f), after[1]);
	}
}
