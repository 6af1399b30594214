// Stand-in for Minecraft's net.minecraft.scoreboard.ScoreboardObjective (plain, see README).
package net.minecraft;

public class class_266 {
	private final class_269 scoreboard;
	private final String name;
	private final class_2561 displayName;

	/**
	 * Takes no criterion, render type or number format, unlike Minecraft's ScoreboardObjective.
	 */
	public class_266(class_269 scoreboard, String name, class_2561 displayName) {
		this.scoreboard = scoreboard;
		this.name = name;
		this.displayName = displayName;
	}

	public String method_1113() { return name; } // getName
	public class_2561 method_1114() { return displayName; } // getDisplayName
}
