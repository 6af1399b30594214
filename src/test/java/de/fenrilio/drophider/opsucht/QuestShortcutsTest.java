/*
 * Checks the quest reminder after a join on opsucht.net, with its /daily and /weekly buttons, and
 * its limit of once per hour. /daily and /weekly send /quest and then click slot 0 or 18 in the
 * "Quests" menu, once and never in the player's own inventory. The reminder's join time is forced
 * far back by reflection, and the config markers are restored in finally.
 */
package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.quest.DailyReminder;

/** J78: quest reminder on OPSUCHT with buttons; /daily and /weekly open srv:quest and click slot 0 or 18. */
class QuestShortcutsTest {
	@Test
	void reminderThenDailyOpensQuestMenuAndClicksItsCard() {
		Host.get();
		// Both last-opened markers are blanked so both reminders are due; finally restores them
		// and calls onJoin again.
		String daily = DropHiderConfig.dailyLast, weekly = DropHiderConfig.weeklyLast;
		DropHiderConfig.dailyLast = "";
		DropHiderConfig.weeklyLast = "";
		try {
			remindAndShortcuts();
		} finally {
			Menus.close();
			DailyReminder.onJoin();
			DropHiderConfig.dailyLast = daily;
			DropHiderConfig.weeklyLast = weekly;
		}
	}

	private static void remindAndShortcuts() {
		Menus.onServer("play.opsucht.net", () -> {
			joinedLongAgo();
			String out = Host.run("tick");
			assertTrue(out.contains("[chat] MULTIMOD » Tägliche und wöchentliche Quests noch offen: [/daily] [/weekly]"), out);
			// A second tick brings no reminder: it repeats at most hourly.
			assertFalse(Host.run("tick").contains("Quests"), "at most hourly");

			out = Host.run("/daily");
			assertTrue(out.contains("[to server] /quest"), out);
			out = Host.run("menu 6 Quests", "tick", "tick");
			assertTrue(out.contains("[click] slot=0 button=0 action=PICKUP"), out);
			// indexOf equal to lastIndexOf means at most one click was sent.
			assertFalse(out.indexOf("[click]") != out.lastIndexOf("[click]"), "clicks once");
			Menus.close();

			joinedLongAgo();
			out = Host.run("tick");
			// After /daily, only the weekly reminder remains.
			assertTrue(out.contains("Wöchentliche Quests diese Woche noch nicht geöffnet: [/weekly]"), out);
		});
		// Sent outside the server entry. While the own inventory is open, no click may land; the
		// weekly click lands only on slot 18 of the quest menu.
		Host.run("/weekly");
		var mc = Host.get().client;
		mc.method_1507(new net.minecraft.class_490(mc.field_1724));
		assertFalse(Host.run("tick").contains("[click]"), "not into the own inventory");
		assertTrue(Host.run("menu 6 Quests", "tick").contains("[click] slot=18 button=0 action=PICKUP"));
	}

	/** A fresh join whose 30 s first delay is over. */
	private static void joinedLongAgo() {
		DailyReminder.onJoin();
		try {
			Field f = DailyReminder.class.getDeclaredField("joinedAt");
			f.setAccessible(true);
			// Sets joinedAt to 1, so the first delay counts as long past.
			f.setLong(null, 1L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
