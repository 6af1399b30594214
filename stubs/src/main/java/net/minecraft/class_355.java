// Stand-in for Minecraft's client.gui.hud.PlayerListHud (plain, see README).
package net.minecraft;

/** The tab list. */
public class class_355 {
	/** An entry's name in the list: its tab-list name, else the profile name. */
	public class_2561 method_1918(class_640 entry) { // getPlayerName
		return entry.method_2971() != null ? entry.method_2971() : class_2561.method_43470(entry.method_2966().name());
	}
}
