// Stand-in for Litematica's fi.dy.masa.litematica.util.RayTraceUtils (plain, see README): its generic trace.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.world.SchematicWorldHandler;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

public final class RayTraceUtils {
	private RayTraceUtils() {
	}

	/**
	 * Walks the entity's look from its eyes block by block, up to {@code range}: the first block that is not air in
	 * {@code world} (a vanilla block) or, where the world has air, in the schematic world (a schematic block); else a
	 * miss. The three flags are taken as callers pass them; this trace doesn't vary with them.
	 */
	public static RayTraceWrapper getGenericTrace(class_1937 world, class_1297 entity, double range, boolean flag1,
			boolean flag2, boolean flag3) {
		class_1937 schematic = SchematicWorldHandler.getSchematicWorld();
		class_243 eye = entity.method_33571(), look = entity.method_5828(1f);
		double[] from = {eye.field_1352, eye.field_1351, eye.field_1350}, dir = {look.field_1352, look.field_1351, look.field_1350};
		int[] cell = new int[3], step = new int[3];
		// per axis: the distance along the look to the next block border, and from one border to the next
		double[] next = new double[3], delta = new double[3];
		int axis = 0;
		for (int i = 0; i < 3; i++) {
			cell[i] = (int) Math.floor(from[i]);
			step[i] = dir[i] > 0 ? 1 : -1;
			delta[i] = dir[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dir[i]);
			next[i] = dir[i] == 0 ? Double.POSITIVE_INFINITY : (dir[i] > 0 ? cell[i] + 1 - from[i] : from[i] - cell[i]) * delta[i];
			if (Math.abs(dir[i]) > Math.abs(dir[axis])) axis = i;
		}
		for (double t = 0; t <= range; ) {
			class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
			// Any block that is not air counts here as a full cube filling its cell. Litematica's
			// trace goes through the game's ray cast, which tests the block's outline shape.
			RayTraceWrapper.HitType type = !world.method_8320(pos).method_26215() ? RayTraceWrapper.HitType.VANILLA_BLOCK
					: schematic != null && !schematic.method_8320(pos).method_26215() ? RayTraceWrapper.HitType.SCHEMATIC_BLOCK : null;
			if (type != null) {
				return new RayTraceWrapper(type, new class_3965(eye.method_1019(look.method_1021(t)), side(axis, step[axis]), pos, t == 0));
			}
			axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
			t = next[axis];
			next[axis] += delta[axis];
			cell[axis] += step[axis];
		}
		return new RayTraceWrapper(RayTraceWrapper.HitType.MISS, null);
	}

	/** The side a ray stepping along that axis enters a block through. */
	private static class_2350 side(int axis, int step) {
		return switch (axis) {
			case 0 -> step > 0 ? class_2350.field_11039 : class_2350.field_11034;
			case 1 -> step > 0 ? class_2350.field_11033 : class_2350.field_11036;
			default -> step > 0 ? class_2350.field_11043 : class_2350.field_11035;
		};
	}

	/** A trace's result: what was hit and, for a block, where. */
	public static final class RayTraceWrapper {
		/**
		 * Only three kinds exist here. Litematica's HitType also has kinds for selection boxes and
		 * schematic placements.
		 */
		public enum HitType { MISS, VANILLA_BLOCK, SCHEMATIC_BLOCK }

		private final HitType type;
		private final class_3965 hit;

		RayTraceWrapper(HitType type, class_3965 hit) {
			this.type = type;
			this.hit = hit;
		}

		public HitType getHitType() {
			return type;
		}

		public class_3965 getBlockHitResult() {
			return hit;
		}
	}
}
