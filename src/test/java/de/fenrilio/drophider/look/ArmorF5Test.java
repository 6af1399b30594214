package de.fenrilio.drophider.look;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.f5.SelfState;
import de.fenrilio.drophider.gui.LookTab;
import de.fenrilio.drophider.gui.OpsuchtTab;
import de.fenrilio.drophider.mixin.F5MannequinMixin;
import de.fenrilio.drophider.mixin.F5SmallItemMixin;
import de.fenrilio.drophider.mixin.HideArmorMixin;

import net.minecraft.class_10055;
import net.minecraft.class_10444;
import net.minecraft.class_11890;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/** J32 armour hiding and J34 F5 looks, through LookTab/OpsuchtTab and the player-renderer mixins. */
class ArmorF5Test {
	/** The player render state as the game has it with SelfStateMixin applied. */
	static final class State extends class_10055 implements SelfState {
		boolean self;

		@Override
		public boolean multimod$selfF5() {
			return self;
		}

		@Override
		public void multimod$setSelfF5(boolean v) {
			self = v;
		}
	}

	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		Ui.clearOtherPlayers();
		DropHiderConfig.hideArmor = DropHiderConfig.f5Mannequin = DropHiderConfig.f5SmallItem = DropHiderConfig.f5OffhandStill = false;
		DropHiderConfig.hideArmorWho = 0;
		DropHiderConfig.hideArmorParts = "HELMET,CHESTPLATE,LEGGINGS,BOOTS,ELYTRA";
		Ui.mc().field_1690.method_31043(class_5498.field_26664);
	}

	private static State armored(class_11890 who, class_1799 chest) {
		State s = new State();
		s.field_53528 = who.method_5628();
		s.field_55309 = new class_1799(class_1802.field_8805);
		s.field_53418 = chest;
		s.field_53420 = new class_1799(class_1802.field_8285);
		Ui.mixin(new HideArmorMixin() {}, "multimod$hideArmor", who, s, 0f, new CallbackInfo("method_62604", false));
		return s;
	}

	private static State extracted(class_11890 who, class_10055 state) {
		state.field_53328 = state.field_53450 = state.field_53451 = 3f;
		state.field_53528 = who.method_5628();
		Ui.mixin(new F5MannequinMixin() {}, "multimod$f5", who, state, 0f, new CallbackInfo("method_62604", false));
		return (State) state;
	}

	@Test
	void j32LookTabHidesOwnArmourPieces() {
		var me = Ui.mc().field_1724;
		State before = armored(me, class_1799.field_8037);
		assertFalse(before.field_55309.method_7960());
		Ui.open(() -> new LookTab(null));
		Ui.toggle("Rüstung ausblenden");
		Ui.click("Helm");
		State s = armored(me, class_1799.field_8037);
		assertFalse(s.field_55309.method_7960(), "helmet chip turned off");
		assertTrue(s.field_53420.method_7960());
		assertFalse(armored(Ui.otherPlayer("Anna"), class_1799.field_8037).field_53420.method_7960(), "only own armour");
	}

	@Test
	void armourRulesForOthersAndElytra() {
		DropHiderConfig.hideArmor = true;
		DropHiderConfig.hideArmorWho = 2;
		DropHiderConfig.hideArmorParts = "HELMET,BOOTS,CHESTPLATE";
		var other = Ui.otherPlayer("Ben");
		class_1799 elytra = new class_1799(class_1802.field_8833);
		State s = armored(other, elytra);
		assertSame(elytra, s.field_53418, "an elytra follows ELYTRA, not CHESTPLATE");
		assertTrue(s.field_55309.method_7960() && s.field_53420.method_7960());
		class_1799 modelled = new class_1799(class_1802.field_8058);
		modelled.method_57379(class_9334.field_49637, new class_9280(List.of(5f), List.of(), List.of(), List.of()));
		assertSame(modelled, armored(other, modelled).field_53418, "others keep server-modelled armour");
		assertTrue(armored(Ui.mc().field_1724, modelled).field_53418.method_7960());
		DropHiderConfig.hideArmorWho = 1;
		assertFalse(armored(Ui.mc().field_1724, modelled).field_53418.method_7960());
	}

	@Test
	void j34OpsuchtTabF5MannequinAndSmallItem() {
		Ui.open(() -> new OpsuchtTab(null));
		Ui.toggle("F5: Bewegungsanimation aus (Schaufensterpuppe)");
		Ui.toggle("F5: Item in der Haupthand klein");
		var me = Ui.mc().field_1724;
		assertFalse(extracted(me, new State()).self, "first person");
		Ui.mc().field_1690.method_31043(class_5498.field_26665);
		State own = extracted(me, new State());
		assertTrue(own.self);
		assertEquals(0f, own.field_53450 + own.field_53451 + own.field_53328);
		State other = extracted(Ui.otherPlayer("Cem"), new State());
		assertEquals(3f, other.field_53450);
		class_4587 pose = new class_4587();
		Ui.mixin(new F5SmallItemMixin() {}, "multimod$small", own, new class_10444(), new class_1799(class_1802.field_8802),
				class_1306.field_6183, pose, null, 0, new CallbackInfo("method_4192", false));
		assertEquals(0.25f, pose.method_23760().method_23761().m00(), 1e-6);
		class_4587 left = new class_4587();
		Ui.mixin(new F5SmallItemMixin() {}, "multimod$small", own, new class_10444(), new class_1799(class_1802.field_8802),
				class_1306.field_6182, left, null, 0, new CallbackInfo("method_4192", false));
		assertEquals(new Matrix4f(), left.method_23760().method_23761(), "the off-hand item keeps its size");
	}
}
