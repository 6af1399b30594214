// Stand-in for Minecraft's net.minecraft.block.entity.BlockEntity (plain, see README).
package net.minecraft;

public abstract class class_2586 {
	protected final class_2338 field_11867; // pos
	private class_2680 cachedState;

	/**
	 * Takes no block entity type here, unlike Minecraft's BlockEntity constructor.
	 */
	protected class_2586(class_2338 pos, class_2680 state) {
		this.field_11867 = pos;
		this.cachedState = state;
	}
}
