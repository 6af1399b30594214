// Stand-in for Minecraft's net.minecraft.world.chunk.ChunkStatus (plain, see README).
package net.minecraft;

public class class_2806 {
	/**
	 * Only FULL exists here; Minecraft's ChunkStatus also has the earlier stages.
	 */
	public static final class_2806 field_12803 = new class_2806("full"); // FULL

	private final String id;

	private class_2806(String id) { this.id = id; }

	@Override
	public String toString() { return id; }
}
