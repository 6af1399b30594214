// Stand-in for Minecraft's net.minecraft.entity.EntityType (plain, see README).
package net.minecraft;

import java.util.function.BiFunction;

/**
 * Entity types with their id, size and eye height (and how the host makes one alone, where it can); each is
 * registered in the entity-type registry.
 */
public class class_1299<T extends class_1297> {
	public static final class_1299<class_1657> field_6097 = register("player", null, 0.6f, 1.8f, 1.62f); // PLAYER
	public static final class_1299<class_1542> field_6052 = register("item", null, 0.25f, 0.25f, 0.2125f); // ITEM
	public static final class_1299<class_1531> field_6131 = register("armor_stand", class_1531::new, 0.5f, 1.975f, 1.7775f); // ARMOR_STAND
	public static final class_1299<class_8113.class_8115> field_42460 = register("block_display", class_8113.class_8115::new, 0f, 0f, 0f); // BLOCK_DISPLAY
	public static final class_1299<class_8113.class_8122> field_42456 = register("item_display", class_8113.class_8122::new, 0f, 0f, 0f); // ITEM_DISPLAY
	public static final class_1299<class_1577> field_6118 = register("guardian", class_1577::new, 0.85f, 0.85f, 0.425f); // GUARDIAN
	public static final class_1299<class_1550> field_6086 = register("elder_guardian", class_1550::new, 1.9975f, 1.9975f, 0.99875f); // ELDER_GUARDIAN

	private final String id;
	private final BiFunction<class_1299<T>, class_1937, T> factory;
	final float width;
	final float height;
	final float eyeHeight;

	private class_1299(String id, BiFunction<class_1299<T>, class_1937, T> factory, float width, float height, float eyeHeight) {
		this.id = id;
		this.factory = factory;
		this.width = width;
		this.height = height;
		this.eyeHeight = eyeHeight;
	}

	private static <T extends class_1297> class_1299<T> register(String id, BiFunction<class_1299<T>, class_1937, T> factory,
			float width, float height, float eyeHeight) {
		class_1299<T> type = new class_1299<>(id, factory, width, height, eyeHeight);
		class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), type);
		return type;
	}

	/** Host-facing: a new entity of this type in the world, not yet added (null for the player and item types). */
	public T create(class_1937 world) { return factory == null ? null : factory.apply(this, world); }

	public String method_5882() { return "entity.minecraft." + id; } // getTranslationKey
	public class_2561 method_5897() { return class_2561.method_43471(method_5882()); } // getName

	@Override
	public String toString() { return "minecraft:" + id; }
}
