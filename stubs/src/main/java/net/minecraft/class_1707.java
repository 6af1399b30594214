// Stand-in for Minecraft's screen.GenericContainerScreenHandler (plain, see README).
package net.minecraft;

public class class_1707 {
	public int method_17388() { return 0; } // getRows
}
