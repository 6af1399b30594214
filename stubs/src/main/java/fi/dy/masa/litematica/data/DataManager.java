// Stand-in for Litematica's fi.dy.masa.litematica.data.DataManager (plain, see README): the render layer range.
package fi.dy.masa.litematica.data;

import net.minecraft.class_2338;

public final class DataManager {
	private static final LayerRange ALL = new LayerRange();

	private DataManager() {
	}

	/** The layers shown: all of them. */
	public static LayerRange getRenderLayerRange() {
		return ALL;
	}

	/** A range of shown layers; with all layers shown every position is in it. */
	public static final class LayerRange {
		private LayerRange() {
		}

		public boolean isPositionWithinRange(class_2338 pos) {
			// Always true here. Litematica's range tests the position against the chosen layers.
			return true;
		}
	}
}
