// Stand-in for Minecraft's net.minecraft.scoreboard.ScoreboardDisplaySlot (plain, see README).
package net.minecraft;

public enum class_8646 {
	/**
	 * The game also has list, below-name and team sidebar slots.
	 */
	field_45157 // SIDEBAR
}
