/*
 * Checks the hand features: hiding the off hand, the hand transform editor and its profile lookup,
 * and item animations with their keys and inspect blend. The nested Hands class calls the game's
 * first-person drawing through method_3228 and records every matrix at which an item is submitted
 * or the arm is drawn. Tests then read the scale from m00 and the x translation from m30. restore
 * clears all of this state and saves it, so each test starts with item animations switched on and
 * no profile active.
 */
package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.anim.AnimationMotion;
import de.fenrilio.drophider.anim.ItemAnimations;
import de.fenrilio.drophider.gui.AnimTab;
import de.fenrilio.drophider.hand.HandTransform;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_759;
import net.minecraft.class_811;

/** J33 hidden off-hand, J43 hand transform, J44 item animations, J45 inspect. */
class HandAnimTest {
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close", "hold air");
		// j44 sets this field to 0.5, and resetting it keeps that value from reaching other tests.
		Ui.mc().field_1724.field_6251 = 0;
		DropHiderConfig.hideOffhand = false;
		HandTransform.data().enabled = false;
		HandTransform.data().global = new HandTransform.Profile();
		HandTransform.data().perItem.clear();
		// Saving after the reset makes the stored data match the cleared profiles as well.
		HandTransform.save();
		ItemAnimations.data().items.clear();
		// The first call's result decides whether to call again, so the final toggle always leaves
		// animations on. j44 relies on this, since its first anim_toggle key must report "aus".
		if (ItemAnimations.toggleEnabled()) ItemAnimations.toggleEnabled();
		ItemAnimations.toggleEnabled();
		Host.run("tick 10");
	}

	/** The game's first-person hand renderer; keeps the matrices at which it submits items and draws the arm. */
	private static final class Hands extends class_759 {
		/**
		 * Each entry is a new Matrix4f copied from the current pose, so later pushes and pops on
		 * the class_4587 do not change what was recorded.
		 */
		final List<Matrix4f> items = new ArrayList<>();
		final List<Matrix4f> arms = new ArrayList<>();
		/**
		 * A class_11659 that only records submitItem calls. draw() passes it as the queue, so
		 * items grows by one for each item submitted.
		 */
		private final class_11659 queue = new class_11659() {
			@Override
			public void submitItem(class_4587 matrices, class_1799 stack, class_811 mode) {
				items.add(new Matrix4f(matrices.method_23760().method_23761()));
			}
		};

		@Override
		public void method_3216(class_4587 matrices, class_11659 queue, int light, class_1306 arm) {
			arms.add(new Matrix4f(matrices.method_23760().method_23761()));
		}

		/** One frame of the own player's hand holding that stack. */
		Hands draw(class_1268 hand, class_1799 stack) {
			// Every call uses the same fixed arguments and a fresh class_4587. Any difference in
			// the recorded matrices therefore comes from the features alone.
			method_3228(Ui.mc().field_1724, 1f, 0f, hand, 0f, stack, 0f, new class_4587(), queue, 0);
			return this;
		}
	}

	@Test
	void j33HandEditorHidesOwnOffHand() {
		class_1799 sword = new class_1799(class_1802.field_8802);
		assertEquals(1, new Hands().draw(class_1268.field_5810, sword).items.size());
		// The tick runs before Ui.toggle searches the current screen for the switch.
		Host.run("/multimod hand", "tick");
		Ui.toggle("Zweithand ausblenden");
		assertTrue(DropHiderConfig.hideOffhand);
		assertEquals(0, new Hands().draw(class_1268.field_5810, sword).items.size());
		assertEquals(1, new Hands().draw(class_1268.field_5808, sword).items.size(), "the main hand stays");
	}

	@Test
	void j43HandEditorScalesTheHeldItem() {
		Host.run("hold diamond_sword", "/multimod hand", "tick");
		// Ui.toggle clicks the centre of the slider, which sets a size the assertion message gives
		// as 1.375, seen as 1.38 in m00.
		Ui.toggle("Größe");
		assertTrue(HandTransform.data().enabled, "a slider turns the feature on");
		Hands hands = new Hands().draw(class_1268.field_5808, Ui.mc().field_1724.method_6047());
		assertEquals(1.38f, hands.items.get(0).m00(), 1e-4, "1.375 rounded to two places");
		// Drawing consumed the transform chosen for this frame, so current is null afterwards.
		assertNull(HandTransform.current, "used once");
	}

	@Test
	void handProfilesPerItemAndArm() {
		HandTransform.Data d = HandTransform.data();
		class_1799 sword = new class_1799(class_1802.field_8802), pick = new class_1799(class_1802.field_8377);
		d.global.main.x = 0.5f;
		// With the feature off, resolve returns null even though the global profile has a value.
		assertNull(HandTransform.resolve(sword, true), "feature off");
		d.enabled = true;
		HandTransform.Profile own = new HandTransform.Profile();
		own.main.scale = 2f;
		// Per-item profiles are keyed by the item id string.
		d.perItem.put("minecraft:diamond_sword", own);
		assertEquals(2f, HandTransform.resolve(sword, true).scale);
		// The pickaxe has no profile of its own, so it gets the global x of 0.5.
		assertEquals(0.5f, HandTransform.resolve(pick, true).x);
		// The global off-hand transform was never changed, so the off hand resolves to null.
		assertNull(HandTransform.resolve(pick, false), "default off-hand transform");
		own.enabled = false;
		assertEquals(0.5f, HandTransform.resolve(sword, true).x, "a switched-off item profile falls back");
		assertNull(HandTransform.resolveArm(true));
		d.global.mainArm = null;
		// armOf is called with mainArm cleared; whatever it returns is scaled to 0.5, and that
		// scale must reach the drawn empty arm.
		HandTransform.armOf(d.global, true).scale = 0.5f;
		assertEquals(0.5f, new Hands().draw(class_1268.field_5808, class_1799.field_8037).arms.get(0).m00(), "empty arm scaled");
	}

	@Test
	void j44AnimTabKeysAndPullOut() {
		Host.run("hold diamond_sword");
		var me = Ui.mc().field_1724;
		// The swing value is set by hand so method_6055 can be checked with and without the
		// vanilla swing.
		me.field_6251 = 0.5f;
		Ui.open(() -> new AnimTab(null));
		Ui.toggle("+ Item in der Hand");
		// An item added through "+ Item in der Hand" gets KATANA as its pull-out animation.
		assertSame(ItemAnimations.Type.KATANA, ItemAnimations.entry(me.method_6047()).pullOut);
		assertEquals(0.5f, me.method_6055(1f));
		Ui.toggle("Vanilla");
		assertEquals(0f, me.method_6055(1f), "vanilla swing off for this item");
		Ui.toggle("▶ Testen");
		assertSame(ItemAnimations.Type.KATANA, ItemAnimations.playing());
		// 45 ticks cover the 29 pull ticks plus the 16 settle ticks named in the message.
		Host.run("tick 45");
		assertFalse(ItemAnimations.active(), "29 pull and 16 settle ticks at 160 %");
		// Switching to air and back counts as pulling the item out again, which restarts the
		// animation.
		Host.run("hold air", "tick", "hold diamond_sword", "tick");
		assertSame(ItemAnimations.Type.KATANA, ItemAnimations.playing(), "pulled out again");
		assertTrue(Host.run("key key.multimod.anim_toggle").contains("[actionbar] Item-Animationen aus"));
		assertFalse(ItemAnimations.active());
		// While animations are toggled off, the play key starts nothing.
		Host.run("key key.multimod.anim_play");
		assertFalse(ItemAnimations.active());
		Host.run("key key.multimod.anim_toggle", "key key.multimod.anim_play");
		assertTrue(ItemAnimations.active());
	}

	@Test
	void everyAnimationEndsItsPullWhereTheSettleStarts() {
		for (ItemAnimations.Type t : ItemAnimations.Type.values()) {
			if (!t.playable()) continue;
			float[] end = itemAt(t, false, 1f), start = itemAt(t, true, 0f);
			for (int i = 0; i < 3; i++) assertEquals(start[i], end[i], 0.005f, t + " position " + i);
			// IEEEremainder by 360 treats turns as equal, so an end angle of 359 and a start of -1
			// give a remainder of 0, within 1 degree.
			for (int i = 3; i < 6; i++) assertEquals(0f, Math.IEEEremainder(end[i] - start[i], 360), 1f, t + " angle " + i);
			assertEquals(1f, end[6], 0.01f, t + " scale");
		}
	}

	private static float[] itemAt(ItemAnimations.Type t, boolean settle, float r) {
		// The array stays all zeros if render never calls item(). If it calls item() more than
		// once, the last pose wins.
		float[] v = new float[7];
		AnimationMotion.render(t, settle, r, new AnimationMotion.Draw() {
			public void item(float x, float y, float z, float rx, float ry, float rz, float s) {
				System.arraycopy(new float[] {x, y, z, rx, ry, rz, s}, 0, v, 0, 7);
			}

			public void arm(float x, float y, float z, float rx, float ry, float rz) {
			}

			public void ghostItem(float x, float y, float z, float rx, float ry, float rz, float a) {
			}

			public void ghostArm(float x, float y, float z, float rx, float ry, float rz) {
			}
		});
		return v;
	}

	@Test
	void j45InspectKeyPresentsTheHeldItem() {
		Host.run("hold diamond_sword", "key key.multimod.inspect");
		float blend = ItemAnimations.inspectBlend(1f);
		// Just after the key press the blend lies between 0.1 and 0.2, which the message reads as
		// about 6 ticks in.
		assertTrue(blend > 0.1f && blend < 0.2f, "about 6 ticks in: " + blend);
		List<Matrix4f> drawn = new Hands().draw(class_1268.field_5808, Ui.mc().field_1724.method_6047()).items;
		assertEquals(1, drawn.size());
		float x = drawn.get(0).m30();
		// The x translation has moved only a little from rest toward the centre, consistent with
		// the small blend.
		assertTrue(x < 0.56f && x > 0.5f, "pulled from rest toward the centre: " + x);
		Host.run("tick 5");
		// Once the key is released the blend falls back, reaching 0 after 5 ticks.
		assertEquals(0f, ItemAnimations.inspectBlend(1f), "released: back in 5 ticks");
	}
}
