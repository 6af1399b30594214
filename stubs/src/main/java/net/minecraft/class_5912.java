// Stand-in for Minecraft's resource.ResourceFactory (plain, see README).
package net.minecraft;

public class class_5912 {
	public java.util.Optional method_14486(class_2960 a0) { return null; } // getResource
}
