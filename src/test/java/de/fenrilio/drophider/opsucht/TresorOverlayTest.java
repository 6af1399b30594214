package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;
import de.fenrilio.drophider.storage.Database;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_476;

/** J66: "Tresor" shows all 10 pages as one grid; the last seen page contents are kept (DBDIR/tresor.dat). */
class TresorOverlayTest {
	@Test
	void tresorPagesAreShownTogetherAndKept() throws Exception {
		class_310 mc = Host.get().client;
		mc.method_22683().method_15997(1);
		try {
			class_476 s = open(3, "slot 0 diamond 5");
			Host.run("tick");
			String drawn = draw(s);
			assertTrue(drawn.contains("#FFFFB547 \"Tresor 3\""), "current page marked: " + drawn);
			assertTrue(drawn.contains("\"Tresor 1\"") && drawn.contains("\"Noch nicht geöffnet\""), drawn);

			String out = Host.run("click 300 80", "tick");
			assertTrue(out.contains("[click] slot=48 button=0 action=PICKUP"), "page 1 clicked → previous page: " + out);
			Menus.close();
			assertTrue(Files.size(Database.directory().resolve("tresor.dat")) > 0);

			s = open(1);
			Host.run("tick");
			assertTrue(draw(s).contains("item (") && draw(s).contains("5 minecraft:diamond"), "page 3 still shown while on page 1");
		} finally {
			Menus.close();
			mc.method_22683().method_15997(2);
		}
	}

	/** Opens the tresor page as the server does; the init hook (TresorScreenMixin) is played by hand. */
	private static class_476 open(int page, String... slots) {
		Host.run("menu 6 Tresor", "slot 49 paper name=\"Seite " + page + "\"");
		Host.run(slots);
		class_476 screen = (class_476) Host.get().client.field_1755;
		TresorOverlay.onInit(screen);
		screen.method_25423(screen.field_22789, screen.field_22790);
		int[] d = TresorOverlay.onInit(screen);
		assertNotNull(d);
		ContainerScreenAccess a = (ContainerScreenAccess) screen;
		a.multimod$setImageWidth(d[0]);
		a.multimod$setImageHeight(d[1]);
		a.multimod$setLeftPos(d[2]);
		a.multimod$setTopPos(d[3]);
		TresorOverlay.reposition(screen);
		return screen;
	}

	private static String draw(class_476 s) {
		class_332 g = new class_332();
		TresorOverlay.render(s, g, 0, 0);
		return String.join("\n", g.hostLines());
	}
}
