// Stand-in for Minecraft's screen.ScreenHandlerListener (plain, see README).
package net.minecraft;

public class class_1712 {
	public void method_7635(class_1703 a0, int a1, class_1799 a2) { } // onSlotUpdate
}
