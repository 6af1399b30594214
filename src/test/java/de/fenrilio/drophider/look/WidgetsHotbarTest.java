package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.mixin.HotbarMoveMixin;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_9779;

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
		p.method_31548().method_5447(9, class_1799.field_8037);
		p.method_5673(class_1304.field_6169, class_1799.field_8037);
	}

	@Test
	void j35KeysShowInventoryAndArmourWidgets() {
		String before = Host.run("inv 9 diamond 7", "inv 39 diamond_helmet", "hud");
		assertFalse(before.contains("minecraft:diamond") || before.contains("minecraft:diamond_helmet"), before);
		Host.run("key key.multimod.inv_widget", "key key.multimod.armor_widget");
		String hud = Host.run("hud");
		System.err.println(hud);
		assertTrue(hud.contains("7 minecraft:diamond"), hud);
		assertTrue(hud.contains("1 minecraft:diamond_helmet"), hud);
		Host.run("key key.multimod.inv_widget");
		assertFalse(DropHiderConfig.invWidget);
	}

	@Test
	void j36HudEditorMovesAndScalesTheHotbar() {
		Ui.open(() -> new HudEditScreen(null, "hotbar"));
		Host.run("press TAB", "press SHIFT+LEFT", "press EQUAL", "press ESCAPE");
		assertEquals(-10f, DropHiderConfig.hotbarOffX, 0.01f);
		assertEquals(1.05f, DropHiderConfig.hotbarScale, 1e-4f);
		class_332 g = new class_332();
		int w = g.method_51421(), h = g.method_51443();
		Object mixin = new HotbarMoveMixin() {};
		Ui.mixin(mixin, "multimod$push", g, class_9779.field_51956, new CallbackInfo("method_55805", false));
		g.method_25294(w / 2, h, w / 2 + 20, h, 0xFFFFFFFF);
		Ui.mixin(mixin, "multimod$pop", g, class_9779.field_51956, new CallbackInfo("method_55805", false));
		g.method_25294(0, 0, 20, 1, 0xFFFFFFFF);
		var fill = g.hostRecords().get(0);
		assertEquals(w / 2 - 10, fill.x1(), "bottom centre stays, moved by the offset");
		assertEquals(w / 2 - 10 + 21, fill.x2(), "20 px scaled by 1.05");
		assertEquals(20, g.hostRecords().get(1).x2(), "popped again");
	}
}
