/*
 * Sets particle and volume rules through ParticlesTab, SoundsTab, EffectsTab and DropHiderConfig.
 * Then it has the host spawn a particle or play a sound and reads what the particle manager and
 * sound system print or return. restore runs before and after each test: it closes the screen,
 * shows all particles, turns hideRain off and resets every volume. Volume rules are stored per
 * sound path, and every rule on the path of a sound multiplies into its volume.
 */
package de.fenrilio.drophider.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.EffectsTab;
import de.fenrilio.drophider.gui.ParticlesTab;
import de.fenrilio.drophider.gui.SoundsTab;
import de.fenrilio.drophider.look.Ui;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_3417;

/** J27 particle filter and J28 per-sound volume: the tabs and config rules, seen through the particle manager and sound system. */
class ParticleSoundTest {
	@BeforeEach
	@AfterEach
	void restore() {
		Host.run("close");
		DropHiderConfig.setAllParticlesHidden(false);
		DropHiderConfig.hideRain = false;
		DropHiderConfig.resetVolumes();
	}

	/** Whether the particle manager leaves out a particle of that type that the server adds to the world. */
	private static boolean particleDropped(String id) {
		// A particle counts as dropped when spawning it prints no "[particle]" line.
		return !Host.run("particle " + id + " 0 64 0").contains("[particle]");
	}

	@Test
	void j27ParticlesTabHidesOneType() {
		Ui.open(() -> new ParticlesTab(null));
		// The search narrows the list to "heart" so its entry can be clicked by its label.
		Ui.click("Suchen");
		Host.run("type heart");
		Ui.click("heart");
		assertTrue(particleDropped("heart"));
		assertFalse(particleDropped("cloud"));
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Kirschblätter");
		// The EffectsTab switch for cherry leaves sets the same per-type rule that the particle
		// list reads.
		assertTrue(DropHiderConfig.isParticleHidden(DropHiderConfig.CHERRY_LEAVES));
	}

	@Test
	void particleRulesRainAllAndModule() {
		assertFalse(particleDropped("rain"));
		DropHiderConfig.hideRain = true;
		// hideRain hides rain particles by itself, without adding rain to the per-type list.
		assertTrue(particleDropped("rain"), "hideRain alone hides the rain particle");
		assertFalse(DropHiderConfig.isParticleHidden(class_2960.method_60656("rain")));
		DropHiderConfig.setAllParticlesHidden(true);
		assertTrue(DropHiderConfig.areAllParticlesHidden() && particleDropped("cloud"));
		// With the module off no rule applies, so a cloud shows even with every particle hidden.
		DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, false);
		try {
			assertFalse(particleDropped("cloud"));
		} finally {
			DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, true);
		}
		DropHiderConfig.setAllParticlesHidden(false);
		// Turning all-hidden off leaves no rule behind that would still drop a cloud.
		assertFalse(DropHiderConfig.areAllParticlesHidden() || particleDropped("cloud"));
	}

	/** The volume the sound system gives a sound of that volume (entity.player.hurt). */
	private static float played(float volume) {
		// Uses the hurt sound because the tests put volume rules on its path.
		return Ui.mc().method_1483().getSoundSystem().method_4853(class_1109.method_4757(class_3417.field_14928, 1f, volume));
	}

	@Test
	void j28SoundsTabSetsTheVolumeTheEnginePlays() {
		Ui.open(() -> new SoundsTab(null));
		Ui.click("Suchen");
		Host.run("type entity.player.hurt");
		Ui.click("entity.player.hurt");
		// The screen prints the slider as "entity.player.hurt: NN%"; the number is turned into a
		// fraction, e.g. 62% gives 0.62.
		Matcher m = Pattern.compile("entity\\.player\\.hurt: (\\d+)%").matcher(Host.run("screen"));
		assertTrue(m.find());
		float v = Integer.parseInt(m.group(1)) / 100f;
		// Below 0.9 shows that the click moved the slider away from the full volume.
		assertTrue(v < 0.9f, "the click moved the slider");
		assertEquals(v, DropHiderConfig.getVolume("minecraft:entity.player.hurt"), 1e-4);
		// The preview button plays the sound at a quarter of the set volume; the sound the server
		// plays below gets the full value.
		String out = Ui.toggle("\u25B6");
		assertTrue(out.contains(String.format(Locale.ROOT, "[sound] minecraft:entity.player.hurt volume=%.2f", v * 0.25f)), out);
		out = Host.run("sound entity.player.hurt");
		assertTrue(out.contains(String.format(Locale.ROOT, "[sound] minecraft:entity.player.hurt volume=%.2f", v)), "played by the server: " + out);
	}

	@Test
	void volumesMultiplyAlongThePath() {
		// Rules on "minecraft:entity" and "minecraft:entity.player" both apply to the hurt sound:
		// 0.5 × 0.4 = 0.2.
		DropHiderConfig.setVolume("minecraft:entity", 0.5f);
		DropHiderConfig.setVolume("minecraft:entity.player", 0.4f);
		assertEquals(0.2f, DropHiderConfig.soundMultiplier(class_3417.field_14928.comp_3319()), 1e-4);
		// 1.02 lies close enough to 1 to snap to it, which removes the rule, so getVolume reports
		// 1.
		DropHiderConfig.setVolume("minecraft:entity", 1.02f);
		assertEquals(1f, DropHiderConfig.getVolume("minecraft:entity"), "snapped to 1 removes the entry");
		// 2.4 is capped at 2. With the entity rule gone, a 0.8 sound plays at 0.8 × 2 = 1.6, so
		// the result may exceed 1.
		DropHiderConfig.setVolume("minecraft:entity.player", 2.4f);
		assertEquals(2f, DropHiderConfig.getVolume("minecraft:entity.player"));
		assertEquals(1.6f, played(0.8f), 1e-4);
		DropHiderConfig.resetVolumes();
		// After the reset, the volume passes through unchanged.
		assertEquals(0.7f, played(0.7f), 1e-4);
	}
}
