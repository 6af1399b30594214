// Stand-in for Minecraft's scoreboard.ScoreboardEntry (plain, see README).
package net.minecraft;

public class class_9011 {
	public boolean method_55385() { return false; } // hidden
	public class_2561 method_55387() { return null; } // name
}
