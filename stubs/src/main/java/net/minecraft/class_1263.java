// Stand-in for Minecraft's inventory.Inventory (plain, see README).
package net.minecraft;

public class class_1263 {
	public class_1799 method_5438(int a0) { return null; } // getStack
	public int method_5439() { return 0; } // size
}
