/*
 * Tests JobTracker's parsing of job lines from the action bar and from chat, the persistence of
 * the daily data, the hiding of job lines, and the per-hour and level-up estimates. bar sends an
 * overlay message through Host; the setting overrides are restored in finally blocks, and each
 * test resets the session so that sums do not carry over between tests.
 */
package de.fenrilio.drophider.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import net.fabricmc.loader.api.FabricLoader;

/** J87: job tracking from the action bar (a game message as overlay, and the packet mixin's call) and from chat. */
class JobTrackerTest {
	/** The server's action bar packet arrives (ClientPacketListenerMixin hands it to the tracker); true = the bar was hidden. */
	static boolean bar(String s) {
		// true when the output has no "[actionbar]" line, meaning the bar was hidden.
		return !Host.run("overlay " + s).contains("[actionbar]");
	}

	@Test
	void actionBarAndChatFeedTheSession() throws Exception {
		Host.run("/multimod jobs reset");
		// Colour codes and "|" separators are skipped; the comma is the decimal mark, so "+12,5$"
		// is 12.5 and "63,20%" is 63.2.
		String shown = Host.run("actionbar §6Minenarbeiter §8| §a+12,5$ §8| §b+34 XP §8| Level 45 (63,20%)");
		assertTrue(shown.contains("[actionbar] §6Minenarbeiter"), shown);
		JobTracker.Session s = JobTracker.current();
		assertEquals("Minenarbeiter", s.job);
		assertEquals(12.5, s.money, 1e-9);
		assertEquals(34, s.xp, 1e-9);
		assertEquals(45, s.level);
		assertEquals(63.2, s.percent, 1e-9);
		// "1.500$" uses a dot for thousands and gives 1500 in wages; the 250 chat XP add to the 34
		// from the bar for 284.
		Host.run("recv Du hast deinen Lohn von 1.500$ erhalten", "recv Du hast 250 XP für deinen Job Builder erhalten");
		assertEquals(1500, JobTracker.wages(), 1e-9);
		assertEquals(284, JobTracker.xp(), 1e-9);
		JobTracker.save();
		// Saving writes multimod/jobs.json in the config directory, and the file contains today's
		// key.
		assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("multimod/jobs.json")).contains(JobTracker.todayKey()));
		DropHiderConfig.jobHideActionBar = true;
		try {
			assertTrue(bar("Minenarbeiter +1$ +1 XP"), "a job line is hidden when asked");
			assertFalse(Host.run("actionbar Minenarbeiter +1$ +1 XP").contains("[actionbar]"), "as a game message too");
			assertFalse(bar("Du bist im Kampf! 5$"), "other lines stay");
		} finally {
			DropHiderConfig.jobHideActionBar = false;
		}
		assertTrue(Host.run("/multimod jobs reset").contains("Job-Sitzung zurückgesetzt."));
		assertNull(JobTracker.current());
	}

	@Test
	void readsGermanNumbersSuffixesAndOnlyTrackedJobs() {
		Host.get();
		JobTracker.resetSession();
		// "1.234,5k$" is 1234.5 times 1000, which is 1,234,500, and "2.345" is 2345.
		bar("Holzfäller +1.234,5k$ +2.345 XP");
		assertEquals(1_234_500, JobTracker.current().money, 1e-6);
		assertEquals(2345, JobTracker.current().xp, 1e-9);
		// The "$" may also stand before the number.
		bar("Fischer $ 12 für 3 XP");
		assertEquals("Fischer", JobTracker.current().job);
		assertEquals(12, JobTracker.current().money, 1e-9);
		// A line without "$" is not a job line, so the current job does not change.
		bar("Jäger +5 XP");
		assertEquals("Fischer", JobTracker.current().job, "no $ = no job line");
		String tracked = DropHiderConfig.jobTracked;
		// A comma-separated list; jobs not in it are ignored.
		DropHiderConfig.jobTracked = "Minenarbeiter,Holzfäller";
		try {
			bar("Farmer +1$ +1 XP");
			assertEquals("Fischer", JobTracker.current().job, "untracked job ignored");
		} finally {
			DropHiderConfig.jobTracked = tracked;
		}
		JobTracker.resetSession();
	}

	@Test
	void projectsPerHourAndLevelUpWithinTheCurrentLevel() {
		Host.get();
		JobTracker.resetSession();
		bar("Minenarbeiter +60$ +1 XP Level 10 (40%)");
		bar("Minenarbeiter +60$ +1 XP Level 10 (50%)");
		long later = System.currentTimeMillis() + 120_000;
		// the gap after the last action counts only up to the 30 s pause
		assertEquals(120 * 120, JobTracker.perHour(JobTracker.money(), later), 120);
		// 10% took the capped 30 s, and 50% remain, so 5 * 30 s = 150 s, give or take 1 s.
		assertEquals(5 * 30_000, JobTracker.untilLevelUp(JobTracker.current(), later), 1_000);
		bar("Minenarbeiter +60$ +1 XP Level 11 (2%)");
		// After level 11 starts there is no progress step within the level yet, so the estimate is
		// -1.
		assertEquals(-1, JobTracker.untilLevelUp(JobTracker.current(), later), "a new level restarts the estimate");
		JobTracker.resetSession();
	}
}
