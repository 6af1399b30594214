// Stand-in for Minecraft's client.gui.screen.ingame.AnvilScreen (plain, see README).
package net.minecraft;

public class class_471 {
	public class_342 field_2821; // nameField
	public void method_2403(java.lang.String a0) { } // onRenamed
}
