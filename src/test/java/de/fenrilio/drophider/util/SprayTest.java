/*
 * Exercises the spray key on the block at 3 64 3. Each test places a coloured block there and puts
 * a can stack in the inventory. It then reads the Host printout for selected-slot changes,
 * inventory swaps and the block interaction, and checks their order with in. The mode is switched
 * through /multimod spray commands. restore puts back the crosshair target and clears the slots
 * the tests fill, so every test starts in the same state.
 */
package de.fenrilio.drophider.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_239;
import net.minecraft.class_2522;
import net.minecraft.class_310;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** J122: holding the spray key on a coloured block of another colour uses the matching spray can from the inventory (paint mode; schematic mode: the colour the schematic wants there). */
class SprayTest {
	private final class_310 mc = Host.get().client;
	private class_239 aim;

	@BeforeEach
	void aimAtBlock() {
		// The crosshair target is kept because look replaces it; restore puts it back.
		aim = mc.field_1765;
		Host.run("look 3 64 3");
	}

	@AfterEach
	void restore() {
		mc.field_1765 = aim;
		for (int slot : new int[] {4, 12}) mc.field_1724.method_31548().method_5447(slot, class_1799.field_8037);
		// Only mode 1 is switched back with the modus command, so the next test starts in the
		// other mode, which the schematic test relies on.
		if (DropHiderConfig.sprayMode == 1) Host.run("/multimod spray modus");
		DropHiderConfig.sprayColor = 0;
	}

	@Test
	void sprayKeyPullsTheMatchingCan() throws Exception {
		String out = Host.run("/multimod spray", "/multimod spray red");
		assertTrue(out.contains("[chat] MULTIMOD » Modus Schematic · Litematica ✓ · EasyPlace-Markt ✓"), out);
		assertTrue(out.contains("[chat] MULTIMOD » Sprühdose: Modus Malen"), out);
		block("white_wool");
		mc.field_1724.method_31548().method_5447(4, can("RED"));
		out = Host.run("key key.multimod.spray");
		int use = out.indexOf("[interact] block 3, 64, 3");
		// Slot 4, which holds the can, must be selected before the click and slot 0 selected again
		// after it.
		assertTrue(in(out.indexOf("UpdateSelectedSlot slot=4"), use) && out.lastIndexOf("UpdateSelectedSlot slot=0") > use, out);
		assertEquals(0, mc.field_1724.method_31548().method_67532());
	}

	/** A block already in the paint colour is left alone; without a can a hint shows; a can in the main inventory is swapped in and back. */
	@Test
	void sameColourMissingCanAndMainInventoryCan() throws Exception {
		Host.run("/multimod spray red");
		block("red_wool");
		assertFalse(Host.run("key key.multimod.spray").contains("[interact]"));
		block("white_concrete");
		assertTrue(Host.run("key key.multimod.spray").contains("Keine Sprühdose in "));
		// The colour is written in lower case here and as RED elsewhere, and both are expected to
		// match. Slot 12 lies outside the hotbar, so the can is swapped in and back instead of
		// being selected.
		mc.field_1724.method_31548().method_5447(12, can("red"));
		String out = Host.run("key key.multimod.spray");
		int use = out.indexOf("[interact] block 3, 64, 3");
		String swap = "[click] slot=12 button=0 action=SWAP";
		assertTrue(in(out.indexOf(swap), use) && out.lastIndexOf(swap) > use, out);
	}

	/** Schematic mode: the can of the colour the schematic wants at the aimed block; with no schematic loaded, none. */
	@Test
	void schematicModePullsTheCanTheSchematicWants() throws Exception {
		block("white_wool");
		mc.field_1724.method_31548().method_5447(4, can("RED"));
		// Without a schematic, this mode finds no wanted colour, so nothing is clicked even with a
		// red can at hand.
		assertFalse(Host.run("key key.multimod.spray").contains("[interact]"));
		String out = Host.run("schematic 3 64 3 red_wool", "key key.multimod.spray", "schematic none");
		assertTrue(in(out.indexOf("UpdateSelectedSlot slot=4"), out.indexOf("[interact] block 3, 64, 3")), out);
	}

	/** Found, and before {@code before}. */
	private static boolean in(int i, int before) {
		return i >= 0 && i < before;
	}

	private void block(String id) {
		Host.run("block 3 64 3 " + id);
	}

	/** A spray can as the server's custom items carry it: IWCustomItems with COLOR_REPLACER and its colour. */
	private static class_1799 can(String color) throws Exception {
		class_1799 st = new class_1799(class_1802.field_8407);
		st.method_57379(class_9334.field_49628, class_9279.method_57456(class_2522.method_67315(
				"{IWCustomItems:{id:\"COLOR_REPLACER\",customData:{color:\"" + color + "\"}}}")));
		return st;
	}
}
