/*
 * Flips DropHiderConfig flags, presses the mod's keys or clicks EffectsTab switches. Then it calls
 * the game methods the mod changes and reads the effect from the host's printout, the weather
 * lists, the options or the view matrix. restore runs before and after every test: drops and break
 * particles start hidden, every other hiding flag off, the mod on, the screen closed and slot 39
 * empty. The tests rely on these starting values, because a first key press or switch click turns
 * a feature to its opposite.
 */
package de.fenrilio.drophider.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.EffectsTab;
import de.fenrilio.drophider.look.Ui;

import net.minecraft.class_12077;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_4063;
import net.minecraft.class_4587;
import net.minecraft.class_4603;
import net.minecraft.class_7923;
import net.minecraft.class_9976;

/** J22–J26: the keys and EffectsTab switches, seen through the game's methods that the mixins change. */
class HidingTest {
	@BeforeEach
	@AfterEach
	void restore() {
		// Slot 39 is emptied because j26 puts a carved pumpkin there.
		Host.run("close", "inv 39 air");
		// Both player values the tests raise go back to 0: tilt sets the first to 5, and j26
		// passes 140 for the second.
		Ui.mc().field_1724.field_6235 = 0;
		Ui.mc().field_1724.method_32317(0);
		DropHiderConfig.hideDrops = DropHiderConfig.hideBreakParticles = true;
		DropHiderConfig.hideRain = DropHiderConfig.hideSnow = DropHiderConfig.hideClouds = DropHiderConfig.hideDamage = false;
		DropHiderConfig.hideFireOverlay = DropHiderConfig.hideWaterOverlay = DropHiderConfig.hideWallOverlay = false;
		DropHiderConfig.hidePumpkinOverlay = DropHiderConfig.hidePowderSnowOverlay = false;
		DropHiderConfig.modEnabled = true;
	}

	@Test
	void j22KeyHHidesOnlyAirborneDrops() {
		// A diamond in the air at y 70 and an emerald on the ground at y 64; with hideDrops on,
		// only the airborne one is left out.
		String out = Host.run("drop minecraft:diamond 0 70 2", "drop minecraft:emerald 0 64 2 ground", "frame");
		assertFalse(out.contains("[drawn] minecraft:item 0.00 70.00 2.00"), out);
		assertTrue(out.contains("[drawn] minecraft:item 0.00 64.00 2.00"), "an item on the ground is drawn: " + out);
		// The first press shows drops, says so on the action bar and draws the airborne item
		// again; the second press hides them again.
		out = Host.run("key key.drophider.toggle_drops", "frame");
		assertTrue(out.contains("[actionbar] Drops sichtbar") && out.contains("[drawn] minecraft:item 0.00 70.00 2.00"), out);
		assertTrue(Host.run("key key.drophider.toggle_drops").contains("[actionbar] Drops ausgeblendet"));
	}

	/** The break and crack particles the client world adds for a block. */
	/** A stone block at 1 64 1 broken: what the client world's particles print. */
	private static String particles() {
		return Host.run("block 1 64 1 minecraft:stone", "break 1 64 1");
	}

	@Test
	void j23KeyJHidesBreakAndCrackParticles() {
		// Break particles start hidden, so breaking the block prints no particle line.
		assertFalse(particles().contains("[particles]"));
		assertTrue(Host.run("key key.drophider.toggle_break_particles").contains("[actionbar] Abbau-Partikel sichtbar"));
		String shown = particles();
		assertTrue(shown.contains("[particles] block break 1, 64, 1 minecraft:stone") && shown.contains("[particles] block breaking 1, 64, 1"), shown);
	}

	@Test
	void j24EffectsTabHidesRainSnowAndClouds() {
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Regen");
		class_12077 weather = new class_12077();
		weather.field_63101.add("rain");
		weather.field_63102.add("snow");
		// The weather lists go to the changed method with null for the other arguments; with rain
		// hidden it empties the rain list and keeps snow.
		new class_9976().method_62320(null, null, weather);
		assertEquals(0, weather.field_63101.size());
		assertEquals(1, weather.field_63102.size(), "snow has its own switch");
		// The cloud option starts at a value other than class_4063.field_18162, and the "Wolken"
		// click sets it to that value.
		assertNotEquals(class_4063.field_18162, Ui.mc().field_1690.method_1632());
		Ui.click("Wolken");
		assertEquals(class_4063.field_18162, Ui.mc().field_1690.method_1632());
	}

	/** The view matrix after the game renderer's hurt tilt, the player hurt 5 ticks ago. */
	private static Matrix4f tilt() {
		Ui.mc().field_1724.field_6235 = 5;
		class_4587 pose = new class_4587();
		// The renderer applies its tilt to a fresh pose stack, so any change from identity comes
		// from the hurt tilt alone.
		Ui.mc().field_1773.method_3198(pose, 0f);
		return pose.method_23760().method_23761();
	}

	@Test
	void j25EffectsTabStopsHurtTilt() {
		// A new Matrix4f is the identity, so any tilt makes the two differ.
		assertNotEquals(new Matrix4f(), tilt());
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Wackeln bei Schaden");
		assertEquals(new Matrix4f(), tilt());
	}

	/** Whether the overlay renderer's method (fire, water or in-wall overlay) shows its overlay. */
	private static boolean overlay(String method) throws Exception {
		// Finds the method by name through reflection; setAccessible lets it be called whatever
		// its access.
		for (Method m : class_4603.class.getDeclaredMethods()) {
			if (!m.getName().equals(method)) continue;
			m.setAccessible(true);
			return Host.printed(() -> {
				try {
					// Called as static with every argument null, as many as the method takes; the
					// result is whether an "[overlay]" line was printed during the call.
					m.invoke(null, new Object[m.getParameterCount()]);
				} catch (ReflectiveOperationException e) {
					// Reflection errors are rethrown unchecked so the call fits inside the lambda.
					throw new IllegalStateException(e);
				}
			}).contains("[overlay]");
		}
		// A name that matches no declared method fails loudly instead of returning false.
		throw new IllegalArgumentException(method);
	}

	@Test
	void j26EffectsTabHidesEachScreenOverlay() throws Exception {
		// With this value set and the carved pumpkin in slot 39, the HUD shows both the pumpkin
		// blur and the powder snow outline.
		Ui.mc().field_1724.method_32317(140);
		String hud = Host.run("inv 39 carved_pumpkin", "hud");
		assertTrue(hud.contains("pumpkinblur") && hud.contains("powder_snow_outline"), hud);
		Ui.open(() -> new EffectsTab(null));
		Ui.click("Kürbis-Overlay");
		hud = Host.run("hud");
		// Each switch hides only its own overlay.
		assertTrue(!hud.contains("pumpkinblur") && hud.contains("powder_snow_outline"), hud);
		Ui.click("Pulverschnee-Overlay");
		assertFalse(Host.run("hud").contains("powder_snow_outline"));
		// Tiles and overlay methods are paired by index. Before each click, the overlays not yet
		// hidden (index i and up) must still show. For example, at i = 1 water and wall are
		// checked, then "Wasser-Overlay" hides only water.
		String[] tiles = {"Feuer-Overlay", "Wasser-Overlay", "in der Wand"};
		String[] overlays = {"method_23070", "method_23068", "method_23069"};
		for (int i = 0; i < 3; i++) {
			for (int k = i; k < 3; k++) assertTrue(overlay(overlays[k]), overlays[k]);
			Ui.click(tiles[i]);
			assertFalse(overlay(overlays[i]), tiles[i]);
		}
	}

	@Test
	void hidingWaitsForTheModuleAndMasterSwitch() throws Exception {
		// Both flags are on but the DROP_HIDER module is off, so the fire overlay and the hurt
		// tilt must still appear.
		DropHiderConfig.hideFireOverlay = DropHiderConfig.hideDamage = true;
		DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, false);
		try {
			assertTrue(overlay("method_23070"));
			assertNotEquals(new Matrix4f(), tilt());
		} finally {
			// The module is switched back on in finally so a failed check does not leave it off
			// for other tests.
			DropHiderConfig.setModuleEnabled(DropHiderConfig.Module.DROP_HIDER, true);
		}
		// The master switch alone also stops the hiding; restore sets it back to true.
		DropHiderConfig.modEnabled = false;
		assertTrue(overlay("method_23070"));
	}
}
