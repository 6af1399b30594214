package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.enderchest.EnderChestHub;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2653;
import net.minecraft.class_332;
import net.minecraft.class_3917;
import net.minecraft.class_490;

/** J108: the inventory sends /ec in the background, takes the ender chest window and shows, edits and moves it as a panel. */
class EnderChestHubTest {
	@Test
	void inventoryConnectsTheEnderChestAndWorksItAsAMovablePanel() {
		boolean auto = DropHiderConfig.ecHubAutoLoad;
		var mc = Chests.mc();
		try {
			DropHiderConfig.ecHubAutoLoad = true;
			assertTrue(Chests.printed(() -> mc.method_1507(new class_490(mc.field_1724))).contains("[to server] /ec"));
			// the server's window, as ClientPacketListenerMixin hands it over
			assertTrue(EnderChestHub.onOpenScreen(12, class_3917.field_17326, class_2561.method_43470("Enderkiste")));
			assertEquals(12, mc.field_1724.field_7512.field_7763);
			// a click on inventory slot 9, as InventoryHubMixin hands it over: slot 27 of the hub window
			String out = Chests.printed(() -> assertTrue(EnderChestHub.onSlotClicked(9, 0, class_1713.field_7790)));
			assertTrue(out.contains("[click] slot=27 button=0 action=PICKUP"), out);
			// the panel, drawn on every frame: the server's slot 3 shows at panel slot 3; a press there clicks that slot
			mc.field_1724.field_3944.method_11109(new class_2653(12, 1, 3, new class_1799(class_1802.field_8477, 5)));
			int[] p = panel(0, 0);
			assertTrue(lines.contains("item (" + (p[0] + 62) + "," + (p[1] + 18) + ") 5 minecraft:diamond"), lines);
			out = Chests.printed(() -> assertTrue(button(p[0] + 65, p[1] + 22, 1) && button(p[0] + 65, p[1] + 22, 0)));
			assertTrue(out.contains("[click] slot=3 button=0 action=PICKUP"), out);
			// the title bar drags it: mouse-drag events, then frames while GLFW reports the button up (ends after 3)
			assertTrue(button(p[0] + 100, p[1] + 5, 1));
			assertTrue(EnderChestHub.onDrag(new class_11909(p[0] + 60, p[1] + 25, new class_11910(0, 0))));
			var a = (ContainerScreenAccess) mc.field_1755;
			assertEquals(p[0] - 40 - a.multimod$leftPos(), DropHiderConfig.ecHubDx);
			assertEquals(p[1] + 20 - a.multimod$topPos(), DropHiderConfig.ecHubDy);
			for (int i = 0; i < 3; i++) panel(p[0] + 40, p[1] + 35);
			assertArrayEquals(new int[] {p[0] - 60, p[1] + 30}, panel(0, 0));
			assertTrue(button(0, 0, 0));
			Host.run("/multimod ec reset");
			assertArrayEquals(p, panel(0, 0));
			out = Host.run("close", "tick");
			assertTrue(out.contains("CloseHandledScreen syncId=12"), out);
			assertEquals(mc.field_1724.field_7498, mc.field_1724.field_7512);
		} finally {
			DropHiderConfig.ecHubAutoLoad = auto;
			Host.run("close", "tick");
			EnderChestHub.resetPosition();
		}
	}

	private static String lines;

	/** A frame of the inventory as InventoryHubMixin hands it to the hub; returns the panel's corner (from its title). */
	private static int[] panel(int mx, int my) {
		var s = (class_490) Chests.mc().field_1755;
		var a = (ContainerScreenAccess) s;
		class_332 g = new class_332();
		EnderChestHub.render(g, s, a.multimod$leftPos(), a.multimod$topPos(), a.multimod$imageWidth(), mx, my);
		lines = String.join("\n", g.hostLines());
		String title = class_2561.method_43471("hub.drophider.ec.title").getString();
		Matcher m = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"" + Pattern.quote(title) + "\"").matcher(lines);
		assertTrue(m.find(), lines);
		return new int[] {Integer.parseInt(m.group(1)) - 11, Integer.parseInt(m.group(2)) - 5};
	}

	/** The left button pressed (1) or released (0) at x, y, as MouseHubMixin hands it over; true = kept from the screen. */
	private static boolean button(int x, int y, int action) {
		Chests.mc().field_1729.moveTo(x, y);
		return EnderChestHub.onRawButton(new class_11910(0, 0), action);
	}
}
