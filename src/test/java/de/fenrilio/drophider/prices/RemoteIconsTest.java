/*
 * Tests the remote icon loader. Drawing with a URL returns false until the image has been fetched,
 * and true once it is ready. The draw is recorded at the given position, and a null or missing URL
 * never draws. The test writes a blank PNG into the served directory and ticks the host until the
 * draw succeeds.
 */
package de.fenrilio.drophider.prices;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.ui.RemoteIcons;
import net.minecraft.class_332;

/** J56: a trade row's remote item icon is fetched once, then drawn; until then the row falls back. */
class RemoteIconsTest {
	@Test
	void drawsTheServedIconOnceLoadedAndFallsBackBefore() throws Exception {
		Host.get();
		// A blank 16×16 PNG is enough; only whether and where it is drawn is checked.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png",
				new File(System.getProperty("host.gameDir"), "served/icon.png"));
		String url = System.getProperty("host.served") + "icon.png";
		class_332 g = new class_332();
		assertFalse(RemoteIcons.draw(g, null, 0, 0));
		// The first draw only starts loading.
		assertFalse(RemoteIcons.draw(g, url, 4, 5), "still loading: fallback");
		boolean drawn = false;
		// Ticks for up to 100 × 50 ms, calling draw each time until it reports true.
		for (int i = 0; i < 100 && !drawn; i++, Thread.sleep(50)) {
			Host.run("tick");
			drawn = RemoteIcons.draw(g, url, 4, 5);
		}
		assertTrue(drawn);
		// The host canvas records the draw at the given position (4,5).
		assertTrue(g.hostLines().stream().anyMatch(l -> l.contains("(4,5)")), g.hostLines().toString());
		// A URL with no served file does not draw.
		assertFalse(RemoteIcons.draw(g, System.getProperty("host.served") + "missing.png", 0, 0));
	}
}
