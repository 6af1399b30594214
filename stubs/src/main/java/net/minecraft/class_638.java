// Stand-in for Minecraft's net.minecraft.client.world.ClientWorld (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_638 extends class_1937 {
	private final class_634 networkHandler;
	private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
	private final class_269 scoreboard = new class_269();
	private final class_631 chunkManager = new class_631(this);

	/** Host-facing: the world the network handler's server sent, under that dimension key. */
	public class_638(class_634 networkHandler, class_5321<class_1937> registryKey) {
		super(registryKey, true);
		this.networkHandler = networkHandler;
	}

	@Override public class_5455 method_30349() { return networkHandler.method_29091(); } // getRegistryManager
	@Override public class_269 method_8428() { return scoreboard; } // getScoreboard
	public class_631 method_2935() { return chunkManager; } // getChunkManager

	/** Host-facing: adds the entity (players included) to the world. */
	public void addEntity(class_1297 entity) { entities.put(entity.method_5628(), entity); }

	/** Host-facing: removes the entity with that id. */
	public void removeEntity(int id) { entities.remove(id); }

	/** Host-facing: one tick of world time and entity age. */
	public void tick() {
		time++;
		for (class_1297 e : entities.values()) e.field_6012++;
	}

	public Iterable<class_1297> method_18112() { return Collections.unmodifiableCollection(entities.values()); } // getEntities
	@Override public class_1297 method_8469(int id) { return entities.get(id); } // getEntityById

	@Override
	public List<class_742> method_18456() { // getPlayers
		List<class_742> players = new ArrayList<>();
		for (class_1297 e : entities.values()) if (e instanceof class_742 p) players.add(p);
		return players;
	}

	/** A particle of the world: handed to the client's particle manager. */
	@Override
	public void method_8406(class_2394 parameters, double x, double y, double z, double vx, double vy, double vz) { // addParticle
		class_310.method_1551().field_1713.method_3056(parameters, x, y, z, vx, vy, vz);
	}

	/** The particles of a broken block: nothing is drawn, they are printed ("[particles] block break X, Y, Z ID"). */
	@Override
	public void method_31595(class_2338 pos, class_2680 state) { // addBlockBreakParticles
		System.out.println("[particles] block break " + pos.method_23854() + " " + class_7923.field_41175.method_10221(state.method_26204()));
	}

	/** The crack particles on the side of a block being mined: printed ("[particles] block breaking X, Y, Z SIDE"). */
	public void method_74254(class_2338 pos, class_2350 side) { // addBlockBreakingParticles (newer name, from the mixin)
		System.out.println("[particles] block breaking " + pos.method_23854() + " " + side);
	}

	/** Plays the sound through the client's sound manager. */
	@Override
	public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) { // playSound
		class_310.method_1551().method_1483().method_4873(
				new class_1109(sound, category, volume, pitch, x, y, z, false));
	}
}
