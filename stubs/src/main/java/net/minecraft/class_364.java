// Stand-in for Minecraft's client.gui.Element (plain, see README).
package net.minecraft;

/** Something on a screen that takes mouse and key input. All input methods answer "not handled" by default. */
public interface class_364 {
	default void method_16014(double mouseX, double mouseY) { } // mouseMoved
	default boolean method_25402(class_11909 click, boolean doubled) { return false; } // mouseClicked
	default boolean method_25406(class_11909 click) { return false; } // mouseReleased
	default boolean method_25403(class_11909 click, double offsetX, double offsetY) { return false; } // mouseDragged
	default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; } // mouseScrolled
	default boolean method_25404(class_11908 input) { return false; } // keyPressed
	default boolean method_16803(class_11908 input) { return false; } // keyReleased
	default boolean method_25400(class_11905 input) { return false; } // charTyped
	default boolean method_25405(double mouseX, double mouseY) { return false; } // isMouseOver
	void method_25365(boolean focused); // setFocused
	boolean method_25370(); // isFocused
}
