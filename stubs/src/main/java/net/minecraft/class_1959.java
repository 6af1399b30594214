// Stand-in for Minecraft's net.minecraft.world.biome.Biome (plain, see README).
package net.minecraft;

public class class_1959 {
}
