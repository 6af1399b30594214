// Stand-in for Litematica's fi.dy.masa.litematica.world.SchematicWorldHandler (plain, see README).
package fi.dy.masa.litematica.world;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_742;

/** The loaded schematic as a world of its own, apart from the client world: only the blocks placed into it. */
public final class SchematicWorldHandler {
	private static class_1937 world;

	private SchematicWorldHandler() {
	}

	/** The schematic world, or null while no schematic is loaded. */
	public static class_1937 getSchematicWorld() {
		return world;
	}

	/** Host-facing: puts the block into the schematic world, loading an empty schematic first when none is loaded. */
	public static void setBlock(class_2338 pos, class_2680 state) {
		if (world == null) world = new class_1937(null, true) {
			private final class_269 scoreboard = new class_269();

			@Override public class_269 method_8428() { return scoreboard; } // getScoreboard
			// No entities here. Litematica's schematic world keeps the entities of the loaded
			// schematic.
			@Override public class_1297 method_8469(int id) { return null; } // getEntityById: no entities
			@Override public List<class_742> method_18456() { return List.of(); } // getPlayers: none
			@Override public class_5455 method_30349() { return class_310.method_1551().field_1687.method_30349(); } // getRegistryManager
		};
		world.method_8501(pos, state);
	}

	/** Host-facing: unloads the schematic. */
	public static void unload() {
		world = null;
	}
}
