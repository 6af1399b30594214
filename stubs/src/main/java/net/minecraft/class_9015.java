// Stand-in for Minecraft's net.minecraft.scoreboard.ScoreHolder (plain, see README).
package net.minecraft;

public interface class_9015 {
	String method_5820(); // getNameForScoreboard

	default class_2561 method_5476() { return class_2561.method_43470(method_5820()); } // getDisplayName
}
