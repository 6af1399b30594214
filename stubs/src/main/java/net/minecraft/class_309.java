// Stand-in for Minecraft's client.Keyboard (plain, see README).
package net.minecraft;

public class class_309 {
	public void method_1455(java.lang.String a0) { } // setClipboard
	public java.lang.String method_1460() { return null; } // getClipboard
}
