// Stand-in for Minecraft's text.TranslatableTextContent (plain, see README).
package net.minecraft;

public class class_2588 {
	public java.lang.String method_11022() { return null; } // getKey
}
