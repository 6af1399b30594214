// Stand-in for Minecraft's client.gui.ParentElement (plain, see README).
package net.minecraft;

public class class_4069 {
	public void method_25395(class_364 a0) { } // setFocused
	public java.util.List method_25396() { return null; } // children
}
