// Stand-in for Minecraft's scoreboard.ScoreboardDisplaySlot (plain, see README).
package net.minecraft;

public class class_8646 {
}
