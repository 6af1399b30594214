// Stand-in for Minecraft's scoreboard.ScoreboardObjective (plain, see README).
package net.minecraft;

public class class_266 {
}
