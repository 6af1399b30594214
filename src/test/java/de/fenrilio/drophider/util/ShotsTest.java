/*
 * Makes two small PNGs in the run folder's screenshots directory, opens the SHOTS tab and works it
 * through Host clicks and key presses, reading click positions back from the screen printout. The
 * newer file is expected first. Four DELETE presses remove it while the older file stays. finally
 * closes the screen and deletes whatever files remain.
 */
package de.fenrilio.drophider.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.gui.DropHiderTabScreen;

import net.minecraft.class_310;

/** J135: the screenshot browser lists the run folder's screenshots as thumbnails, shows one large, opens it and deletes it after the confirmations. */
class ShotsTest {
	@Test
	void browseViewOpenAndDelete() throws Exception {
		class_310 mc = Host.get().client;
		Path dir = mc.field_1697.toPath().resolve("screenshots");
		Files.createDirectories(dir);
		Path old = png(dir.resolve("2024-01-01_10.00.00.png")), shot = png(dir.resolve("2024-01-02_10.00.00.png"));
		// Gives the first file an older modification time than the second, which was just written.
		Files.setLastModifiedTime(old, java.nio.file.attribute.FileTime.fromMillis(1_000_000_000_000L));
		mc.method_1507(DropHiderTabScreen.create(DropHiderTabScreen.Category.SHOTS, null, null));
		try {
			String out = Host.run("screen");
			// Polls up to 50 times, 20 ms apart, while the list still shows its loading text.
			for (int i = 0; i < 50 && out.contains("lädt …"); i++) {
				Thread.sleep(20);
				out = Host.run("screen");
			}
			assertTrue(out.contains("\"2 Screenshots · Klick") && out.contains("texture "), out);
			// Takes the first texture's top-left corner as the click point; "texture
			// (12,40)-(76,76) …" becomes "12 40".
			String card = out.substring(out.indexOf("texture (") + 9).replaceFirst("(?s)^(\\d+),(\\d+)\\).*", "$1 $2");
			out = Host.run("click " + card, "screen");
			assertTrue(out.contains("\"1/2 · 2024-01-02_10.00.00.png"), out);
			assertTrue(Host.run("click " + at(out, "Öffnen")).contains("[open] " + shot));
			out = Host.run("press DELETE", "press DELETE", "press DELETE", "screen");
			assertTrue(out.contains("Letzte Chance! (3/3)") && Files.exists(shot), out);
			out = Host.run("press DELETE", "screen");
			assertTrue(out.contains("Gelöscht: 2024-01-02_10.00.00.png") && out.contains("\"1/1 · 2024-01-01"), out);
			assertFalse(Files.exists(shot));
			assertTrue(Files.exists(old));
		} finally {
			mc.method_1507(null);
			Files.deleteIfExists(old);
			Files.deleteIfExists(shot);
		}
	}

	private static Path png(Path p) throws Exception {
		ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", p.toFile());
		return p;
	}

	private static String at(String printout, String text) {
		// Reads the first coordinate pair of the line that draws the text, so "button
		// (300,200)-(360,220) \"Öffnen\"" gives "300 200".
		for (String l : printout.split("\n"))
			if (l.contains("\"" + text)) return l.replaceFirst("^\\s*\\w+ \\((-?\\d+),(-?\\d+)\\).*", "$1 $2");
		throw new AssertionError(text + " not drawn: " + printout);
	}
}
