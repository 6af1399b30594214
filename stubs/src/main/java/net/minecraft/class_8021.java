// Stand-in for Minecraft's client.gui.widget.Widget (plain, see README).
package net.minecraft;

public class class_8021 {
	public int method_25364() { return 0; } // getHeight
	public int method_25368() { return 0; } // getWidth
	public void method_46419(int a0) { } // setY
	public void method_46421(int a0) { } // setX
	public int method_46426() { return 0; } // getX
	public int method_46427() { return 0; } // getY
}
