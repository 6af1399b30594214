// Stand-in for Minecraft's client.gui.screen.ingame.AbstractSignEditScreen (plain, see README).
package net.minecraft;

public class class_7743 {
	public java.lang.String[] field_40425; // messages
}
