// Stand-in for Minecraft's screen.NamedScreenHandlerFactory (plain, see README).
package net.minecraft;

public class class_3908 {
	public class_2561 method_5476() { return null; } // getDisplayName
}
