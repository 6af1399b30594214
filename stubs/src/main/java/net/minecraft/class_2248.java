// Stand-in for Minecraft's net.minecraft.block.Block (plain, see README).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
	private final String translationKey;
	private final class_2680 defaultState;

	public class_2248(class_4970.class_2251 settings) {
		super(settings);
		class_2960 id = settings.key;
		// A block built without an id gets this fallback key here, while the game's block
		// constructor throws when the id is not set.
		this.translationKey = id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
		Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
		for (class_2769<?> p : settings.properties) values.put(p, p.method_11898().get(0));
		this.defaultState = new class_2680(this, values);
	}

	public final class_2680 method_9564() { return defaultState; } // getDefaultState

	public class_5250 method_9518() { return class_2561.method_43471(translationKey); } // getName

	@Override
	public class_1792 method_8389() { // asItem
		class_7923.bootstrap();
		return class_1792.field_8003.getOrDefault(this, class_1802.field_8162);
	}

	@Override
	public String toString() {
		class_2960 id = class_7923.field_41175.method_10221(this);
		return "Block{" + id + "}";
	}
}
