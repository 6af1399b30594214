/*
 * Exercises four look features through the in-process test host: the guardian texture and beam
 * colour, shrinking other players, swapping the stack handed to item rendering, and hiding
 * entities that moved. Each test opens a tab, turns a feature on with Ui.toggle, then either reads
 * what Host.run prints for commands such as "frame" and "tick" or calls a game method directly and
 * inspects the result. The DropHiderConfig flags are shared statics, so restore runs around every
 * test and clears them, the other players and the stack in the field_6171 slot.
 */
package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.LookTab;
import de.fenrilio.drophider.gui.OpsuchtTab;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5134;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.minecraft.class_907;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/** J37 unicorn guardians, J38 SmolPeople, J39 talisman/head models, J40 pet hiding. */
class GuardianOpsuchtTest {
	/**
	 * Running both before and after each test means a test that fails midway still leaves no flag,
	 * player or stack behind for the next test or test class.
	 */
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		Ui.clearOtherPlayers();
		DropHiderConfig.guardianDesign = DropHiderConfig.smolPeople = DropHiderConfig.hidePets = false;
		DropHiderConfig.hideTalismanOffhand = DropHiderConfig.hideHeadModels = false;
		// j39 puts its talisman in this slot, so clearing it keeps that stack out of later tests.
		Ui.mc().field_1724.method_5673(class_1304.field_6171, class_1799.field_8037);
	}

	@Test
	void j37LookTabDrawsGuardiansAsUnicornsWithRainbowBeam() {
		Ui.open(() -> new LookTab(null));
		Ui.toggle("Wächterdesign");
		// "close" runs first, so the tab is gone before the frame is printed. drawn() then scans
		// that frame's output line by line for both guardian types.
		String on = Host.run("close", "attack guardian", "attack elder_guardian", "frame");
		assertTrue(drawn(on, "guardian", "drophider:textures/entity/unicorn.png")
				&& drawn(on, "elder_guardian", "drophider:textures/entity/unicorn_elder.png"), on);
		List<Integer> rgba = new ArrayList<>();
		// A class_4588 that only records the four ints passed to method_1336, so the beam colour
		// can be read back without a real buffer.
		class_4588 beam = new class_4588() {
			@Override
			public class_4588 method_1336(int r, int g, int b, int a) {
				rgba.addAll(List.of(r, g, b, a));
				return this;
			}
		};
		// The call passes 1, 2, 3 in the colour places. With the design on, the recorded colour
		// must instead be opaque, with alpha 255 and at least one channel at 255.
		class_907.method_23173(beam, new class_4587().method_23760(), 0f, 0f, 0f, 1, 2, 3, 0f, 0.5f);
		// A size of exactly 4 also proves that method_1336 was called once.
		assertTrue(rgba.size() == 4 && rgba.get(3) == 255 && rgba.subList(0, 3).contains(255), "rainbow, not 1,2,3: " + rgba);
		// The flag is set directly because the "close" above already took the tab off the screen.
		DropHiderConfig.guardianDesign = false;
		String off = Host.run("frame");
		assertTrue(drawn(off, "guardian", "minecraft:textures/entity/guardian.png"), off);
	}

	/** Whether the frame drew an entity of that type with that texture. */
	private static boolean drawn(String frame, String type, String texture) {
		// A drawn line has the form "[drawn] minecraft:<type> x y z texture=<id>". The space after
		// the type stops a name from matching a longer one that starts with it. A line with a "
		// scale=" suffix after the texture never matches.
		return frame.lines().anyMatch(l -> l.startsWith("[drawn] minecraft:" + type + " ") && l.endsWith(" texture=" + texture));
	}

	@Test
	void j38SmolPeopleShrinksOthersOnTick() {
		Ui.open(() -> new OpsuchtTab(null));
		Ui.toggle("SmolPeople (andere Spieler kleiner)");
		// This is the exact line for a player at 5 64 5 with the default texture. With SmolPeople
		// on, the test expects " scale=0.60" right after it.
		String alex = "[drawn] minecraft:player 5.00 64.00 5.00 texture=minecraft:textures/entity/player/wide/steve.png";
		// The "tick" comes between spawning Alex and drawing the frame, which the test name ties
		// to the shrink being applied.
		assertTrue(Host.run("close", "player Alex 5 64 5", "tick", "frame").contains(alex + " scale=0.60"));
		// The own player's field_47760 attribute still reads 1.0, because only other players are
		// shrunk.
		assertEquals(1.0, Ui.mc().field_1724.method_5996(class_5134.field_47760).method_6194());
		DropHiderConfig.smolPeople = false;
		// The whole line must be equal, so once the flag is off no scale suffix may remain after
		// the next tick.
		assertTrue(Host.run("tick", "frame").lines().anyMatch(alex::equals));
	}

	/** The stack the item model manager puts in a render state for the own player's stack. */
	private static class_1799 drawn(class_1799 stack, class_811 mode) {
		class_10444 state = new class_10444();
		// method_65597 fills the state from the stack, the mode and the own player. The test reads
		// state.stack back to see whether a feature replaced it.
		new class_10442().method_65597(state, stack, mode, Ui.mc().field_1724);
		return state.stack;
	}

	/**
	 * The stack carries a field_49637 component whose only float is cmd. j39 uses 817 for the
	 * talisman and 5 for any other stack.
	 */
	private static class_1799 modelled(float cmd) {
		class_1799 s = new class_1799(class_1802.field_8477);
		s.method_57379(class_9334.field_49637, new class_9280(List.of(cmd), List.of(), List.of(), List.of()));
		return s;
	}

	@Test
	void j39OpsuchtTabHidesTalismanAndHeadModels() {
		class_1799 talisman = modelled(817f);
		Ui.mc().field_1724.method_5673(class_1304.field_6171, talisman);
		// Before the toggle the very same instance comes back, so the hiding is off by default.
		assertSame(talisman, drawn(talisman, class_811.field_4321));
		Ui.open(() -> new OpsuchtTab(null));
		Ui.toggle("Talismanrucksack in der Zweithand ausblenden");
		// With the option on, the talisman in the field_6171 slot comes back empty for mode
		// field_4321.
		assertTrue(drawn(talisman, class_811.field_4321).method_7960());
		class_1799 other = modelled(5f);
		// This stack has the same mode but is not in that slot, so it is left untouched.
		assertSame(other, drawn(other, class_811.field_4321), "not in the off hand");
		Ui.toggle("Server-Texturen auf dem eigenen Kopf aus");
		class_1799 hat = modelled(5f);
		// For mode field_4316, a copy without the model component is drawn. The assertion after
		// next shows that the player's own stack is never edited.
		class_1799 plain = drawn(hat, class_811.field_4316);
		assertNotSame(hat, plain);
		assertFalse(plain.method_57826(class_9334.field_49637));
		assertTrue(hat.method_57826(class_9334.field_49637), "the real stack keeps its model");
		// Mode field_4322 gets the original instance back.
		assertSame(hat, drawn(hat, class_811.field_4322), "only on the head");
	}

	/** Whether the frame drew that entity where it is now. */
	private static boolean drawn(String frame, class_1297 e) {
		// Locale.ROOT keeps the decimal point a dot whatever the machine locale, so 10 formats as
		// "10.00".
		return frame.contains(String.format(java.util.Locale.ROOT, "[drawn] %s %.2f %.2f %.2f", e.method_5864(), e.method_23317(), e.method_23318(), e.method_23321()));
	}

	@Test
	void j40OpsuchtTabHidesMovingPets() {
		// numbered entities: 1 an item display, 2 an invisible armour stand, 3 a visible one, 4 a display moved only 1 block
		String[] seen = {"entity 1 item_display 10 64 0", "entity 2 armor_stand 10 64 2 invisible", "entity 3 armor_stand 10 64 4",
				"entity 4 item_display 10 64 6", "frame"};
		String[] moved = {"entity 1 item_display 13 64 0", "entity 2 armor_stand 13 64 2 invisible", "entity 3 armor_stand 13 64 4",
				"entity 4 item_display 11 64 6", "frame"};
		// The entities made here stay in the client world, so the finally block removes them even
		// when an assertion fails.
		try {
			Host.run(seen);
			String off = Host.run(moved);
			// With the option off, entities that moved 3 blocks are drawn at their new positions.
			assertTrue(off.contains("item_display 13.00 64.00 0.00") && off.contains("armor_stand 13.00 64.00 2.00"), off);
			Ui.open(() -> new OpsuchtTab(null));
			Ui.toggle("Pets ausblenden (laufende Begleiter, NPCs/Kisten bleiben)");
			// "close" shuts the tab. Entities 1, 2 and 4 are then sent back to their first
			// positions, so the feature sees those spots as a fresh sighting. Entity 3 is not
			// re-sent.
			Host.run("close", "entity 1 item_display 10 64 0", "entity 2 armor_stand 10 64 2 invisible", "entity 4 item_display 10 64 6");
			String first = Host.run("frame");
			// A first sighting is still drawn, because there is no earlier position to compare it
			// with.
			assertTrue(first.contains("item_display 10.00 64.00 0.00") && first.contains("armor_stand 10.00 64.00 2.00"), "first sighting: " + first);
			String on = Host.run(moved);
			// After the 3-block move, the item display and the invisible armour stand are no
			// longer drawn.
			assertFalse(on.contains("item_display 13.00 64.00 0.00") || on.contains("armor_stand 13.00 64.00 2.00"), on);
			// The visible armour stand and the display moved only 1 block are still drawn.
			assertTrue(on.contains("armor_stand 13.00 64.00 4.00") && on.contains("item_display 11.00 64.00 6.00"), on);
		} finally {
			List<class_1297> all = new ArrayList<>();
			Ui.mc().field_1687.method_18112().forEach(all::add);
			// The entities are copied into a list first so removal does not happen while
			// method_18112 is being iterated. Every class_8113 and class_1531 is removed, which
			// covers all four numbered entities.
			for (class_1297 e : all) if (e instanceof class_8113 || e instanceof class_1531) Ui.mc().field_1687.removeEntity(e.method_5628());
		}
	}
}
