// Stand-in for Minecraft's client.gui.Element (plain, see README).
package net.minecraft;

public class class_364 {
	public boolean method_16803(int a0, int a1, int a2) { return false; } // keyReleased
	public void method_25365(boolean a0) { } // setFocused
	public boolean method_25370() { return false; } // isFocused
	public boolean method_25400(char a0, int a1) { return false; } // charTyped
	public boolean method_25401(double a0, double a1, double a2, double a3) { return false; } // mouseScrolled
	public boolean method_25402(double a0, double a1, int a2) { return false; } // mouseClicked
	public boolean method_25403(double a0, double a1, int a2, double a3, double a4) { return false; } // mouseDragged
	public boolean method_25404(int a0, int a1, int a2) { return false; } // keyPressed
	public boolean method_25405(double a0, double a1) { return false; } // isMouseOver
	public boolean method_25406(double a0, double a1, int a2) { return false; } // mouseReleased
}
