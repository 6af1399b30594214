// Stand-in for Minecraft's resource.Resource (plain, see README).
package net.minecraft;

public class class_3298 {
	public java.io.InputStream method_14482() { return null; } // getInputStream
}
