/*
 * Opens the player's own inventory and expects a workbench button that sends /craft and an anvil
 * button that sends /anvil. With DropHiderConfig.craftButtons off, the workbench icon and its
 * command must both be gone. The finally block restores the flag and GUI scale 2 so later tests
 * see the usual layout.
 */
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
			// at GUI scale 1, as at 480 scaled pixels the ender chest panel is pushed left over the anvil button
			String out = Host.run("guiscale 1", "screen", "click 528 257", "click 550 257");
			// The click at x 528 falls inside the button sprite spanning 518 to 538, and the
			// crafting table icon sits 2 pixels in from its corner.
			assertTrue(out.contains("sprite (518,248)-(538,266) minecraft:widget/button") && out.contains("item (520,249) 1 minecraft:crafting_table"), out);
			assertTrue(out.contains("[to server] /craft") && out.contains("[to server] /anvil"), out);
			DropHiderConfig.craftButtons = false;
			out = Host.run("screen", "click 528 257");
			// The click is repeated at the same point, so both the icon and the sent command must
			// be gone, not only the drawing.
			assertFalse(out.contains("item (520,249)") || out.contains("/craft"), out);
		} finally {
			DropHiderConfig.craftButtons = true;
			Host.run("guiscale 2");
			Menus.close();
		}
	}
}
