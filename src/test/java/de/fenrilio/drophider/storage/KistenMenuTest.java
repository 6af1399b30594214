package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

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
		class_2338 in = Chests.place(405, 64, 405, "chest"), out = Chests.place(420, 64, 405, "chest");
		boolean areasOnly = DropHiderConfig.kistenAreasOnly;
		var at = Chests.standing();
		try {
			Chests.clickText(Host.run("key key.multimod.kisten", "screen"), "Gebiete");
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
			Kisten.world().areas.removeIf(a -> a.x1 == 400 && a.x2 == 410);
			Kisten.save();
			Chests.remove(in);
			Chests.remove(out);
		}
	}

	@Test
	void exportWritesTheTotalsPerItem() throws Exception {
		class_2338 a = Chests.place(430, 64, 405, "chest"), b = Chests.place(432, 64, 405, "barrel");
		Path dir = FabricLoader.getInstance().getConfigDir().resolve("multimod/kisten-export");
		try {
			Chests.record(a, "iron_ingot 20", "gold_ingot 5");
			Chests.record(b, "iron_ingot 7");
			Chests.clickText(Host.run("key key.multimod.kisten", "screen"), "Optionen");
			Chests.clickText(Host.run("screen"), "Exportieren");
			Chests.settle();
			Path md;
			try (var files = Files.list(dir)) {
				md = files.filter(p -> p.toString().endsWith("-summen.md")).max(Comparator.naturalOrder()).orElseThrow();
			}
			String text = Files.readString(md);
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
		Path today = dir.resolve(java.time.LocalDate.now() + "-" + Database.file().getFileName());
		waitFor(() -> Files.exists(today));
		Thread.sleep(200);
		Files.delete(today);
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
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}
}
