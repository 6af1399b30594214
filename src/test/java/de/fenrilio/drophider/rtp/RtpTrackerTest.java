/*
 * Tests the RTP tracker, which reads the server's chat lines to drive Info HUD timers, and the
 * farm-world hop: when the current farm is on cooldown, a /rtp is turned into /nav to a free farm
 * and re-sent on arrival. The farm/back helpers enter a world and restore the three RTP config
 * values the tracker writes.
 */
package de.fenrilio.drophider.rtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.opsucht.Menus;
import de.fenrilio.drophider.storage.WorldKey;
import net.minecraft.class_638;

/** J84/J85: RTP timers from the server's lines in the Info HUD; farm-world hop on cooldown; plot-world menu. */
class RtpTrackerTest {
	/**
	 * Config values saved by farm and put back by back, since the tracker changes them while a
	 * test runs.
	 */
	private static String lastFarm, lastWorld, cooldowns;

	/**
	 * Saves the RTP config, enters "Farmwelt n" and checks the client maps it to FARMWELTn; the
	 * returned world is what back needs.
	 */
	private static class_638 farm(int n) {
		lastFarm = DropHiderConfig.rtpLastFarm;
		lastWorld = DropHiderConfig.rtpLastWorld;
		cooldowns = DropHiderConfig.rtpCooldowns;
		class_638 old = Menus.enterWorld("Server:", "Farmwelt " + n);
		assertEquals("FARMWELT" + n, WorldKey.subServer(Host.get().client));
		return old;
	}

	/**
	 * Always pair with farm in a finally block, so the world and config are restored even on
	 * failure.
	 */
	private static void back(class_638 old) {
		Menus.leaveWorld(old);
		DropHiderConfig.rtpLastFarm = lastFarm;
		DropHiderConfig.rtpLastWorld = lastWorld;
		DropHiderConfig.rtpCooldowns = cooldowns;
	}

	@Test
	void waitWindowCooldownAndSpawnProtectionInTheInfoHud() throws Exception {
		class_638 old = farm(3);
		try {
			assertTrue(Host.run("/rtp").contains("[to server] /rtp"));
			Host.run("recv OPSUCHT » Wartezeit: 5 Sekunden");
			// Gives the HUD time to pick up the wait line before it is read.
			Thread.sleep(250);
			String hud = Host.run("hud");
			assertTrue(hud.contains("\"RTP abbrechbar: \"") && hud.contains("\"0:05\""), hud);
			Host.run("recv OPSUCHT » Nach erfolgreichem Teleport erhältst du für 60 Sekunden Spawn Schutz.",
					"recv OPSUCHT » Du wurdest an eine neue Position teleportiert.");
			Thread.sleep(250);
			hud = Host.run("hud");
			assertFalse(hud.contains("RTP abbrechbar"), hud);
			// After a successful teleport the cancel window ends and the farm's cooldown starts at
			// 5:00.
			assertTrue(hud.contains("\"RTP wieder in (Farmwelt 3): \"") && hud.contains("\"5:00\""), "cooldown of this farm: " + hud);
			// Either value is accepted because a second may pass between the message and the HUD
			// read.
			assertTrue(hud.contains("\"Spawn-Schutz: \"") && (hud.contains("\"1:00\"") || hud.contains("\"0:59\"")), hud);
		} finally {
			back(old);
		}
	}

	@Test
	void noHopWhenEveryZeroPaddedFarmIsOnCooldown() {
		class_638 old = farm(7);
		try {
			// each farm gets its cooldown from the server, the current one (OPSUCHTFARM07) last
			for (int f : new int[] {1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 7}) {
				// Zero-padded names such as OPSUCHTFARM03 must count as the same farms as
				// "Farmwelt 3".
				Menus.enterWorld("Server:", String.format("OPSUCHTFARM%02d", f));
				Host.run("recv OPSUCHT » Du kannst RTP erst in 4:30 wieder nutzen.");
			}
			String out = Host.run("/rtp plains confirm");
			// With no farm free, the command goes through unchanged and no /nav is sent.
			assertTrue(out.contains("[to server] /rtp plains confirm") && !out.contains("/nav farm-"), "no free farm, no hop: " + out);
		} finally {
			back(old);
		}
	}

	@Test
	void farmOnCooldownHopsToAFreeFarmThenPlotWorldMenu() {
		class_638 old = farm(7);
		try {
			// A 4:30 cooldown on farm 7 makes the next /rtp hop instead of reaching the server.
			Host.run("recv OPSUCHT » Du kannst RTP erst in 4:30 wieder nutzen.");
			String out = Host.run("/rtp plains confirm");
			// The pattern allows any seconds after 4: because the cooldown keeps counting down;
			// the group captures the chosen farm.
			Matcher m = Pattern.compile("RTP-Abklingzeit in Farmwelt 7 \\(4:\\d\\d\\) → wechsle nach Farmwelt (\\d+), RTP folgt dort\\.").matcher(out);
			assertTrue(m.find(), out);
			assertTrue(out.contains("[to server] /nav farm-" + m.group(1)) && !out.contains("[to server] /rtp plains"), out);

			Menus.enterWorld("Server:", "Farmwelt " + m.group(1));
			// Sixty ticks give the tracker time to notice the arrival and send the held /rtp.
			out = Host.run("tick 60");
			assertTrue(out.contains("Angekommen – RTP wird ausgeführt …") && out.contains("[to server] /rtp plains confirm"), out);
			Host.run("recv OPSUCHT » Wartezeit: 5 Sekunden");
		} finally {
			back(old);
		}
		// CB3 is a plot world; there /rtp opens a menu offering the last farm instead of going to
		// the server.
		old = Menus.enterWorld("CB3");
		try {
			// Sets the farm the menu offers to return to.
			DropHiderConfig.rtpLastFarm = "FARMWELT7";
			String out = Host.run("/rtp", "screen");
			assertFalse(out.contains("[to server] /rtp"), out);
			assertTrue(out.contains("\"Zurück in die Farmwelt\"") && out.contains("\"Farmwelt 7\"") && out.contains("\"Klick = /nav farm-7\""), out);
			assertTrue(Host.run("click 200 100").contains("[to server] /nav farm-7"));
		} finally {
			Menus.close();
			back(old);
		}
	}
}
