// Stand-in for Minecraft's component.type.BundleContentsComponent (plain, see README).
package net.minecraft;

public class class_9276 {
	public boolean method_57429() { return false; } // isEmpty
	public java.util.stream.Stream method_59707() { return null; } // stream
}
