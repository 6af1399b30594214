/*
 * Exercises the Kisten menu opened by its key binding: building an area from two corners and
 * limiting recording to it, keeping an unreadable kisten.json as a .bak in a separate game
 * process, ignoring a click on a row scrolled out of the list, exporting totals per item, and
 * making dated backups. Every test clicks through screen dumps by label text. Each finally block
 * closes the screen and removes the areas, chests or settings it added, because Kisten state and
 * config fields outlive a single test.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import de.fenrilio.drophider.kisten.Kisten;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;

/** J107: key R opens the Kisten menu; an area drawn there limits recording to inside it. */
class KistenMenuTest {
	@Test
	void areaFromTwoCornersLimitsRecording() {
		// One chest lies inside the area built below (x 400 to 410) and one at x 420 outside it.
		class_2338 in = Chests.place(405, 64, 405, "chest"), out = Chests.place(420, 64, 405, "chest");
		boolean areasOnly = DropHiderConfig.kistenAreasOnly;
		var at = Chests.standing();
		try {
			Chests.clickText(Host.run("key key.multimod.kisten", "screen"), "Gebiete");
			// A corner is taken from where the player stands, so the player is moved before each
			// corner click. standing() and standAt() return the player to the starting place
			// afterwards.
			Chests.mc().field_1724.method_5814(400.5, 64, 400.5);
			Chests.clickText(Host.run("screen"), "Ecke 1 hier");
			Chests.mc().field_1724.method_5814(410.5, 64, 410.5);
			Chests.clickText(Host.run("screen"), "Ecke 2 hier");
			Chests.clickText(Host.run("screen"), "Gebiet anlegen");
			assertTrue(Host.run("screen").contains("\"Gebiet angelegt.\""));
			Host.run("close");
			DropHiderConfig.kistenAreasOnly = true;
			Chests.record(in, "iron_ingot 1");
			Chests.record(out, "iron_ingot 1");
			assertTrue(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, in));
			assertFalse(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, out));
		} finally {
			Host.run("close");
			Chests.standAt(at);
			DropHiderConfig.kistenAreasOnly = areasOnly;
			// The area is matched by its corners because the test does not choose its name.
			Kisten.world().areas.removeIf(a -> a.x1 == 400 && a.x2 == 410);
			Kisten.save();
			Chests.remove(in);
			Chests.remove(out);
		}
	}

	@Test
	void anUnreadableKistenJsonIsKeptAsBakWhenTheNextSaveReplacesIt() throws Exception {
		// kisten.json is read once a session, and this one has read it: a second game (the README's run command) starts on a broken one
		Path dir = Path.of("target/test-run-kisten").toAbsolutePath();
		// A directory of its own keeps the child game's config apart from the one this host has
		// already read.
		Path json = Files.createDirectories(dir.resolve("config/multimod")).resolve("kisten.json");
		Path bak = json.resolveSibling("kisten.json.bak");
		String broken = "{\"srv:localhost\": {\"areas\": [{\"name\": \"Lager\", \"x1\": 1,";
		Files.writeString(json, broken);
		Files.deleteIfExists(bak);
		// The child JVM gets this JVM's java agent, runtime and class path, so it runs the same
		// host.
		String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:"))
				.findFirst().orElseThrow();
		Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent, "-Dhost.gameDir=" + dir,
				"-Dhost.serve=" + dir.resolve("served"), "-Dmultimod.emotes=ws://localhost:1/emotes", "-cp", System.getProperty("java.class.path"),
				"host.StandInHost").redirectErrorStream(true).start();
		try {
			String screen = send(game, "key key.multimod.kisten", "screen");
			screen = send(game, Chests.clickAt(screen, "Gebiete"), "screen");
			// Every click position comes from the one screen read above, so the teleports, the
			// clicks and quit all go in a single batch.
			send(game, "tp 400.5 64 400.5", Chests.clickAt(screen, "Ecke 1 hier"), "tp 410.5 64 410.5", Chests.clickAt(screen, "Ecke 2 hier"),
					Chests.clickAt(screen, "Gebiet anlegen"), "quit");
			// The 30 second limit makes a child that never quits fail the test instead of hanging
			// it.
			assertTrue(game.waitFor(30, TimeUnit.SECONDS));
			// The new save holds the area's x2 of 410, and the broken text must survive unchanged
			// in the .bak.
			assertTrue(Files.readString(json).contains("\"x2\": 410"), Files.readString(json));
			assertTrue(Files.exists(bak), "no kisten.json.bak");
			assertEquals(broken, Files.readString(bak));
		} finally {
			game.destroyForcibly();
		}
	}

	/** Runs the lines in the other game; returns what it printed for them (up to the echo of a closing {@code tick 0}). */
	private static String send(Process game, String... lines) throws java.io.IOException {
		for (String line : lines) game.outputWriter().write(line + "\n");
		// The trailing tick 0 marks the end of this batch, so the reader below knows where the
		// output stops.
		game.outputWriter().write("tick 0\n");
		game.outputWriter().flush();
		StringBuilder out = new StringBuilder();
		// The loop stops at the echoed "> tick 0" or at end of stream. A child that does neither
		// would block the read.
		for (String l; (l = game.inputReader().readLine()) != null && !l.equals("> tick 0");) out.append(l).append('\n');
		return out.toString();
	}

	@Test
	void aClickAboveTheScrolledAreaListRemovesNothing() {
		Host.get();
		// Eight areas spaced 20 blocks apart on x give the Gebiete list enough rows to scroll.
		for (int i = 0; i < 8; i++) {
			Kisten.cornerDim = Chests.DIM;
			Kisten.corner1 = new class_2338(600 + 20 * i, 64, 600);
			Kisten.corner2 = new class_2338(610 + 20 * i, 64, 610);
			Kisten.addArea("Lager " + i);
		}
		// The count taken before the click is the baseline, so no single area has to be checked.
		int areas = Kisten.world().areas.size();
		try {
			Chests.clickText(Host.run("key key.multimod.kisten", "screen"), "Gebiete");
			// half a row down: the upper half of the first row, its ✕ too, is hidden above the list
			String out = Host.run("scroll 240 200 -0.5", "screen");
			Matcher x = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"✕\"\n  text \\(\\d+,\\d+\\) #\\w+ \"Lager 0\"").matcher(out);
			assertTrue(x.find(), out);
			// The click lands 3 right and 1 down from the ✕ label's drawn corner, inside the half
			// hidden above the list, so the area count must not change.
			Host.run("click " + (Integer.parseInt(x.group(1)) + 3) + " " + (Integer.parseInt(x.group(2)) + 1));
			assertEquals(areas, Kisten.world().areas.size());
		} finally {
			Host.run("close");
			// Removing by name prefix also clears areas left behind by an earlier failed run.
			Kisten.world().areas.removeIf(a -> a.name.startsWith("Lager "));
			Kisten.save();
		}
	}

	@Test
	void exportWritesTheTotalsPerItem() throws Exception {
		class_2338 a = Chests.place(430, 64, 405, "chest"), b = Chests.place(432, 64, 405, "barrel");
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("multimod/kisten-export");
		try {
			// 20 + 7 = 27 iron spread over 2 containers, and 5 gold in 1, give the expected rows
			// below.
			Chests.record(a, "iron_ingot 20", "gold_ingot 5");
			Chests.record(b, "iron_ingot 7");
			Chests.clickText(Host.run("key key.multimod.kisten", "screen"), "Optionen");
			Chests.clickText(Host.run("screen"), "Exportieren");
			// settle() comes before the directory is listed, and the check assumes the export file
			// is complete by then.
			Chests.settle();
			Path md;
			try (var files = Files.list(dir)) {
				// The greatest matching path in natural order is taken as the export to read.
				md = files.filter(p -> p.toString().endsWith("-summen.md")).max(Comparator.naturalOrder()).orElseThrow();
			}
			String text = Files.readString(md);
			// The order, iron row then gold row, is part of what is checked.
			assertTrue(text.contains("| item.minecraft.iron_ingot | 27 | 2 |\n| item.minecraft.gold_ingot | 5 | 1 |"), text);
		} finally {
			Host.run("close");
			Chests.remove(a);
			Chests.remove(b);
		}
	}

	@Test
	void backupCopiesTheDatabaseAndDropsOldCopies() throws Exception {
		Host.run("tick"); // joined: the daily backup on join runs once
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("multimod/kisten-backup");
		// Backup files are named by today's date followed by the database file name.
		Path today = dir.resolve(java.time.LocalDate.now() + "-" + Database.file().getFileName());
		waitFor(() -> Files.exists(today));
		Thread.sleep(200);
		Files.delete(today);
		// This copy's name carries an old date, and the manual backup must delete it.
		Path old = Files.writeString(dir.resolve("2000-01-01-kisten.json"), "[]");
		try {
			Chests.clickText(Host.run("key key.multimod.kisten", "screen"), "Optionen");
			Chests.clickText(Host.run("screen"), "Jetzt sichern");
			waitFor(() -> Files.exists(today) && !Files.exists(old));
		} finally {
			Host.run("close");
		}
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 60 times at 50 ms, about 3 seconds, then asserts once more so that a timeout
		// fails the test.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}
}
