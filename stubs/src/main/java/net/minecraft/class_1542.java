// Stand-in for Minecraft's net.minecraft.entity.ItemEntity (plain, see README).
package net.minecraft;

public class class_1542 extends class_1297 {
	private class_1799 stack;

	/**
	 * Starts at rest and never moves; the game's item entity gets a small random starting velocity
	 * here.
	 */
	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		super(class_1299.field_6052, world);
		method_5814(x, y, z);
		this.stack = stack;
	}

	public class_1799 method_6983() { return stack; } // getStack
}
