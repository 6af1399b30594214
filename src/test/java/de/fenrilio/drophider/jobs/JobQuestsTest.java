/*
 * Checks JobQuests: reading quest menus by slot name and lore into the HUD card, counting
 * deliveries from inventory changes while a quest menu is open, and asking the server for each
 * quest source in the background. The lore lines in the Host scripts are separated by "|".
 * Background requests depend on the current server entry and the sidebar, and the replies arrive
 * as menus that JobQuests takes over and closes. Config flags and server state are restored in
 * finally blocks, because they are static or stay on the shared client.
 */
package de.fenrilio.drophider.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.storage.WorldKey;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_642;
import net.minecraft.class_8646;

/** J90: the job quests card reads the quest menus and shows them in the HUD. */
class JobQuestsTest {
	@Test
	void readsTheFarmerMenuIntoTheCard() {
		String hud = Host.run("menu 6 Farmer", "slot 13 wheat name=\"§aFarmkorb des Tages\" lore=\"- Roter Pilz|3 Redcoins oder 1 OPShard pro Item"
				+ "|Zusammen bis zu 2.500 Items pro Tag|Heute abgegeben: 85/2.500\"", "tick 10", "close", "hud");
		assertTrue(hud.contains("\"FARMER\"") && hud.contains("\"Farmkorb\"") && hud.contains("\" • Roter Pilz\""), hud);
		assertTrue(hud.contains("\"  abgegeben 85 / 2.500\""), hud);
		// a trade menu's daily count goes to the quest that lists the item
		assertTrue(Host.run("menu 6 Tauschen", "slot 4 wheat name=\"Roter Pilz eintauschen\" lore=\"Tageslimit: 120/2.500\"", "tick 10", "close", "hud")
				.contains("\"  abgegeben 120 / 2.500\""));
		// JobsTab "Job-Aufgaben …" → the card's switch
		String scr = Host.run("/multimod jobs", "tick", "click 486 120", "click 352 94", "screen");
		assertTrue(scr.contains("[screen] JobQuestScreen"), scr);
		try {
			assertFalse(DropHiderConfig.jobQuestHud);
			assertFalse(Host.run("hud").contains("\"FARMER\""));
		} finally {
			Host.run("click 352 94", "close", "close");
		}
		assertTrue(DropHiderConfig.jobQuestHud);
	}

	/** A quest menu whose lore shows no count: what leaves the inventory while it is open counts as delivered; taking back subtracts. */
	@Test
	void countsDeliveriesWhileTheQuestMenuIsOpen() {
		// 64 bones, then 40 while the menu is open (24 delivered), then 50 (10 taken back), give
		// 24 - 10 = 14; emptying the slot after closing does not count.
		String hud = Host.run("inv 9 bone 64", "menu 6 Jäger", "slot 13 bone name=\"§aMobdrops des Tages\" lore=\"- Knochen|Zusammen bis zu 2.500 Items pro Tag\"",
				"tick 10", "inv 9 bone 40", "tick", "inv 9 bone 50", "tick", "close", "inv 9 air", "hud");
		assertTrue(hud.contains("\"  abgegeben 14 / 2.500\""), hud);
	}

	@Test
	void asksTheServerInTheBackgroundAndSwallowsTheMenu() throws Exception {
		class_310 mc = Host.get().client;
		class_642 server = mc.method_1558();
		var sb = mc.field_1687.method_8428();
		// The server entry and the sidebar lines are set up before polling, because the background
		// requests depend on them.
		mc.setCurrentServerEntry(new class_642("OPSucht", "opsucht.net"));
		sb.setSidebarLines(class_2561.method_43470("OPSUCHT"), List.of("Server:", "» CB12 «"));
		boolean bonus = DropHiderConfig.jobQuestBonus;
		try {
			String out = "";
			// the first request waits 12 s after joining
			for (int i = 0; i < 100 && !out.contains("[to server] /farmer"); i++, Thread.sleep(200)) out = Host.run("tick");
			assertTrue(out.contains("[to server] /farmer"), out);
			// onOpenScreen returns true for the reply's menu, so no screen opens, while the
			// player's container still takes sync id 9.
			assertTrue(JobQuests.onOpenScreen(9, class_3917.field_17327, class_2561.method_43470("Farmer")), "the reply's menu is swallowed");
			assertNull(mc.field_1755);
			assertEquals(9, mc.field_1724.field_7512.field_7763);
			assertTrue(Host.run("slot 19 wheat name=\"Farmkorb des Tages\" lore=\"- Roter Pilz\"",
					"slot 20 wheat name=\"Crops des Tages\" lore=\"Das 2-fache an Jobgeld gibt es für:|- Rote Bete"
					+ "|Für die nächsten 5 Stunden erhältst|du dafür statt 2,6$|ganze 5,2$ pro Aktion.\"", "tick").contains("[packet] CloseHandledScreen syncId=9"));
			assertEquals(mc.field_1724.field_7498, mc.field_1724.field_7512);
			DropHiderConfig.jobQuestBonus = true;
			String hud = Host.run("hud");
			// The bonus lasts "5 Stunden" from the moment it is read, so depending on timing it
			// shows 4 h 59 min or 5 h 0 min.
			assertTrue(hud.contains("\"Crops 2×\"") && hud.contains("\"  2,6$ → 5,2$ pro Aktion\"") && (hud.contains("\"  noch 4 h 59 min\"") || hud.contains("\"  noch 5 h 0 min\"")), hud);
			// the next sources follow, each reply swallowed and read: /hunter, /merchant (the trade item), /jobitem
			String[][] replies = {{"hunter", "menu 6 Jäger", "slot 19 bone name=\"Mobdrops des Tages\" lore=\"- Knochen\"",
					"slot 20 bone name=\"Mobs der Farmweltwoche\" lore=\"- Schaf\"", "tick"},
					{"merchant", "menu 6 Rohstoffhändler", "slot 10 painting name=\"Gemälde eintauschen\" lore=\"Tauschitem des Tages|1x Gemälde wird zu 1 OPShard\"", "tick"},
					{"jobitem", "menu 6 Jobitem", "slot 13 wheat name=\"Weizen\" lore=\"Bringt heute 5 zusätzliche Jobitem-XP.\"", "tick"}};
			// Each later source is awaited with the same 20 s poll; its reply must also be
			// swallowed, so no screen may be open afterwards.
			for (String[] r : replies) {
				for (int i = 0; i < 100 && !out.contains("[to server] /" + r[0]); i++, Thread.sleep(200)) out = Host.run("tick");
				assertTrue(out.contains("[to server] /" + r[0]), out);
				Host.run(Arrays.copyOfRange(r, 1, r.length));
				assertNull(mc.field_1755, r[1]);
			}
			// everything is read: the queue refills empty, /merchant is not asked again
			for (int i = 0; i < 25; i++, Thread.sleep(200)) assertFalse((out = Host.run("tick")).contains("[to server] /"), out);
			hud = Host.run("hud");
			assertTrue(hud.contains("\"HÄNDLER\"") && hud.contains("\"Gemälde\"") && hud.contains("\"  1 OPShard pro Item\""), hud);
		} finally {
			DropHiderConfig.jobQuestBonus = bonus;
			mc.setCurrentServerEntry(server);
			sb.setObjectiveSlot(class_8646.field_45157, null);
			// forget the detected sub-server (it is kept per world)
			var world = mc.field_1687;
			// subServer is called once with no world and once with the world put back, which
			// clears the sub-server remembered for this world.
			mc.field_1687 = null;
			WorldKey.subServer(mc);
			mc.field_1687 = world;
			WorldKey.subServer(mc);
		}
	}
}
