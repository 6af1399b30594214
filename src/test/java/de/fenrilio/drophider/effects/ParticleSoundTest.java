package de.fenrilio.drophider.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.EffectsTab;
import de.fenrilio.drophider.gui.ParticlesTab;
import de.fenrilio.drophider.gui.SoundsTab;
import de.fenrilio.drophider.look.Ui;
import de.fenrilio.drophider.mixin.ParticleEngineMixin;
import de.fenrilio.drophider.mixin.SoundEngineMixin;

import net.minecraft.class_1109;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/** J27 particle filter and J28 per-sound volume: the tabs, the config rules and the mixin handlers. */
class ParticleSoundTest {
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		DropHiderConfig.setAllParticlesHidden(false);
		DropHiderConfig.hideRain = false;
		DropHiderConfig.resetVolumes();
	}

	private static boolean particleDropped(class_2394 particle) {
		var cir = new CallbackInfoReturnable<Object>("method_3056", true);
		Ui.mixin(new ParticleEngineMixin() {}, "drophider$filterParticles", particle, 0d, 0d, 0d, 0d, 0d, 0d, cir);
		return cir.isCancelled() && cir.getReturnValue() == null;
	}

	@Test
	void j27ParticlesTabHidesOneType() {
		Ui.open(() -> new ParticlesTab(null));
		Ui.click("Suchen");
		Host.run("type heart");
		Ui.click("heart");
		assertTrue(particleDropped(class_2398.field_11201));
		assertFalse(particleDropped(class_2398.field_11204));
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Kirschblätter");
		assertTrue(DropHiderConfig.isParticleHidden(DropHiderConfig.CHERRY_LEAVES));
	}

	@Test
	void particleRulesRainAllAndModule() {
		class_2394 rain = (class_2394) class_7923.field_41180.method_63535(class_2960.method_60656("rain"));
		assertFalse(particleDropped(rain));
		DropHiderConfig.hideRain = true;
		assertTrue(particleDropped(rain), "hideRain alone hides the rain particle");
		assertFalse(DropHiderConfig.isParticleHidden(class_2960.method_60656("rain")));
		DropHiderConfig.setAllParticlesHidden(true);
		assertTrue(DropHiderConfig.areAllParticlesHidden() && particleDropped(class_2398.field_11204));
		DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, false);
		try {
			assertFalse(particleDropped(class_2398.field_11204));
		} finally {
			DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, true);
		}
		DropHiderConfig.setAllParticlesHidden(false);
		assertFalse(DropHiderConfig.areAllParticlesHidden() || particleDropped(class_2398.field_11204));
	}

	private static float played(float vanilla) {
		Object engine = new SoundEngineMixin() {};
		var sound = class_1109.method_4757(class_3417.field_14928, 1f, 1f);
		Ui.mixin(engine, "multimod$playStart", sound, null);
		var cir = new CallbackInfoReturnable<Float>("method_43222", true, vanilla);
		Ui.mixin(engine, "multimod$applyVolume", vanilla, class_3419.field_15248, cir);
		Ui.mixin(engine, "multimod$playEnd", sound, null);
		return cir.getReturnValue();
	}

	@Test
	void j28SoundsTabSetsTheVolumeTheEnginePlays() {
		Ui.open(() -> new SoundsTab(null));
		Ui.click("Suchen");
		Host.run("type entity.player.hurt");
		Ui.click("entity.player.hurt");
		Matcher m = Pattern.compile("entity\\.player\\.hurt: (\\d+)%").matcher(Host.run("screen"));
		assertTrue(m.find());
		float v = Integer.parseInt(m.group(1)) / 100f;
		assertTrue(v < 0.9f, "the click moved the slider");
		assertEquals(v, DropHiderConfig.getVolume("minecraft:entity.player.hurt"), 1e-4);
		assertEquals(v * 0.5f, played(0.5f), 1e-4);
	}

	@Test
	void volumesMultiplyAlongThePathAndClampAtTwo() {
		DropHiderConfig.setVolume("minecraft:entity", 0.5f);
		DropHiderConfig.setVolume("minecraft:entity.player", 0.4f);
		assertEquals(0.2f, DropHiderConfig.soundMultiplier(class_3417.field_14928.comp_3319()), 1e-4);
		DropHiderConfig.setVolume("minecraft:entity", 1.02f);
		assertEquals(1f, DropHiderConfig.getVolume("minecraft:entity"), "snapped to 1 removes the entry");
		DropHiderConfig.setVolume("minecraft:entity.player", 2.4f);
		assertEquals(2f, DropHiderConfig.getVolume("minecraft:entity.player"));
		assertEquals(1.6f, played(0.8f), 1e-4);
		assertEquals(2f, played(1.5f), 1e-4, "the engine volume stops at 2.0");
		DropHiderConfig.resetVolumes();
		assertEquals(0.7f, played(0.7f), 1e-4);
	}
}
