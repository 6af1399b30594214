/*
 * Checks the red outlines around known empty containers. A HUD frame is rendered with the eyes at
 * a chosen point, and the box the world drew is read back. An empty chest is outlined while a
 * barrel holding a diamond is not. A double chest's box spans both halves, a chest replaced by
 * another block is forgotten once the world has been stable, and a far chest draws nothing.
 * refresh must run after recording and before render, because the outline only appears on the
 * second tracker refresh.
 */
package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2745;

/** J103: known empty containers get a red outline, drawn after the world. */
class EmptyMarkersTest {
	@Test
	void outlinesAKnownEmptyChestButNotAFullOne() {
		// The coordinates lie far from other tests' blocks, so only these containers are near the
		// camera.
		class_2338 empty = Chests.place(5000, 64, 5000, "chest");
		class_2338 full = Chests.place(5003, 64, 5000, "barrel");
		try {
			Chests.record(empty);
			Chests.record(full, "diamond 1");
			refresh();
			// edges stand 0.08 outside the block: x 5000-5000.5-0.08, y 64-65-0.08, z 5000-4995-0.08
			assertBox(new float[]{-0.58f, -1.08f, 4.92f, 0.58f, 0.08f, 6.08f}, render(new class_243(5000.5, 65, 4995)));
		} finally {
			Chests.remove(empty);
			Chests.remove(full);
		}
	}

	@Test
	void doubleChestSpansBothHalvesGoneOnesAreForgottenFarOnesSkipped() throws Exception {
		class_2338 left = new class_2338(5100, 64, 5100), right = new class_2338(5101, 64, 5100);
		var chest = Chests.block("chest").method_11657(class_2281.field_10768, class_2350.field_11043);
		Chests.mc().field_1687.method_8501(left, chest.method_11657(class_2281.field_10770, class_2745.field_12574));
		Chests.mc().field_1687.method_8501(right, chest.method_11657(class_2281.field_10770, class_2745.field_12571));
		class_2338 gone = Chests.place(5104, 64, 5100, "chest"), filler = Chests.place(5106, 64, 5100, "chest");
		try {
			Chests.record(left);
			Chests.record(gone);
			Chests.record(filler);
			// the tracker forgets nothing until the world has been stable for 10 s
			while (!ChestTrackerManager.worldStable(10_000)) Thread.sleep(200);
			Chests.place(5104, 64, 5100, "dirt");
			Chests.place(5106, 64, 5100, "stone");
			refresh();
			// The double chest spans x 5100 to 5102, so maxX is 5102.08 - 5100.5 = 1.58, and the
			// other bounds match the single chest.
			assertBox(new float[]{-0.58f, -1.08f, 4.92f, 1.58f, 0.08f, 6.08f}, render(new class_243(5100.5, 65, 5095)));
			assertFalse(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, gone));
			// The chest replaced by stone is still known, while the one replaced by dirt is
			// forgotten.
			assertTrue(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, filler));
			// From z 5030 the chest is 70 blocks away and nothing is drawn, so render returns
			// null.
			assertNull(render(new class_243(5100.5, 65, 5030)));
		} finally {
			for (class_2338 p : new class_2338[]{left, right, gone, filler}) Chests.remove(p);
		}
	}

	/** Two tracker refreshes (every 20 ticks): the first loads the stored containers, the second outlines. */
	static void refresh() {
		// The first refresh runs, and settle then lets the loaded records reach the client thread.
		Host.run("tick 20");
		Chests.settle();
		Host.run("tick 20");
	}

	/**
	 * Captures the six corner values of the first world box the HUD verb prints.
	 */
	private static final Pattern WORLD = Pattern.compile(
			"world \\d+ vertices \\(([-\\d.]+),([-\\d.]+),([-\\d.]+)\\)-\\(([-\\d.]+),([-\\d.]+),([-\\d.]+)\\)");

	/**
	 * A frame (the HUD verb draws the world first) with the player's eyes at cam, facing north (yaw 180, so the printed
	 * box is relative to the eyes and unturned): {minX, minY, minZ, maxX, maxY, maxZ} of what the world drew, null if nothing.
	 */
	static float[] render(class_243 cam) {
		var p = Chests.mc().field_1724;
		class_243 at = Chests.standing();
		float yaw = p.method_36454(), pitch = p.method_36455();
		// Moves the feet so the eyes land on cam, by subtracting the offset of method_33571 from
		// the standing position.
		Chests.standAt(cam.method_1020(p.method_33571().method_1020(at)));
		// Yaw 180 and pitch 0 face level north, so the printed box needs no rotation to compare.
		p.method_36456(180f);
		p.method_36457(0f);
		try {
			Matcher m = WORLD.matcher(Host.run("hud"));
			// A missing world line means no outline was drawn, which callers treat as nothing
			// drawn.
			if (!m.find()) return null;
			float[] b = new float[6];
			for (int i = 0; i < 6; i++) b[i] = Float.parseFloat(m.group(i + 1));
			return b;
		} finally {
			// Position, yaw and pitch are restored even if the HUD run throws.
			Chests.standAt(at);
			p.method_36456(yaw);
			p.method_36457(pitch);
		}
	}

	static void assertBox(float[] want, float[] got) {
		assertNotNull(got, "nothing drawn");
		// Each bound is allowed 0.006 of slack for the rounding of printed floats.
		for (int i = 0; i < 6; i++) assertEquals(want[i], got[i], 0.006, java.util.Arrays.toString(got));
	}
}
