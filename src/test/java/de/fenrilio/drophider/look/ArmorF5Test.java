/*
 * Tests armour hiding and the F5 looks. It flips settings in LookTab and OpsuchtTab through Ui,
 * builds the player renderer with a minimal model factory, and reads the render state it extracts
 * for a given player. heldItemScale runs the held-item layer into a queue that only records the
 * matrix scale of the submitted item. restore runs before and after each test, so each test starts
 * from closed screens, no other players, empty equipment, default settings and the first-person
 * view.
 */
package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.f5.SelfState;
import de.fenrilio.drophider.gui.LookTab;
import de.fenrilio.drophider.gui.OpsuchtTab;

import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_11890;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_811;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.minecraft.class_989;

/** J32 armour hiding and J34 F5 looks, through LookTab/OpsuchtTab and the player renderer's render state and held-item layer. */
class ArmorF5Test {
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		Ui.clearOtherPlayers();
		for (class_1304 slot : List.of(class_1304.field_6169, class_1304.field_6174, class_1304.field_6166))
			Ui.mc().field_1724.method_5673(slot, class_1799.field_8037);
		DropHiderConfig.hideArmor = DropHiderConfig.f5Mannequin = DropHiderConfig.f5SmallItem = DropHiderConfig.f5OffhandStill = false;
		DropHiderConfig.hideArmorWho = 0;
		DropHiderConfig.hideArmorParts = "HELMET,CHESTPLATE,LEGGINGS,BOOTS,ELYTRA";
		Ui.mc().field_1690.method_31043(class_5498.field_26664);
	}

	/** The render state the game's player renderer extracts for that player. */
	private static class_10055 extracted(class_11890 who) {
		class_10055 state = new class_10055();
		// Every model layer gets the same tree with the six parts named here and a 64 x 64
		// texture, which is enough to construct the renderer in a test.
		new class_1007(new class_5617.class_5618(layer -> {
			class_5609 data = new class_5609();
			for (String part : List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg"))
				data.method_32111().method_32117(part, class_5606.method_32108(), class_5603.method_32090(0f, 0f, 0f));
			return class_5607.method_32110(data, 64, 64);
		}), false).method_62604(who, state, 0.5f);
		return state;
	}

	/** The player's render state wearing a diamond helmet, that chest piece and diamond boots. */
	private static class_10055 armored(class_11890 who, class_1799 chest) {
		who.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
		who.method_5673(class_1304.field_6174, chest);
		who.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8285));
		return extracted(who);
	}

	@Test
	void j32LookTabHidesOwnArmourPieces() {
		var me = Ui.mc().field_1724;
		// Without hiding, the field_53420 slot of the state holds armour.
		assertFalse(armored(me, class_1799.field_8037).field_53420.method_7960());
		Ui.open(() -> new LookTab(null));
		Ui.toggle("Rüstung ausblenden");
		// Clicking the Helm chip takes the helmet out of the hidden parts, so field_55309 keeps
		// its item while field_53420 is emptied.
		Ui.click("Helm");
		class_10055 s = armored(me, class_1799.field_8037);
		assertFalse(s.field_55309.method_7960(), "helmet chip turned off");
		assertTrue(s.field_53420.method_7960());
		// With hideArmorWho left at 0, another player's armour is not hidden.
		assertFalse(armored(Ui.otherPlayer("Anna"), class_1799.field_8037).field_53420.method_7960(), "only own armour");
	}

	@Test
	void armourRulesForOthersAndElytra() {
		DropHiderConfig.hideArmor = true;
		// Setting 2 covers other players, and ELYTRA is not among the hidden parts.
		DropHiderConfig.hideArmorWho = 2;
		DropHiderConfig.hideArmorParts = "HELMET,BOOTS,CHESTPLATE";
		var other = Ui.otherPlayer("Ben");
		class_10055 s = armored(other, new class_1799(class_1802.field_8833));
		// Item field_8833 in the chest slot stays in field_53418, because it follows ELYTRA and
		// not CHESTPLATE.
		assertTrue(s.field_53418.method_31574(class_1802.field_8833), "an elytra follows ELYTRA, not CHESTPLATE");
		assertTrue(s.field_55309.method_7960() && s.field_53420.method_7960());
		class_1799 modelled = new class_1799(class_1802.field_8058);
		// A chest piece that carries component field_49637 with one float value.
		modelled.method_57379(class_9334.field_49637, new class_9280(List.of(5f), List.of(), List.of(), List.of()));
		// With setting 2, others keep such a piece while my own is hidden; with setting 1 my own
		// is kept.
		assertFalse(armored(other, modelled).field_53418.method_7960(), "others keep server-modelled armour");
		assertTrue(armored(Ui.mc().field_1724, modelled).field_53418.method_7960());
		DropHiderConfig.hideArmorWho = 1;
		assertFalse(armored(Ui.mc().field_1724, modelled).field_53418.method_7960());
	}

	/** The scale at which the held-item layer submits a sword in that arm of the player state. */
	private static float heldItemScale(class_10055 state, class_1306 arm) {
		float[] scale = new float[1];
		// The queue records only m00 of the pose matrix of the item it receives, which is the
		// scale the layer applied.
		class_11659 queue = new class_11659() {
			@Override
			public void submitItem(class_4587 matrices, class_1799 stack, class_811 mode) {
				scale[0] = matrices.method_23760().method_23761().m00();
			}
		};
		class_10444 item = new class_10444();
		new class_10442().method_65597(item, new class_1799(class_1802.field_8802), class_811.field_4320, Ui.mc().field_1724);
		// An anonymous subclass, built with null, calls method_4192 from its initializer block
		// with this state, arm, a new matrix stack and the recording queue.
		new class_989<class_10055, class_591>(null) {
			{
				method_4192(state, item, item.stack, arm, new class_4587(), queue, 0);
			}
		};
		return scale[0];
	}

	@Test
	void j34OpsuchtTabF5MannequinAndSmallItem() {
		Ui.open(() -> new OpsuchtTab(null));
		Ui.toggle("F5: Bewegungsanimation aus (Schaufensterpuppe)");
		Ui.toggle("F5: Item in der Haupthand klein");
		var me = Ui.mc().field_1724;
		// In the first-person view the state is not marked as self-F5.
		assertFalse(((SelfState) extracted(me)).multimod$selfF5(), "first person");
		Ui.mc().field_1690.method_31043(class_5498.field_26665);
		class_10055 own = extracted(me);
		assertTrue(((SelfState) own).multimod$selfF5());
		// With the mannequin option, my own field_53328 is 0 in F5, while another player's stays
		// above 0.
		assertEquals(0f, own.field_53328, "frozen");
		assertTrue(extracted(Ui.otherPlayer("Cem")).field_53328 > 0f, "others move on");
		// The small-item option scales the main-hand item to 0.25, and the off-hand item stays at
		// 1.
		assertEquals(0.25f, heldItemScale(own, class_1306.field_6183), 1e-6);
		assertEquals(1f, heldItemScale(own, class_1306.field_6182), "the off-hand item keeps its size");
	}
}
