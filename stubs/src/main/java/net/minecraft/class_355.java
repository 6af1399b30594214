// Stand-in for Minecraft's client.gui.hud.PlayerListHud (plain, see README).
package net.minecraft;

/** The tab list. */
public class class_355 {
	/** An entry's name in the list: its tab-list name, else the profile name. */
	public class_2561 method_1918(class_640 entry) { // getPlayerName
		// The name is plain, without the team prefix and suffix or the spectator italics that the
		// game's list adds.
		return entry.method_2971() != null ? entry.method_2971() : class_2561.method_43470(entry.method_2966().name());
	}

	/** Host-facing: draws the list as the game's render does, each listed player's name (getPlayerName) a line, from the top. */
	public void hostRender(class_332 context) {
		class_310 mc = class_310.method_1551();
		int y = 10;
		for (class_640 entry : mc.method_1562().method_2880()) {
			context.method_27534(mc.field_1772, method_1918(entry), context.method_51421() / 2, y, -1);
			y += 9;
		}
	}
}
