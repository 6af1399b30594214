package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.look.ItemMarkers;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

/** J97: markers on guarded items, as RaritySlotMixin (slots) and HotbarMarkerMixin (hotbar) draw them. */
class ItemMarkersTest {
	static List<String> draw(class_1799 s) {
		class_332 g = new class_332();
		ItemMarkers.background(g, s, 10, 20);
		ItemMarkers.markers(g, s, 10, 20);
		return g.hostLines();
	}

	@Test
	void tintsListedItemsAndFlagsThresholdAndDropLock() {
		Host.get();
		class_1799 axe = new class_1799(class_1802.field_8475);
		Tools.guarded(class_1802.field_8475, () -> {
			assertEquals(List.of("fill (10,20)-(26,36) #4000FF00", "sprite (21,20)-(26,25) minecraft:hud/armor_full"), draw(axe));
			BreakGuard.rule(axe).droppable = false;
			assertTrue(draw(axe).contains("texture (10,20)-(15,25) minecraft:textures/item/barrier.png"), "no-drop barrier");
			DropHiderConfig.itemHighlight = false;
			try {
				assertEquals(List.of(), draw(axe));
			} finally {
				DropHiderConfig.itemHighlight = true;
			}
		});
		assertEquals(List.of(), draw(axe), "unlisted");
	}
}
