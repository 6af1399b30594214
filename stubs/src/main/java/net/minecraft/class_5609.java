// Stand-in for Minecraft's client.model.ModelData (plain, see README).
package net.minecraft;

public class class_5609 {
	public class_5610 method_32111() { return null; } // getRoot
}
