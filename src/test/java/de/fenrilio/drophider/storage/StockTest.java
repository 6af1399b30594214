/*
 * Records chests with gold in them and checks what the tooltip and the kisten_hand key report. The
 * tooltip shows the stock and the nearest chest, and the key either lays a waypoint that ends on
 * arrival or, with waypoints off, names the place in chat. The second test shows that a fixed spot
 * is chosen over nearer stock. Each test keeps the player position and the config values it
 * changes, and restores them with the highlight and chests in finally.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestHighlight;
import de.fenrilio.drophider.kisten.Kisten;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2338;

/** J105: hovering shows the stock and the nearest chest; G walks a waypoint to the held item's chest. */
class StockTest {
	@Test
	void tooltipShowsStockAndGLeadsToTheChest() {
		class_2338 pos = Chests.place(340, 64, 300, "chest");
		int mode = DropHiderConfig.kistenTooltip;
		var at = Chests.standing();
		try {
			DropHiderConfig.kistenTooltip = 2;
			// Standing at z 305.5, 5.5 blocks from the chest at z 300, is reported as 5 m.
			Chests.mc().field_1724.method_5814(340.5, 64, 305.5);
			Chests.record(pos, "gold_ingot 15");
			// The tooltip is read once before settle() and once after, and only the second reading
			// is checked.
			tooltip();
			Chests.settle();
			String lines = tooltip();
			assertTrue(lines.contains("Lager: 15 Stück in 1 Kiste") && lines.contains("Nächste: 340 64 300 (5 m)"), lines);
			String out = Host.run("hold minecraft:gold_ingot", "key key.multimod.kisten_hand", "tick");
			assertTrue(out.contains("Wegweiser: ") && out.contains("→ 340 64 300 (5 m)"), out);
			// The waypoint highlights exactly the recorded chest.
			assertEquals(List.of(pos), ChestHighlight.positions());
			// At z 301.5 the player counts as arrived, which ends the waypoint and its highlight.
			Chests.mc().field_1724.method_5814(340.5, 64, 301.5);
			assertTrue(Host.run("tick").contains("Ziel erreicht."));
			assertFalse(ChestHighlight.isActive());
		} finally {
			Chests.standAt(at);
			DropHiderConfig.kistenTooltip = mode;
			Host.run("hold minecraft:air");
			ChestHighlight.clear();
			Chests.remove(pos);
		}
	}

	@Test
	void fixedSpotWinsOverNearerStockAndWithoutWaypointTheChatSaysWhere() {
		class_2338 stock = Chests.place(345, 64, 300, "chest"), home = new class_2338(345, 64, 340);
		boolean waypoint = DropHiderConfig.kistenWaypoint;
		var at = Chests.standing();
		try {
			// From z 302.5 the stock chest is 2.5 blocks away and the fixed spot at z 340 is 37.5,
			// shown as 38 m.
			Chests.mc().field_1724.method_5814(345.5, 64, 302.5);
			Chests.record(stock, "gold_ingot 3");
			Host.run("tick 100"); // the stock is reloaded every 100 ticks
			Chests.settle();
			// The fixed spot is added after the stock has loaded, so the check below shows it
			// winning over the nearer chest.
			Kisten.addFixed(Chests.DIM, home, List.of(new Kisten.FixedItem("minecraft:gold_ingot", "minecraft:gold_ingot", "Gold")), false);
			DropHiderConfig.kistenWaypoint = false;
			String out = Host.run("hold minecraft:gold_ingot", "key key.multimod.kisten_hand");
			// Only the position and distance are checked, since the wording before the colon can
			// vary.
			assertTrue(out.contains(": 345 64 340 (38 m)"), out);
			assertFalse(ChestHighlight.isActive());
		} finally {
			Chests.standAt(at);
			DropHiderConfig.kistenWaypoint = waypoint;
			Host.run("hold minecraft:air");
			Kisten.removeFixed(Chests.DIM, home);
			Chests.remove(stock);
		}
	}

	private static String tooltip() {
		// Builds the tooltip of a fresh gold stack for the player and joins its line texts into
		// one string for the contains checks.
		return new class_1799(class_1802.field_8695).method_7950(class_1792.class_9635.field_51353, Chests.mc().field_1724,
				class_1836.field_41070).stream().map(t -> t.getString()).toList().toString();
	}
}
