// Stand-in for Minecraft's util.StringIdentifiable (plain, see README).
package net.minecraft;

public class class_3542 {
	public java.lang.String method_15434() { return null; } // asString
}
