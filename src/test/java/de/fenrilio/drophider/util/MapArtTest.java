/*
 * Checks the map_preview key and the map-art HUD through Host printouts. Two key presses flip the
 * preview and flip it back, so DropHiderConfig.mapHud ends as it started, and the MAPS tab then
 * shows the message for that state. The second test builds a three-column schematic and world and
 * reads the HUD's progress line.
 */
package de.fenrilio.drophider.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.build.MapArtHud;
import de.fenrilio.drophider.gui.DropHiderTabScreen;

/** J124: the map_preview key switches the map-art HUD; it shows the schematic's top layer in the player's 128×128 map tile against the world. */
class MapArtTest {
	@Test
	void keyTogglesThePreviewAndMapsTabExplains() {
		Host.get();
		boolean was = DropHiderConfig.mapHud;
		String out = Host.run("key key.multimod.map_preview");
		assertTrue(out.contains("[chat] MULTIMOD » Karten-Vorschau " + (was ? "aus" : "an")), out);
		assertTrue(Host.run("key key.multimod.map_preview").contains("Karten-Vorschau " + (was ? "an" : "aus")));
		Host.run("tick");
		assertFalse(MapArtHud.active());
		Host.get().client.method_1507(DropHiderTabScreen.create(DropHiderTabScreen.Category.MAPS, null, null));
		out = Host.run("screen");
		assertTrue(out.contains(was ? "Hier liegt keine Map-Art" : "Karten-Vorschau ist aus."), out);
		Host.get().client.method_1507(null);
	}

	/** Per column the top block: one done, one missing (air there), one wrong (another block there); the arrow at the player. */
	@Test
	void previewComparesTheTopLayerWithTheWorld() {
		// The stone at y 63 sits under the column's top block, so it is not what the preview
		// compares.
		String out = Host.run("tp 1000.5 64 1000.5", "schematic 1000 64 1000 red_wool", "schematic 1001 64 1000 red_wool",
				"schematic 1002 64 1000 red_wool", "schematic 1002 63 1000 stone", "block 1000 64 1000 red_wool",
				"block 1002 64 1000 stone", "tick 80", "hud", "schematic none");
		// 1 of 3 columns matches, giving 33 %; the line expects 2 missing and 1 wrong, so the
		// stone column counts in both.
		assertTrue(out.contains("multimod:mapart_preview") && out.contains("map_arrow.png")
				&& out.contains("\"33 %  ·  2 fehlen  ·  1 falsch\""), out);
	}
}
