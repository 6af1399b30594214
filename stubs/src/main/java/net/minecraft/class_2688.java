// Stand-in for Minecraft's state.State (plain, see README).
package net.minecraft;

public class class_2688 {
	public java.lang.Comparable method_11654(class_2769 a0) { return null; } // get
	public boolean method_28498(class_2769 a0) { return false; } // contains
}
