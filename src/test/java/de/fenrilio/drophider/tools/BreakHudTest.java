/*
 * Drives the break HUD through Host commands: Tools.hold sets up a stack with a chosen number of
 * uses left, and the HUD printout is searched for its text and colour. The static fields
 * DropHiderConfig.breakHudMode and breakHud are changed and then put back in finally blocks, so
 * later tests see their old values. Tools.guarded keeps the item on the protected list only while
 * its lambda runs.
 */
package de.fenrilio.drophider.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.minecraft.class_1802;

/** J98: the break HUD shows the held tool's durability, red once it is locked. */
class BreakHudTest {
	@Test
	void showsDurabilityAndLock() {
		Tools.hold(class_1802.field_8387, 100);
		String hud = Host.run("hud");
		assertTrue(hud.contains("\"item.minecraft.stone_pickaxe\"") && hud.contains("#FFB8BBC6 \"100 / 131\""), hud);
		int mode = DropHiderConfig.breakHudMode;
		Tools.guarded(class_1802.field_8387, () -> {
			Tools.hold(class_1802.field_8387, 5);
			try {
				assertTrue(Host.run("hud").contains("#FFFF5F57 \"5 / 131\""), "locked: red");
				DropHiderConfig.breakHudMode = 1;
				// Mode 1 shows a percentage: 5 of 131 is about 3.8 %, which the HUD is expected to
				// print as 4 %.
				assertTrue(Host.run("hud").contains("\"4 %\""));
				DropHiderConfig.breakHudMode = 2;
				assertTrue(Host.run("hud").contains("\"Gesperrt\""));
			} finally {
				DropHiderConfig.breakHudMode = mode;
			}
		});
		DropHiderConfig.breakHud = false;
		try {
			assertFalse(Host.run("hud").contains("\"item.minecraft.stone_pickaxe\""));
		} finally {
			DropHiderConfig.breakHud = true;
			Host.run("hold air");
		}
	}
	@Test
	void predictsTheTimeToTheWarningFromRecentWear() throws Exception {
		int mode = DropHiderConfig.breakHudMode;
		Tools.guarded(class_1802.field_8387, () -> {
			var s = Tools.hold(class_1802.field_8387, 100);
			DropHiderConfig.breakHudMode = 2;
			try {
				assertTrue(Host.run("tick", "hud").contains("\"--\""), "no wear yet");
				AutoCommandTest.sleep(1000);
				Tools.wear(s, 90);
				// 10 points a second, 80 left above the threshold of 10
				String hud = Host.run("tick", "hud");
				// Accepts 7 to 10 seconds, so the test still passes when the sleep runs somewhat
				// long or short.
				assertTrue(hud.matches("(?s).*\"≈ ([789]|10) s\".*"), hud);
			} finally {
				DropHiderConfig.breakHudMode = mode;
				Host.run("hold air");
			}
		});
	}
}
