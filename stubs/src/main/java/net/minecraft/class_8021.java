// Stand-in for Minecraft's client.gui.widget.Widget (plain, see README).
package net.minecraft;

/** Something with a position and a size. */
public interface class_8021 {
	void method_46421(int x); // setX
	void method_46419(int y); // setY
	int method_25368(); // getWidth
	int method_25364(); // getHeight
	int method_46426(); // getX
	int method_46427(); // getY

	default void method_48229(int x, int y) { // setPosition
		method_46421(x);
		method_46419(y);
	}
}
