package de.fenrilio.drophider.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.build.MapArtHud;
import de.fenrilio.drophider.gui.DropHiderTabScreen;

/** J124: the map_preview key switches the map-art HUD; without Litematica the MapsTab says so and the HUD stays off. */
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
		assertTrue(out.contains("Litematica ist nicht installiert"), out);
		Host.get().client.method_1507(null);
	}
}
