// Stand-in for Minecraft's net.minecraft.world.chunk.EmptyChunk (plain, see README).
package net.minecraft;

public class class_2812 extends class_2818 {
	/**
	 * Takes coordinates and no biome, unlike Minecraft's EmptyChunk.
	 */
	public class_2812(class_1937 world, int x, int z) { super(world, x, z); }
}
