// Stand-in for Minecraft's client.gui.Drawable (plain, see README).
package net.minecraft;

public interface class_4068 {
	void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks); // render
}
