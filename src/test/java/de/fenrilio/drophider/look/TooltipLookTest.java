/*
 * Tests the tooltip gradient taken from the item name, rainbow and hidden enchantment lines, and
 * rarity tints on menu slots. All of these features are on by default here, because restore sets
 * every flag true, so each test checks the on state first and then clicks a switch to turn it off.
 * The helpers draw through a class_332 and read the fills the host recorded, or ask the stack for
 * its tooltip lines.
 */
package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.ComfortTab;
import de.fenrilio.drophider.gui.LookTab;

import net.minecraft.class_10712;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/** J29 tooltip gradient, J30 hidden and rainbow enchantments, J31 rarity-tinted slots. */
class TooltipLookTest {
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		// restore turns every flag on, so clicking a switch in a test always means off.
		DropHiderConfig.tooltipColors = DropHiderConfig.hiddenEnchants = DropHiderConfig.rainbowEnchants = true;
		DropHiderConfig.rarityHighlight = true;
	}

	private static List<class_2561> tooltip(class_1799 stack) {
		// Returns the tooltip lines in order; index 1 is the first line after the name.
		return stack.method_7950(class_1792.class_9635.field_51353, Ui.mc().field_1724, class_1836.field_41070);
	}

	/** Draws the stack's tooltip as a screen does; the background's fills, or null when the vanilla background is drawn. */
	private static List<Integer> background(class_1799 stack) {
		class_332 g = new class_332();
		g.method_51446(Ui.mc().field_1772, stack, 20, 20);
		// Only "fill" records count, and their colours are the gradient stops.
		List<Integer> fills = g.hostRecords().stream().filter(e -> e.kind().equals("fill")).map(e -> e.color()).toList();
		// An empty list is turned into null, so assertEquals(null, ...) checks the vanilla path.
		return fills.isEmpty() ? null : fills;
	}

	private static class_1799 named(class_2561 name) {
		class_1799 s = new class_1799(class_1802.field_8477);
		s.method_57379(class_9334.field_49631, name);
		return s;
	}

	@Test
	void j29LookTabColoursTheTooltipFromTheName() {
		// The name has two parts, "Rot" coloured 0xFF0000 and a sibling "Blau" coloured 0x0000FF,
		// which become the two edges of the gradient.
		class_1799 s = named(class_2561.method_43470("Rot").method_54663(0xFF0000).method_10852(class_2561.method_43470("Blau").method_54663(0x0000FF)));
		List<Integer> fills = background(s);
		// Each stop is the name colour with 0x80 in the alpha byte.
		assertTrue(fills.contains(0x80FF0000) && fills.contains(0x800000FF), "left edge red, right edge blue at intensity 5: " + fills);
		Ui.open(() -> new LookTab(null));
		Ui.toggle("Bessere Tooltips (Farbe des Itemnamens)");
		assertEquals(null, background(s));
	}

	@Test
	void gradientStopsComeOnlyFromOwnNameColours() {
		assertEquals(null, background(new class_1799(class_1802.field_8477)), "a plain name keeps vanilla");
		// Section codes inside a plain literal also count: §a gives one stop, and §r goes back to
		// the base colour, which gives 0x80FFFFFF.
		List<Integer> codes = background(named(class_2561.method_43470("§aGrün §rWeiß")));
		assertTrue(codes.contains(0x8055FF55) && codes.contains(0x80FFFFFF), "§a then §r back to the base: " + codes);
		// A name coloured only in the base colour gives no gradient.
		assertEquals(null, background(named(class_2561.method_43470("§fAlles weiß"))), "only the default colour");
	}

	@Test
	void j30ComfortTabShowsHiddenEnchantsInRainbow() {
		// The enchantment is looked up in the host registry by its id.
		var sharp = class_5455.host().method_30530(class_7924.field_41265).method_10223(class_2960.method_60656("sharpness")).get();
		var b = new class_9304.class_9305(class_9304.field_49385);
		b.method_57547(sharp, 7);
		class_1799 s = new class_1799(class_1802.field_8802);
		s.method_57379(class_9334.field_49633, b.method_57549());
		s.method_57379(class_9334.field_56400, new class_10712(false, new LinkedHashSet<>(List.of(class_9334.field_49633))));
		class_2561 line = tooltip(s).get(1);
		// The rainbow splits the line into one sibling per character, so the sibling count equals
		// the string length.
		assertEquals(line.getString().length(), line.method_10855().size(), "one coloured part a character");
		// The first and fifth characters get different colours.
		assertNotEquals(line.method_10855().get(0).method_10866().method_10973(), line.method_10855().get(4).method_10866().method_10973());
		Ui.open(() -> new ComfortTab(null));
		Ui.toggle("RGB-Verzauberungen");
		assertTrue(tooltip(s).get(1).method_10855().size() < 4, "plain enchantment line");
		Ui.toggle("Versteckte Verzauberungen zeigen");
		// With both options off, only the name line is left.
		assertEquals(1, tooltip(s).size());
	}

	/** A chest menu with an epic item in its first slot, drawn once: whether the slot got the purple tint. */
	private static boolean tinted() {
		// A one-row menu titled "Kiste" gets a diamond whose lore names the rarity. The screen is
		// then drawn once into a fresh class_332.
		Host.run("menu 1 Kiste", "slot 0 diamond lore=\"Seltenheit » ✦ Episch\"");
		class_332 g = new class_332();
		Ui.mc().field_1755.method_47413(g, 0, 0, 0f);
		return g.hostRecords().stream().anyMatch(e -> e.kind().equals("fill") && e.color() == 0x80AA00AA);
	}

	@Test
	void j31ComfortTabTintsSlotsByLoreRarity() {
		assertTrue(tinted());
		Ui.open(() -> new ComfortTab(null));
		Ui.toggle("Seltenheit im Slot markieren");
		assertFalse(tinted());
	}
}
