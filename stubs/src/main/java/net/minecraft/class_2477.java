// Stand-in for Minecraft's util.Language (plain, see README).
package net.minecraft;

public class class_2477 {
	public java.lang.String method_4679(java.lang.String a0, java.lang.String a1) { return null; } // get
}
