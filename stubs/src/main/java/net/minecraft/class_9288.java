// Stand-in for Minecraft's component.type.ContainerComponent (plain, see README).
package net.minecraft;

public class class_9288 {
	public java.util.stream.Stream method_59712() { return null; } // streamNonEmpty
	public java.lang.Iterable method_59714() { return null; } // iterateNonEmpty
}
