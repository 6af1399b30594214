// Stand-in for Minecraft's client.gui.screen.ingame.ScreenHandlerProvider (plain, see README).
package net.minecraft;

public class class_3936 {
	public class_1703 method_17577() { return null; } // getScreenHandler
}
