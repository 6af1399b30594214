/*
 * Opens the HUD editor for the timer and checks its keyboard controls against DropHiderConfig.
 * Shift+Right moves the timer ten pixels, stored as a fraction of the screen width; '=' adds 0.05
 * to its scale; Escape returns to HudTab and saves; Backspace resets. The second test opens the
 * editor for all HUDs, selects the timer, resizes and checks that the visibility button still
 * hides it, undoing the hide in finally.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.gui.HudTab;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.hud.HudLook;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_339;

/** J18: the HUD editor, opened on the timer, moves it with Shift+arrow, scales it with '=', saves on leaving, resets. */
class HudEditorTest {
	/** The timer row's "Verschieben" button sits on the row of the Timer switch. */
	private static void editTimer() {
		Ui.open(Category.HUD);
		class_339 sw = Ui.widget("Timer");
		// The button wanted is the one labelled Verschieben whose y is three pixels above the
		// Timer switch, give or take one pixel.
		class_339 move = Ui.screen().method_25396().stream().filter(w -> w instanceof class_339 b
				&& b.method_25369().getString().equals("Verschieben") && Math.abs(b.method_46427() - sw.method_46427() + 3) <= 1)
				.map(w -> (class_339) w).findFirst().orElseThrow();
		Host.run("click " + (move.method_46426() + 5) + " " + (move.method_46427() + 5));
		assertInstanceOf(HudEditScreen.class, Ui.screen());
	}

	@Test
	void keysMoveAndScaleTheTimerHudAndLeavingSavesIt() throws Exception {
		editTimer();
		float x = DropHiderConfig.timerHudX, scale = DropHiderConfig.timerHudScale;
		Host.run("press SHIFT+RIGHT", "press EQUAL");
		// timerHudX is a fraction of the screen width: on a screen 480 wide, ten pixels add 10 /
		// 480, about 0.021. The 0.003 tolerance allows for rounding.
		assertEquals(x + 10f / Ui.screen().field_22789, DropHiderConfig.timerHudX, 0.003f);
		assertEquals(scale + 0.05f, DropHiderConfig.timerHudScale, 1e-4f);
		Host.run("press ESCAPE");
		assertInstanceOf(HudTab.class, Ui.screen());
		// The properties file must already hold the new scale once Escape has left the editor.
		assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("drophider.properties"))
				.contains("timerHudScale=" + DropHiderConfig.timerHudScale));
		editTimer();
		// Backspace resets the timer to its default, x 0.02 and scale 1, as the assertions after
		// the close show.
		Host.run("press BACKSPACE", "press ESCAPE", "close");
		assertEquals(0.02f, DropHiderConfig.timerHudX, 1e-6f);
		assertEquals(1f, DropHiderConfig.timerHudScale, 1e-6f);
	}

	@Test
	void visibilityButtonStillWorksAfterAResizeWithAnElementSelected() {
		Ui.open(Category.HUD);
		Ui.click("Alle HUDs verschieben");
		assertInstanceOf(HudEditScreen.class, Ui.screen());
		Ui.clickText("Timer");
		try {
			// the resize rebuilds the element list; the eye button acts on the selection's index in it
			Host.run("guiscale 1");
			String out = Ui.clickText("Sichtbar");
			assertTrue(HudLook.hidden("timer"), out);
		} finally {
			Host.run("guiscale 2", "close");
			// Toggles only while the timer is still hidden, so it ends up visible whether or not
			// the assertion passed.
			if (HudLook.hidden("timer")) HudLook.toggleHidden("timer");
		}
	}
}
