// Stand-in for Minecraft's registry.Registry (plain, see README).
package net.minecraft;

public class class_2378 {
	public java.util.stream.Stream method_10220() { return null; } // stream
	public class_2960 method_10221(java.lang.Object a0) { return null; } // getId
	public java.util.Optional method_10223(class_2960 a0) { return null; } // getEntry
	public java.util.Set method_10235() { return null; } // getIds
	public boolean method_10250(class_2960 a0) { return false; } // containsId
	public java.lang.Object method_63535(class_2960 a0) { return null; } // get
}
