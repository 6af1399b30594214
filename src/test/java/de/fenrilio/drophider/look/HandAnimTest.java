package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.anim.AnimationMotion;
import de.fenrilio.drophider.anim.HandAnimRenderer;
import de.fenrilio.drophider.anim.ItemAnimations;
import de.fenrilio.drophider.gui.AnimTab;
import de.fenrilio.drophider.hand.HandTransform;
import de.fenrilio.drophider.mixin.HandItemStateMixin;
import de.fenrilio.drophider.mixin.HandTransformMixin;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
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
		DropHiderConfig.hideOffhand = false;
		HandTransform.data().enabled = false;
		HandTransform.data().global = new HandTransform.Profile();
		HandTransform.data().perItem.clear();
		HandTransform.save();
		ItemAnimations.data().items.clear();
		if (ItemAnimations.toggleEnabled()) ItemAnimations.toggleEnabled();
		ItemAnimations.toggleEnabled();
		Host.run("tick 10");
	}

	/** The game's one first-person hand renderer, as far as HandTransformMixin adds to it. */
	private static final Object HANDS = new HandTransformMixin() {};

	/** The first-person hook for one hand; true when it cancels the vanilla hand. */
	private static boolean handHook(class_1268 hand, class_1799 stack, class_4587 pose) {
		var ci = new CallbackInfo("method_3228", true);
		Object[] args = {Ui.mc().field_1724, 0f, 0f, hand, 0f, stack, 0f, pose, new class_11659() {}, 0, ci};
		Ui.mixin(HANDS, "multimod$before", args);
		return ci.isCancelled();
	}

	@Test
	void j33HandEditorHidesOwnOffHand() {
		class_1799 shield = new class_1799(class_1802.field_8802);
		assertFalse(handHook(class_1268.field_5810, shield, new class_4587()));
		Host.run("/multimod hand", "tick");
		Ui.toggle("Zweithand ausblenden");
		assertTrue(DropHiderConfig.hideOffhand);
		assertTrue(handHook(class_1268.field_5810, shield, new class_4587()));
		assertFalse(handHook(class_1268.field_5808, shield, new class_4587()), "the main hand stays");
	}

	@Test
	void j43HandEditorScalesTheHeldItem() {
		Host.run("hold diamond_sword", "/multimod hand", "tick");
		Ui.toggle("Größe");
		assertTrue(HandTransform.data().enabled, "a slider turns the feature on");
		class_1799 sword = Ui.mc().field_1724.method_6047();
		class_4587 pose = new class_4587();
		assertFalse(handHook(class_1268.field_5808, sword, pose));
		assertNotNull(HandTransform.current);
		Object state = new HandItemStateMixin() {};
		Ui.mixin(state, "multimod$before", pose, null, 0, 0, 0, new CallbackInfo("method_65604", false));
		assertEquals(1.38f, pose.method_23760().method_23761().m00(), 1e-4, "1.375 rounded to two places");
		Ui.mixin(state, "multimod$after", pose, null, 0, 0, 0, new CallbackInfo("method_65604", false));
		assertEquals(new Matrix4f(), pose.method_23760().method_23761());
		assertNull(HandTransform.current, "used once");
	}

	@Test
	void handProfilesPerItemAndArm() {
		HandTransform.Data d = HandTransform.data();
		class_1799 sword = new class_1799(class_1802.field_8802), pick = new class_1799(class_1802.field_8377);
		d.global.main.x = 0.5f;
		assertNull(HandTransform.resolve(sword, true), "feature off");
		d.enabled = true;
		HandTransform.Profile own = new HandTransform.Profile();
		own.main.scale = 2f;
		d.perItem.put("minecraft:diamond_sword", own);
		assertEquals(2f, HandTransform.resolve(sword, true).scale);
		assertEquals(0.5f, HandTransform.resolve(pick, true).x);
		assertNull(HandTransform.resolve(pick, false), "default off-hand transform");
		own.enabled = false;
		assertEquals(0.5f, HandTransform.resolve(sword, true).x, "a switched-off item profile falls back");
		assertNull(HandTransform.resolveArm(true));
		d.global.mainArm = null;
		HandTransform.armOf(d.global, true).scale = 0.5f;
		class_4587 pose = new class_4587();
		assertFalse(handHook(class_1268.field_5808, class_1799.field_8037, pose));
		assertEquals(0.5f, pose.method_23760().method_23761().m00(), "empty arm scaled");
		Ui.mixin(HANDS, "multimod$after", Ui.mc().field_1724, 0f, 0f, class_1268.field_5808, 0f,
				class_1799.field_8037, 0f, pose, null, 0, new CallbackInfo("method_3228", false));
		assertEquals(1f, pose.method_23760().method_23761().m00(), "popped at return");
	}

	@Test
	void j44AnimTabKeysAndPullOut() {
		Host.run("hold diamond_sword");
		Ui.open(() -> new AnimTab(null));
		Ui.toggle("+ Item in der Hand");
		assertSame(ItemAnimations.Type.KATANA, ItemAnimations.entry(Ui.mc().field_1724.method_6047()).pullOut);
		assertEquals(0.5f, Ui.mixin(HANDS, "multimod$noSwing", 0.5f));
		Ui.toggle("Vanilla");
		assertEquals(0f, Ui.mixin(HANDS, "multimod$noSwing", 0.5f), "vanilla swing off for this item");
		Ui.toggle("▶ Testen");
		assertSame(ItemAnimations.Type.KATANA, ItemAnimations.playing());
		Host.run("tick 45");
		assertFalse(ItemAnimations.active(), "29 pull and 16 settle ticks at 160 %");
		Host.run("hold air", "tick", "hold diamond_sword", "tick");
		assertSame(ItemAnimations.Type.KATANA, ItemAnimations.playing(), "pulled out again");
		assertTrue(Host.run("key key.multimod.anim_toggle").contains("[actionbar] Item-Animationen aus"));
		assertFalse(ItemAnimations.active());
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
			for (int i = 3; i < 6; i++) assertEquals(0f, Math.IEEEremainder(end[i] - start[i], 360), 1f, t + " angle " + i);
			assertEquals(1f, end[6], 0.01f, t + " scale");
		}
	}

	private static float[] itemAt(ItemAnimations.Type t, boolean settle, float r) {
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
		assertTrue(blend > 0.1f && blend < 0.2f, "about 6 ticks in: " + blend);
		List<Matrix4f> drawn = new ArrayList<>();
		class_759 hands = new class_759() {
			@Override
			public void method_3233(class_1309 e, class_1799 s, class_811 mode, class_4587 m, class_11659 q, int light) {
				if (mode == class_811.field_4322) drawn.add(new Matrix4f(m.method_23760().method_23761()));
			}
		};
		HandAnimRenderer.inspect(hands, Ui.mc().field_1724, Ui.mc().field_1724.method_6047(), new class_4587(), new class_11659() {}, 0, 1f);
		assertEquals(1, drawn.size());
		float x = drawn.get(0).m30();
		assertTrue(x < 0.56f && x > 0.5f, "pulled from rest toward the centre: " + x);
		Host.run("tick 5");
		assertEquals(0f, ItemAnimations.inspectBlend(1f), "released: back in 5 ticks");
	}
}
