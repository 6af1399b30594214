// Stand-in for Minecraft's client.gui.screen.ingame.ScreenHandlerProvider (plain, see README).
package net.minecraft;

/** A screen that shows a screen handler. */
public interface class_3936<T extends class_1703> {
	T method_17577(); // getScreenHandler
}
