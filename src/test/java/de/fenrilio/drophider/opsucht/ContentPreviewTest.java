package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.preview.ContentPreview;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2522;
import net.minecraft.class_332;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** J73: content preview card (the tooltip-data hook) and slot badge for backpacks, filters, compressors. */
class ContentPreviewTest {
	private static final String RECIPE = "0123456789abcdef01234567";

	private static class_1799 iw(String id, String name, String snbt) throws Exception {
		class_1799 s = Menus.item(id, name);
		s.method_57379(class_9334.field_49628, class_9279.method_57456(class_2522.method_67315(snbt)));
		return s;
	}

	private static String card(class_1799 stack) {
		var data = ContentPreview.of(stack).orElseThrow();
		var component = TooltipComponentCallback.EVENT.invoker().getComponent(data);
		class_332 g = new class_332();
		var font = Host.get().client.field_1772;
		component.method_32666(font, 10, 10, component.method_32664(font), component.method_32661(font), g);
		return String.join("\n", g.hostLines());
	}

	@Test
	void backpackFilterAndCompressorArePreviewed() throws Exception {
		Host.get();
		class_1799 bag = iw("bundle", null, "{IWCustomItems:{IWAbilityBundle:{slots:9,maxSlots:18,items:[{id:\"minecraft:diamond\",count:3}]}}}");
		String out = card(bag);
		assertTrue(out.contains("\"Rucksack · 1 / 9 belegt\"") && out.contains("item (10,22) 3 minecraft:diamond"), out);
		class_332 g = new class_332();
		ContentPreview.slotOverlay(g, bag, 0, 0);
		assertTrue(g.hostLines().toString().contains("\"9/18\""), g.hostLines().toString());

		out = card(iw("hopper", null, "{IWInventoryFilterAbility:{filterMode:\"BLACKLIST\",materials:[\"DIAMOND\"]}}"));
		assertTrue(out.contains("\"Filter · lässt diese liegen\"") && out.contains("1 minecraft:diamond"), out);

		class_1799 compressor = iw("chest", null, "{IWCustomItems:{exchange:\"" + RECIPE + "\"}}");
		assertTrue(card(compressor).contains("Ziel unbekannt"));
		Host.run("menu 3 Kompressor", "slot 0 paper name=Sandbündel data={recipe:\"" + RECIPE + "\"}");
		Thread.sleep(600);
		Host.run("tick", "close");
		assertTrue(card(compressor).contains("\"Komprimiert zu Sandbündel\""), "learned from the compressor menu");
		assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/compressor-recipes.json"))
				.contains(RECIPE));
	}
}
