package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_310;
import net.minecraft.class_490;

/** J74: workbench and anvil buttons in the inventory → srv:/craft, /anvil (cfg craftButtons). */
class CraftButtonsTest {
	@Test
	void inventoryButtonsSendCraftAndAnvil() {
		class_310 mc = Host.get().client;
		mc.method_1507(new class_490(mc.field_1724));
		try {
			String out = Host.run("screen", "click 288 122", "click 310 122");
			assertTrue(out.contains("sprite (278,113)-(298,131) minecraft:widget/button") && out.contains("item (280,114) 1 minecraft:crafting_table"), out);
			assertTrue(out.contains("[to server] /craft") && out.contains("[to server] /anvil"), out);
			DropHiderConfig.craftButtons = false;
			out = Host.run("screen", "click 288 122");
			assertFalse(out.contains("item (280,114)") || out.contains("/craft"), out);
		} finally {
			DropHiderConfig.craftButtons = true;
			Menus.close();
		}
	}
}
