// Stand-in for Minecraft's registry.DynamicRegistryManager (plain, see README).
package net.minecraft;

public class class_5455 {
	public class_2378 method_30530(class_5321 a0) { return null; } // get
}
