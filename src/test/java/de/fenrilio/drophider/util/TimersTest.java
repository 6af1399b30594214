/*
 * Starts timers with /timer and with the TIMER tab and checks the Host printout. The sidebar
 * command sets the Kontostand line so that the earnings can be computed, and finally clears the
 * sidebar objective slot. widget, type and click find a tab widget by its label and click at its
 * position, so the tab screen must be open when they run.
 */
package de.fenrilio.drophider.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen;

import net.minecraft.class_269;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_8646;

/** J134: a named countdown shows in the HUD; when done it rings, shows a red title and reports the money earned meanwhile (scoreboard "Kontostand"). */
class TimersTest {
	@Test
	void timerRunsOutWithTitleAndEarnings() throws Exception {
		class_269 board = Host.get().client.field_1687.method_8428();
		try {
			String out = Host.run("sidebar Kontostand:|1.000$", "/timer start 1s Pizza", "hud");
			assertTrue(out.contains("[chat] MULTIMOD » Timer gestartet: Pizza (0:01)"), out);
			assertTrue(out.contains("\"Pizza\"") && out.contains("\"0:01\""), "HUD: " + out);
			Host.run("sidebar Kontostand:|1.500,50$");
			Thread.sleep(1100);
			out = Host.run("tick");
			assertTrue(out.contains("[sound] minecraft:entity.player.levelup"), out);
			assertTrue(out.contains("[chat] MULTIMOD » Timer abgelaufen: Pizza"), out);
			assertTrue(out.contains("[title] ZEIT ABGELAUFEN!") && out.contains("[subtitle] Pizza"), out);
			// 1.500,50 minus 1.000 is 500,50; the numbers use a dot for thousands and a comma for
			// decimals.
			assertTrue(out.contains("[chat] MULTIMOD » In 0:01 verdient: +500,50$"), out);
		} finally {
			board.setObjectiveSlot(class_8646.field_45157, null);
		}
	}

	/** A currency word after the number ("Münzen") is no k/m/b multiplier. */
	@Test
	void currencyWordIsNoMultiplier() throws Exception {
		class_269 board = Host.get().client.field_1687.method_8428();
		try {
			Host.run("sidebar Kontostand: 100 Münzen", "/timer start 1s Tee", "sidebar Kontostand: 150 Münzen");
			Thread.sleep(1100);
			String out = Host.run("tick");
			// 150 minus 100 is 50; if the M of Münzen were read as a million, the gain would be 50
			// million.
			assertTrue(out.contains("[chat] MULTIMOD » In 0:01 verdient: +50,00$"), out);
		} finally {
			board.setObjectiveSlot(class_8646.field_45157, null);
		}
	}

	/** Durations: "1h30m", a bare number in minutes, "2:30" (TimerTab); nonsense and under a second are refused; stop by name ignores case. */
	@Test
	void durationsAndStopByName() {
		String out = Host.run("/timer start 1h30m Lang", "/timer start 5 Kurz", "/timer start 0.4s", "/timer start bald");
		assertTrue(out.contains("Timer gestartet: Lang (1:30:00)") && out.contains("Timer gestartet: Kurz (5:00)"), out);
		// split with -1 gives one piece more than there are matches, so 3 pieces means exactly two
		// refusals, for 0.4s and bald.
		assertTrue(out.split("Dauer nicht erkannt", -1).length == 3, out);
		Host.get().client.method_1507(DropHiderTabScreen.create(DropHiderTabScreen.Category.TIMER, null, null));
		type("Name", "Ei");
		type("Dauer", "2:30");
		assertTrue(click("Einmal starten").contains("Timer gestartet: Ei (2:30)"));
		Host.get().client.method_1507(null);
		out = Host.run("/timer stop lang", "/timer stop KURZ", "/timer stop ei", "/timer stop lang");
		// 4 pieces means three stops, for lang, KURZ and ei in different case; the second lang
		// finds no timer.
		assertTrue(out.split("\\[chat] MULTIMOD » Timer gestoppt\\.", -1).length == 4, out);
		assertTrue(out.contains("Kein Timer mit diesem Namen."), out);
	}

	private static class_339 widget(String label) {
		for (class_364 e : Host.get().client.field_1755.method_25396())
			if (e instanceof class_339 w && w.method_25369().getString().equals(label)) return w;
		throw new AssertionError("no widget " + label);
	}

	private static void type(String field, String text) {
		class_339 w = widget(field);
		// Clicks 2 pixels inside the widget's top-left corner to focus it before typing.
		Host.run("click " + (w.method_46426() + 2) + " " + (w.method_46427() + 2), "type " + text);
	}

	private static String click(String label) {
		class_339 w = widget(label);
		// Clicks the widget's centre; a widget at x 100 with width 80 is clicked at x 140.
		return Host.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_25364() / 2));
	}
}
