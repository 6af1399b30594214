// Stand-in for Litematica's fi.dy.masa.litematica.materials.MaterialCache (plain, see README).
package fi.dy.masa.litematica.materials;

import net.minecraft.class_1799;
import net.minecraft.class_2680;

/** The item a schematic block is built from. */
public final class MaterialCache {
	private static final MaterialCache INSTANCE = new MaterialCache();

	private MaterialCache() {
	}

	public static MaterialCache getInstance() {
		return INSTANCE;
	}

	/** One of the block's item (empty for a block without one, as air). */
	public class_1799 getRequiredBuildItemForState(class_2680 state) {
		// Always the block's own item. Litematica's cache maps some states to other items.
		return new class_1799(state.method_26204().method_8389());
	}
}
