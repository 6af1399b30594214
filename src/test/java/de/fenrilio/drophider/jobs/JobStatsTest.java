/*
 * Feeds two action bar lines for one job through JobTrackerTest.bar, then walks the screens by
 * clicking at fixed coordinates: from the jobs tab to the list of all jobs, then to one job's
 * detail, and to its week view. It checks the labels in each screen dump and closes everything, so
 * no screen is left open for later tests.
 */
package de.fenrilio.drophider.jobs;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;

/** J89: JobsTab → statistics of all jobs over a range → per-job detail. */
class JobStatsTest {
	@Test
	void listsTodayAndOpensTheJobDetail() {
		Host.get();
		JobTracker.resetSession();
		// Two lines on the same day go from level 5 at 90% to level 6 at 1,5%, which the list
		// shows as "5 → 6 (1,5 %)".
		JobTrackerTest.bar("Builder +100$ +5 XP Level 5 (90%)");
		JobTrackerTest.bar("Builder +20$ +5 XP Level 6 (1,5%)");
		String list = Host.run("/multimod jobs", "tick", "click 300 120", "screen");
		assertTrue(list.contains("[screen] JobListScreen") && list.contains("\"Builder\""), list);
		assertTrue(list.contains("\"5 → 6 (1,5 %)\""), "level-up within the day: " + list);
		String detail = Host.run("click 100 257", "screen");
		assertTrue(detail.contains("[screen] JobDetailScreen \"Builder\""), detail);
		assertTrue(detail.contains("\"Beste Stunde\"") && detail.contains("\"Geld je Stunde\""), detail);
		// The screen dump taken after the first click is what gets checked; the last click comes
		// after the dump.
		String week = Host.run("click 340 55", "screen", "click 240 55");
		assertTrue(week.contains("\"Geld je Tag\"") && week.contains("\"Bester Tag\"") && week.contains("\"Bester Wochentag\""), week);
		// Three closes leave the detail, the list and the jobs tab, so no screen remains.
		Host.run("close", "close", "close");
		assertNull(Host.get().client.field_1755);
		JobTracker.resetSession();
	}
}
