/*
 * Checks the hover preview card and slot badge for three container items in a three-row storage
 * menu: a bundle backpack, a hopper filter and a chest carrying a compressor recipe id. The
 * chest's target starts unknown. It is learned by opening a compressor menu whose paper item
 * carries the same id, and the test expects it written to compressor-recipes.json. Menus.close
 * always runs last so no later test starts inside this menu.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import net.fabricmc.loader.api.FabricLoader;

/** J73: content preview card (the tooltip of the stack under the pointer) and slot badge for backpacks, filters, compressors. */
class ContentPreviewTest {
	/**
	 * Used both as the chest's exchange value and as the compressor item's recipe value; only this
	 * match lets the chest's preview name the product.
	 */
	private static final String RECIPE = "0123456789abcdef01234567";

	@Test
	void backpackFilterAndCompressorArePreviewed() throws Exception {
		try {
			String[] menu = {"menu 3 Lager", "slot 0 bundle data={IWCustomItems:{IWAbilityBundle:{slots:9,maxSlots:18,items:[{id:\"minecraft:diamond\",count:3}]}}}",
					"slot 1 hopper data={IWInventoryFilterAbility:{filterMode:\"BLACKLIST\",materials:[\"DIAMOND\"]}}",
					"slot 2 chest data={IWCustomItems:{exchange:\"" + RECIPE + "\"}}"};
			Host.run(menu);
			// Pointer x positions 165, 183 and 201 step 18 pixels across slots 0, 1 and 2.
			String out = Host.run("move 165 74", "screen");
			assertTrue(out.contains("\"Rucksack · 1 / 9 belegt\"") && out.contains("item (177,86) 3 minecraft:diamond"), out);
			// The badge shows slots over maxSlots from the bundle data, 9/18, not the single
			// filled item stack.
			assertTrue(out.contains("text (160,79) #FF55FF55 \"9/18\""), "slot badge: " + out);
			out = Host.run("move 183 74", "screen");
			assertTrue(out.contains("\"Filter · lässt diese liegen\"") && out.contains("1 minecraft:diamond"), out);
			assertTrue(Host.run("move 201 74", "screen").contains("Ziel unbekannt"));

			Host.run("menu 3 Kompressor", "slot 0 paper name=Sandbündel data={recipe:\"" + RECIPE + "\"}");
			Thread.sleep(600);
			Host.run("tick", "close");
			// The same storage menu is reopened to see whether the recipe learned from the
			// compressor now names the chest's target.
			Host.run(menu);
			assertTrue(Host.run("move 201 74", "screen").contains("\"Komprimiert zu Sandbündel\""), "learned from the compressor menu");
			assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/compressor-recipes.json"))
					.contains(RECIPE));
		} finally {
			Menus.close();
		}
	}
}
