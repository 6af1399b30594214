/*
 * Shared helpers for the storage tests. They place blocks in the client world, open a container as
 * the server would after a right-click, and record it only once the tracker accepts scans. record
 * chains trackerReady, open, ten ticks, close and settle, and remove undoes it by forgetting the
 * record and placing air. settle drains the database thread and runs the client tasks it handed
 * back. The remaining helpers rebind keys around a body, move the player and turn printed screen
 * text into click commands.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_476;
import net.minecraft.class_7923;

/** Test help: storage blocks in the world, opened as the player does (right-click, then the server's chest menu). */
final class Chests {
	/**
	 * This dimension key is passed to isKnown and forgetAt and compared with
	 * ChestHighlight.dimension.
	 */
	static final String DIM = "minecraft:overworld";

	private Chests() {
	}

	static class_310 mc() {
		return Host.get().client;
	}

	static String world() {
		return WorldKey.current(mc()).key();
	}

	static class_2680 block(String id) {
		// Looks up the block by id and returns its default state, which place writes unchanged.
		return class_7923.field_41175.method_63535(class_2960.method_60654(id)).method_9564();
	}

	static class_2338 place(int x, int y, int z, String id) {
		class_2338 pos = new class_2338(x, y, z);
		mc().field_1687.method_8501(pos, block(id));
		return pos;
	}

	/** Waits until the tracker takes scans: it drops them for 3 s after every new world (other tests swap worlds). */
	static void trackerReady() {
		ChestTrackerManager.noteWorld(mc());
		try {
			// levelSince is a private static field, so it is read by reflection with a null
			// instance.
			var since = ChestTrackerManager.class.getDeclaredField("levelSince");
			since.setAccessible(true);
			// Sleeps until 3100 ms after levelSince, 100 ms past the 3 s window. For example, if
			// levelSince was 1000 ms ago it sleeps 2100 ms, and a wait already over is clamped to
			// 0.
			Thread.sleep(Math.max(0, since.getLong(null) + 3100 - System.currentTimeMillis()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller still sees the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** Right-click at pos, then the server opens a 3-row chest menu (titled like a vanilla chest) holding the item specs from slot 0 on. */
	static class_476 open(class_2338 pos, String... items) {
		Host.run("use " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260(), "menu 3 translate:container.chest");
		// Each item spec fills the next slot, starting from 0.
		for (int i = 0; i < items.length; i++) Host.run("slot " + i + " " + items[i]);
		// The cast expects the menu verb to have left a class_476 as the current screen.
		return (class_476) mc().field_1755;
	}

	/** Opens, ticks past the tracker's scan and closes: the chest is recorded as the player saw it. */
	static void record(class_2338 pos, String... items) {
		trackerReady();
		open(pos, items);
		// Ten ticks give the tracker time to scan the open menu before close.
		Host.run("tick 10", "close");
		settle();
	}

	/** Waits for the database thread, then runs what it handed back to the client thread. */
	static void settle() {
		// A no-op query is queued behind earlier work and returns once the database thread has
		// reached it.
		Database.query(c -> null, null);
		// After that, the tasks handed back to the client thread are run.
		mc().method_5383();
	}

	/** Forgets the chest and clears the block again. */
	static void remove(class_2338 pos) {
		ChestTrackerManager.forgetAt(mc(), DIM, pos);
		mc().field_1687.method_8501(pos, block("air"));
		// settle makes the forget finish before the next test reads the records.
		settle();
	}

	/** Runs body with the mod's key binding bound to keyName (most of them start unbound, as the player binds them). */
	static void bound(String id, String keyName, Runnable body) {
		Host.get();
		class_304 b = class_304.byId(id);
		class_3675.class_306 old = b.field_1655;
		// Binds the key named keyName, while old keeps the previous key so finally can restore it
		// even if body throws.
		b.method_1422(class_3675.class_307.field_1668.method_1447(class_3675.keyCode(keyName)));
		class_304.method_1426();
		try {
			body.run();
		} finally {
			b.method_1422(old);
			class_304.method_1426();
		}
	}

	/** Where the player stands now; hand it to {@link #standAt} when done. */
	static class_243 standing() {
		return mc().field_1724.method_73189();
	}

	static void standAt(class_243 at) {
		// Sets the position from the three coordinates of a value taken earlier from standing.
		mc().field_1724.method_5814(at.field_1352, at.field_1351, at.field_1350);
	}

	/** Clicks just inside the start of the first drawn text of a screen listing; returns what that printed. */
	static String clickText(String screen, String text) {
		return Host.run(clickAt(screen, text));
	}

	/** The click just inside the start of a text the screen drew. */
	static String clickAt(String screen, String text) {
		// Pattern.quote lets texts such as ⬆ or "Top-Kisten" match literally, and only the first
		// drawn match is used.
		Matcher m = Pattern.compile("text \\((\\d+),(\\d+)\\) #\\w+ \"" + Pattern.quote(text) + "\"").matcher(screen);
		assertTrue(m.find(), screen);
		// The offset of 3 px right and down lands inside the text, so text at (100,20) gives
		// "click 103 23".
		return "click " + (Integer.parseInt(m.group(1)) + 3) + " " + (Integer.parseInt(m.group(2)) + 3);
	}
}
