// Stand-in for Minecraft's scoreboard.Scoreboard (plain, see README).
package net.minecraft;

public class class_269 {
	public class_268 method_1164(java.lang.String a0) { return null; } // getScoreHolderTeam
	public java.util.Collection method_1184(class_266 a0) { return null; } // getScoreboardEntries
	public class_266 method_1189(class_8646 a0) { return null; } // getObjectiveForSlot
}
