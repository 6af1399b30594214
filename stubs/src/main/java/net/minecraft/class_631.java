// Stand-in for Minecraft's net.minecraft.client.world.ClientChunkManager (plain, see README).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_631 {
	private final class_638 world;
	private final Map<Long, class_2818> chunks = new HashMap<>();

	public class_631(class_638 world) { this.world = world; }

	/** The loaded chunk, else an empty chunk when create is set, else null. */
	public class_2818 method_2857(int x, int z, class_2806 status, boolean create) { // getChunk
		// Each call makes a new empty chunk, not Minecraft's shared one.
		if (!world.isChunkLoaded(x, z)) return create ? new class_2812(world, x, z) : null;
		return chunks.computeIfAbsent((long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32,
				k -> new class_2818(world, x, z));
	}
}
