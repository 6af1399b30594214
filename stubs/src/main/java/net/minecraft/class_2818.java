// Stand-in for Minecraft's net.minecraft.world.chunk.WorldChunk (plain, see README).
package net.minecraft;

public class class_2818 {
	private final class_1937 world;
	private final int x, z;

	/**
	 * Takes x and z, where Minecraft's WorldChunk takes a ChunkPos.
	 */
	public class_2818(class_1937 world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	@Override
	public String toString() { return getClass().getSimpleName() + "[" + x + ", " + z + "]"; }
}
