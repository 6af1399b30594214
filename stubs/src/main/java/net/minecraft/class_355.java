// Stand-in for Minecraft's client.gui.hud.PlayerListHud (plain, see README).
package net.minecraft;

public class class_355 {
	public class_2561 method_1918(class_640 a0) { return null; } // getPlayerName
}
