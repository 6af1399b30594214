// Stand-in for Minecraft's component.type.NbtComponent (plain, see README).
package net.minecraft;

public class class_9279 {
	public boolean method_57458() { return false; } // isEmpty
	public class_2487 method_57461() { return null; } // copyNbt
}
