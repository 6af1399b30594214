package de.fenrilio.drophider.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.chesttracker.ChestTrackerManager;
import de.fenrilio.drophider.mixin.WorldRendererMixin;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2745;
import net.minecraft.class_4184;

/** J103: known empty containers get a red outline, drawn through the world-render hook. */
class EmptyMarkersTest {
	@Test
	void outlinesAKnownEmptyChestButNotAFullOne() throws Exception {
		class_2338 empty = Chests.place(5000, 64, 5000, "chest");
		class_2338 full = Chests.place(5003, 64, 5000, "barrel");
		try {
			Chests.record(empty);
			Chests.record(full, "diamond 1");
			refresh();
			float[] box = bounds(render(new class_243(5000.5, 65, 4995)));
			// edges stand 0.08 outside the block: x 5000-5000.5-0.08, y 64-65-0.08, z 5000-4995-0.08
			assertBox(new float[]{-0.58f, -1.08f, 4.92f, 0.58f, 0.08f, 6.08f}, box);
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
			assertBox(new float[]{-0.58f, -1.08f, 4.92f, 1.58f, 0.08f, 6.08f}, bounds(render(new class_243(5100.5, 65, 5095))));
			assertFalse(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, gone));
			assertTrue(ChestTrackerManager.isKnown(Chests.mc(), Chests.DIM, filler));
			assertTrue(render(new class_243(5100.5, 65, 5030)).isEmpty());
		} finally {
			for (class_2338 p : new class_2338[]{left, right, gone, filler}) Chests.remove(p);
		}
	}

	/** Two tracker refreshes (every 20 ticks): the first loads the stored containers, the second outlines. */
	static void refresh() {
		Host.run("tick 20");
		Chests.settle();
		Host.run("tick 20");
	}

	/** What the world renderer does after drawing the world: the hook runs with the camera at cam. */
	static List<Vector3f> render(class_243 cam) throws Exception {
		class_4184 camera = Chests.mc().field_1773.method_19418();
		class_243 pos = camera.method_71156();
		float yaw = camera.method_19330(), pitch = camera.method_19329();
		camera.method_19322(cam);
		camera.method_19325(180f, 0f);
		List<Vector3f> drawn = Chests.mc().method_22940().method_23000().drawnVertices();
		drawn.clear();
		try {
			Method hook = WorldRendererMixin.class.getDeclaredMethod("drophider$renderChestBoxes", CallbackInfo.class);
			hook.setAccessible(true);
			hook.invoke(new WorldRendererMixin() {}, new CallbackInfo("method_22710", false));
			return new ArrayList<>(drawn);
		} finally {
			camera.method_19322(pos);
			camera.method_19325(yaw, pitch);
			drawn.clear();
		}
	}

	/** {minX, minY, minZ, maxX, maxY, maxZ} of the drawn vertices, relative to the camera. */
	static float[] bounds(List<Vector3f> v) {
		assertTrue(!v.isEmpty(), "nothing drawn");
		float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for (Vector3f p : v) {
			b[0] = Math.min(b[0], p.x); b[1] = Math.min(b[1], p.y); b[2] = Math.min(b[2], p.z);
			b[3] = Math.max(b[3], p.x); b[4] = Math.max(b[4], p.y); b[5] = Math.max(b[5], p.z);
		}
		return b;
	}

	static void assertBox(float[] want, float[] got) {
		for (int i = 0; i < 6; i++) assertEquals(want[i], got[i], 1e-3, java.util.Arrays.toString(got));
	}
}
