package de.fenrilio.drophider.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.EffectsTab;
import de.fenrilio.drophider.look.Ui;
import de.fenrilio.drophider.mixin.ClientLevelMixin;
import de.fenrilio.drophider.mixin.EntityRendererMixin;
import de.fenrilio.drophider.mixin.GameRendererMixin;
import de.fenrilio.drophider.mixin.GuiMixin;
import de.fenrilio.drophider.mixin.OptionsMixin;
import de.fenrilio.drophider.mixin.OverlayMixin;
import de.fenrilio.drophider.mixin.WeatherEffectRendererMixin;

import net.minecraft.class_12077;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_4063;

/** J22–J26: the keys and EffectsTab switches, and the mixin handlers that read them. */
class HidingTest {
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		DropHiderConfig.hideDrops = DropHiderConfig.hideBreakParticles = true;
		DropHiderConfig.hideRain = DropHiderConfig.hideSnow = DropHiderConfig.hideClouds = DropHiderConfig.hideDamage = false;
		DropHiderConfig.hideFireOverlay = DropHiderConfig.hideWaterOverlay = DropHiderConfig.hideWallOverlay = false;
		DropHiderConfig.hidePumpkinOverlay = DropHiderConfig.hidePowderSnowOverlay = false;
		DropHiderConfig.modEnabled = true;
	}

	private static boolean cancelled(Object mixin, String handler, Object... args) {
		Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
		all[args.length] = new CallbackInfo(handler, true);
		Ui.mixin(mixin, handler, all);
		return ((CallbackInfo) all[args.length]).isCancelled();
	}

	private static Boolean rendered(class_1542 item) {
		var cir = new CallbackInfoReturnable<Boolean>("method_3933", true);
		Ui.mixin(new EntityRendererMixin() {}, "drophider$hideAirborneItems", item, null, 0d, 0d, 0d, cir);
		return cir.isCancelled() ? cir.getReturnValue() : null;
	}

	@Test
	void j22KeyHHidesOnlyAirborneDrops() {
		String out = Host.run("key key.drophider.toggle_drops");
		assertFalse(DropHiderConfig.hideDrops);
		assertTrue(out.contains("[actionbar] Drops sichtbar"), out);
		var item = new class_1542(Ui.mc().field_1687, 0, 80, 0, new class_1799(class_1802.field_8477));
		assertEquals(null, rendered(item));
		assertTrue(Host.run("key key.drophider.toggle_drops").contains("[actionbar] Drops ausgeblendet"));
		assertEquals(false, rendered(item));
		item.method_24830(true);
		assertEquals(null, rendered(item), "an item on the ground is left to the game");
	}

	@Test
	void j23KeyJHidesBreakAndCrackParticles() {
		Object mixin = new ClientLevelMixin() {};
		class_2338 pos = new class_2338(1, 64, 1);
		assertTrue(cancelled(mixin, "drophider$hideBreakParticles", pos, null));
		assertTrue(cancelled(mixin, "drophider$hideBreakingParticles", pos, class_2350.field_11036));
		assertTrue(Host.run("key key.drophider.toggle_break_particles").contains("[actionbar] Abbau-Partikel sichtbar"));
		assertFalse(cancelled(mixin, "drophider$hideBreakParticles", pos, null));
		assertFalse(cancelled(mixin, "drophider$hideBreakingParticles", pos, class_2350.field_11036));
	}

	@Test
	void j24EffectsTabHidesRainSnowAndClouds() {
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Regen");
		class_12077 weather = new class_12077();
		weather.field_63101.add("rain");
		weather.field_63102.add("snow");
		Ui.mixin(new WeatherEffectRendererMixin() {}, "drophider$filterPrecipitation", null, null, weather, new CallbackInfo("w", false));
		assertEquals(0, weather.field_63101.size());
		assertEquals(1, weather.field_63102.size(), "snow has its own switch");
		assertEquals(null, clouds());
		Ui.click("Wolken");
		assertEquals(class_4063.field_18162, clouds());
	}

	private static class_4063 clouds() {
		var cir = new CallbackInfoReturnable<class_4063>("method_1632", true);
		Ui.mixin(new OptionsMixin() {}, "drophider$noClouds", cir);
		return cir.getReturnValue();
	}

	@Test
	void j25EffectsTabStopsHurtTilt() {
		assertFalse(cancelled(new GameRendererMixin() {}, "drophider$noHurtCam"));
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Wackeln bei Schaden");
		assertTrue(cancelled(new GameRendererMixin() {}, "drophider$noHurtCam"));
	}

	@Test
	void j26EffectsTabHidesEachScreenOverlay() {
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Kürbis-Overlay");
		Object gui = new GuiMixin() {};
		class_2960 pumpkin = class_2960.method_60656("misc/pumpkinblur");
		class_2960 snow = class_2960.method_60656("misc/powder_snow_outline");
		assertTrue(cancelled(gui, "drophider$hideTextureOverlays", null, pumpkin, 1f));
		assertFalse(cancelled(gui, "drophider$hideTextureOverlays", null, snow, 1f));
		String[] tiles = {"Feuer-Overlay", "Wasser-Overlay", "in der Wand"};
		String[] hooks = {"drophider$hideFire", "drophider$hideWater", "drophider$hideWall"};
		for (int i = 0; i < 3; i++) {
			for (int k = i; k < 3; k++) assertFalse(cancelled(OverlayMixin.class, hooks[k]), hooks[k]);
			Ui.click(tiles[i]);
			assertTrue(cancelled(OverlayMixin.class, hooks[i]), tiles[i]);
		}
	}

	@Test
	void hidingWaitsForTheModuleAndMasterSwitch() {
		DropHiderConfig.hideFireOverlay = DropHiderConfig.hideDamage = true;
		DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, false);
		try {
			assertFalse(cancelled(OverlayMixin.class, "drophider$hideFire"));
			assertFalse(cancelled(new GameRendererMixin() {}, "drophider$noHurtCam"));
		} finally {
			DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, true);
		}
		DropHiderConfig.modEnabled = false;
		assertFalse(cancelled(OverlayMixin.class, "drophider$hideFire"));
	}
}
