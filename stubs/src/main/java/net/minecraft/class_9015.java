// Stand-in for Minecraft's scoreboard.ScoreHolder (plain, see README).
package net.minecraft;

public class class_9015 {
	public class_2561 method_5476() { return null; } // getDisplayName
}
