package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.enderchest.EnderChestHub;
import net.minecraft.class_1713;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_490;

/** J108: the inventory sends /ec in the background, takes the ender chest window and edits it. */
class EnderChestHubTest {
	@Test
	void inventoryConnectsTheEnderChestAndRedirectsSlotClicks() {
		boolean auto = DropHiderConfig.ecHubAutoLoad;
		var mc = Chests.mc();
		try {
			DropHiderConfig.ecHubAutoLoad = true;
			assertTrue(Chests.printed(() -> mc.method_1507(new class_490(mc.field_1724))).contains("[to server] /ec"));
			// the server's window, as ClientPacketListenerMixin hands it over
			assertTrue(EnderChestHub.onOpenScreen(12, class_3917.field_17326, class_2561.method_43470("Enderkiste")));
			assertEquals(12, mc.field_1724.field_7512.field_7763);
			// a click on inventory slot 9, as InventoryHubMixin hands it over: slot 27 of the hub window
			String out = Chests.printed(() -> assertTrue(EnderChestHub.onSlotClicked(9, 0, class_1713.field_7790)));
			assertTrue(out.contains("[click] slot=27 button=0 action=PICKUP"), out);
			out = Host.run("close", "tick");
			assertTrue(out.contains("CloseHandledScreen syncId=12"), out);
			assertEquals(mc.field_1724.field_7498, mc.field_1724.field_7512);
		} finally {
			DropHiderConfig.ecHubAutoLoad = auto;
			Host.run("close", "tick");
		}
	}
}
