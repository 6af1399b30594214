// Stand-in for Minecraft's scoreboard.Team (plain, see README).
package net.minecraft;

public class class_268 {
	public static class_5250 method_1142(class_270 a0, class_2561 a1) { return null; } // decorateName
}
