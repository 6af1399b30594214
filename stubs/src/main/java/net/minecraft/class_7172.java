// Stand-in for Minecraft's client.option.SimpleOption (plain, see README).
package net.minecraft;

public class class_7172 {
	public java.lang.Object method_41753() { return null; } // getValue
}
