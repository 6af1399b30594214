/*
 * Puts an item in hotbar slot 0, guards it with Tools.guarded, and reads the HUD and inventory
 * screen printouts for the marker sprite, the slot tint and the barrier icon. It then checks that
 * turning off itemHighlight, or leaving the guarded block, removes the marker.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.breakguard.BreakGuard;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** J97: markers on guarded items in the hotbar and the inventory. */
class ItemMarkersTest {
	/** The hotbar's first slot as the HUD draws it. */
	private static final String MARK = "sprite (163,251)-(168,256) minecraft:hud/armor_full";

	@Test
	void tintsListedItemsAndFlagsThresholdAndDropLock() {
		Host.run("inv 0 iron_axe");
		try {
			Tools.guarded(class_1802.field_8475, () -> {
				assertTrue(Host.run("hud").contains(MARK), "hotbar marker");
				String inv = Host.run("key key.inventory", "screen all", "close");
				assertTrue(inv.contains("fill (160,194)-(176,210) #4000FF00") && inv.contains("sprite (171,194)-(176,199) minecraft:hud/armor_full"), inv);
				// The rule is changed here and not reset; guarded takes the item off the list
				// again afterwards if it was the one that added it.
				BreakGuard.rule(new class_1799(class_1802.field_8475)).droppable = false;
				assertTrue(Host.run("hud").contains("texture (152,251)-(157,256) minecraft:textures/item/barrier.png"), "no-drop barrier");
				DropHiderConfig.itemHighlight = false;
				try {
					assertFalse(Host.run("hud").contains("minecraft:hud/armor_full"));
				} finally {
					DropHiderConfig.itemHighlight = true;
				}
			});
			assertFalse(Host.run("hud").contains(MARK), "unlisted");
		} finally {
			Host.run("inv 0 air");
		}
	}
}
