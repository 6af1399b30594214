/*
 * Starts a timer named J19 so the timer HUD has something to draw. It toggles the Timer switch in
 * the HUD category twice, hiding and then showing the HUD while DropHiderConfig.timerHud stays on.
 * It then turns elytraHud off and checks that switching that HUD on turns the feature back on. The
 * old value is restored and saved before the timer is stopped.
 */
package de.fenrilio.drophider.platform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen.Category;
import de.fenrilio.drophider.hud.HudLook;

/** J19: the HUD tab hides a HUD while its feature runs on, and switching a HUD on turns its feature on too. */
class HudTabTest {
	@Test
	void switchHidesAndShowsTheTimerHudAndTurnsAnOffFeatureOn() {
		Host.run("/timer start 5min J19");
		assertTrue(Host.run("hud").contains("\"J19\""));
		Ui.open(Category.HUD);
		Ui.click("Timer");
		// Hiding only sets the HudLook hidden mark; the feature flag timerHud stays true.
		assertTrue(HudLook.hidden("timer") && DropHiderConfig.timerHud);
		assertTrue(Host.run("screen").contains("\"Ausgeblendet – Funktion läuft weiter\""));
		assertFalse(Host.run("hud").contains("\"J19\""));
		Ui.click("Timer");
		assertTrue(Host.run("hud").contains("\"J19\""));

		boolean elytra = DropHiderConfig.elytraHud;
		// Set off directly, so the screen shows the feature-off hint for the Elytra row.
		DropHiderConfig.elytraHud = false;
		assertTrue(Host.run("screen").contains("\"Funktion aus – Schalter an schaltet sie ein\""));
		Ui.click("Elytra-HUD");
		assertTrue(DropHiderConfig.elytraHud);
		DropHiderConfig.elytraHud = elytra;
		// The original value is restored and saved, so the config file matches it again.
		DropHiderConfig.save();
		Host.run("close", "/timer stop J19");
	}
}
