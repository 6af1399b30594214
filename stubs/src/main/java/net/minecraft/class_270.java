// Stand-in for Minecraft's net.minecraft.scoreboard.AbstractTeam (plain, see README).
package net.minecraft;

/**
 * Declares no members here, unlike Minecraft's AbstractTeam.
 */
public abstract class class_270 {
}
