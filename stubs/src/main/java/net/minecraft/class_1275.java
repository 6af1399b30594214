// Stand-in for Minecraft's util.Nameable (plain, see README).
package net.minecraft;

public class class_1275 {
	public class_2561 method_5476() { return null; } // getDisplayName
	public class_2561 method_5477() { return null; } // getName
}
