// Stand-in for Minecraft's net.minecraft.entity.player.PlayerAbilities (plain, see README).
package net.minecraft;

public class class_1656 {
	public boolean field_7478; // allowFlying
}
