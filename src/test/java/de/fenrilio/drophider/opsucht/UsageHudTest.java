package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2522;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** J72: usage counter above the hotbar from the IW custom data (usage current/max), fading after 1.5 s. */
class UsageHudTest {
	@Test
	void usageOfTheHeldItemIsShownThenFades() throws Exception {
		var inv = Host.get().client.field_1724.method_31548();
		class_1799 tool = new class_1799(class_1802.field_8403);
		tool.method_57379(class_9334.field_49628, class_9279.method_57456(
				class_2522.method_67315("{IWCustomItems:{usage:{current:5,max:20}}}")));
		inv.method_5447(inv.method_67532(), tool);
		try {
			String out = Host.run("tick", "hud");
			assertTrue(out.contains("text (186,181) #FF55FFFF \"15 Nutzungen übrig\""), out);
			DropHiderConfig.usageHudOpsuchtFormat = true;
			assertTrue(Host.run("hud").contains("\"Haltbarkeit: 5/20\""));
			assertFalse(Host.run("tick 40", "hud").contains("Haltbarkeit"), "faded out");
			DropHiderConfig.usageHudPermanent = true;
			assertTrue(Host.run("hud").contains("\"Haltbarkeit: 5/20\""), "permanent");
		} finally {
			DropHiderConfig.usageHudOpsuchtFormat = false;
			DropHiderConfig.usageHudPermanent = false;
			inv.method_5447(inv.method_67532(), class_1799.field_8037);
		}
	}
}
