// Stand-in for Minecraft's net.minecraft.world.World (plain, see README).
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blocks the host sets are kept per position (air elsewhere); a chunk counts as loaded once the
 * host loads it or sets a block in it. Heights are the overworld's (-64 to 319).
 */
public abstract class class_1937 implements class_1936 {
	private final class_5321<class_1937> registryKey;
	private final boolean isClient;
	private final class_5819 random = class_5819.method_43047();
	private final Map<class_2338, class_2680> blocks = new HashMap<>();
	private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
	private final Set<Long> loadedChunks = new HashSet<>();
	/** Host-facing: the biome at every position (an entry without a key unless the host sets one). */
	public class_6880<class_1959> biome = class_6880.method_40223(new class_1959());
	/** Host-facing: the world time in ticks. */
	public long time;

	protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
		this.registryKey = registryKey;
		this.isClient = isClient;
	}

	public class_5321<class_1937> method_27983() { return registryKey; } // getRegistryKey
	@Override public boolean method_8608() { return isClient; } // isClient
	@Override public class_5819 method_8409() { return random; } // getRandom
	public long method_75260() { return time; } // the world time (newer name, from its callers)
	/**
	 * Fixed overworld limits here; the game takes the bottom and the height of a world from its
	 * dimension type.
	 */
	@Override public int method_31607() { return -64; } // getBottomY
	@Override public int method_31600() { return 319; } // getTopYInclusive
	@Override public class_6880<class_1959> method_23753(class_2338 pos) { return biome; } // getBiome

	@Override
	public class_2680 method_8320(class_2338 pos) { // getBlockState
		class_2680 state = blocks.get(pos);
		// Every position the host has not set reads as plain air, even above or below the height
		// limits, where the game gives void air instead.
		return state != null ? state : class_2246.field_10124.method_9564();
	}

	/** Sets the block; the host builds its world through this. */
	public boolean method_8501(class_2338 pos, class_2680 state) { // setBlockState
		class_2338 key = new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
		blocks.put(key, state);
		// Always returns true and marks the chunk loaded, with no height check, unlike the game's
		// setBlockState, which returns false for positions outside the height limits.
		loadChunk(key.method_10263() >> 4, key.method_10260() >> 4);
		return true;
	}

	@Override public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); } // getBlockEntity

	/** Host-facing: puts a block entity at the position. */
	public void setBlockEntity(class_2338 pos, class_2586 blockEntity) {
		blockEntities.put(new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260()), blockEntity);
	}

	/** Host-facing: marks the chunk at these chunk coordinates as loaded. */
	public void loadChunk(int chunkX, int chunkZ) { loadedChunks.add(chunkKey(chunkX, chunkZ)); }

	public boolean isChunkLoaded(int chunkX, int chunkZ) { return loadedChunks.contains(chunkKey(chunkX, chunkZ)); }

	private static long chunkKey(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

	public boolean method_8477(class_2338 pos) { return isChunkLoaded(pos.method_10263() >> 4, pos.method_10260() >> 4); } // isPosLoaded

	public abstract class_269 method_8428(); // getScoreboard
	public abstract class_1297 method_8469(int id); // getEntityById

	/** Particles are not drawn by the stand-in host. */
	@Override
	public void method_8406(class_2394 parameters, double x, double y, double z, double vx, double vy, double vz) { } // addParticle

	public void method_31595(class_2338 pos, class_2680 state) { } // addBlockBreakParticles

	public void method_8547(double x, double y, double z, double vx, double vy, double vz, List<class_9283> explosions) { } // addFireworkParticle

	public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) { } // playSound
}
