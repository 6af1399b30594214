// Stand-in for Minecraft's net.minecraft.item.Item (plain, see README).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_1792 implements class_1935 {
	/** The item of each block that has one (filled when block items are made). */
	static final Map<class_2248, class_1792> field_8003 = new HashMap<>(); // BLOCK_ITEMS

	private final class_9323 components;
	private final String translationKey;

	public class_1792(class_1793 settings) {
		class_2960 id = settings.key;
		// A missing id gives "item.unregistered" here; the game throws when an item's id is not
		// set.
		this.translationKey = id == null ? "item.unregistered" : (settings.blockPrefixed ? "block." : "item.") + id.method_12836() + "." + id.method_12832().replace('/', '.');
		class_9323.class_9324 b = new class_9323.class_9324();
		b.method_57840(class_9334.field_50071, 64);
		b.method_57840(class_9334.field_49632, class_9290.field_49340);
		b.method_57840(class_9334.field_49633, class_9304.field_49385);
		b.method_57840(class_9334.field_49639, 0);
		b.method_57840(class_9334.field_49636, class_9285.field_49326);
		b.method_57840(class_9334.field_50073, class_1814.field_8906);
		b.method_57840(class_9334.field_56400, class_10712.field_56318);
		b.method_57840(class_9334.field_50239, class_2561.method_43471(translationKey));
		if (id != null) b.method_57840(class_9334.field_54199, id);
		settings.components.forEach((type, value) -> put(b, type, value));
		this.components = b.method_57838();
	}

	@SuppressWarnings("unchecked")
	private static <T> void put(class_9323.class_9324 b, class_9331<T> type, Object value) {
		b.method_57840(type, (T) value);
	}

	@Override
	public class_1792 method_8389() { return this; } // asItem

	public class_9323 method_57347() { return components; } // getComponents

	public class_1799 method_7854() { return new class_1799(this); } // getDefaultStack

	public int method_7882() { return components.method_58695(class_9334.field_50071, 1); } // getMaxCount

	public class_2561 method_63680() { // getName
		return components.method_58695(class_9334.field_50239, class_2561.method_43471(translationKey));
	}

	public class_6880.class_6883<class_1792> method_40131() { // getRegistryEntry
		// Looks the item up in the registry and throws if it is absent; the game's item keeps its
		// own entry.
		return class_7923.field_41178.method_10223(class_7923.field_41178.method_10221(this)).orElseThrow();
	}

	public Optional<class_5632> method_32346(class_1799 stack) { // getTooltipData
		return Optional.empty();
	}

	public boolean method_7886(class_1799 stack) { // hasGlint
		return stack.method_7942() || !stack.method_58695(class_9334.field_49643, class_9304.field_49385).method_57543();
	}

	@Override
	public String toString() {
		class_2960 id = class_7923.field_41178.method_10221(this);
		return id == null ? "unregistered item" : id.method_12832();
	}

	/** Stand-in for net/minecraft/item/Item$Settings. */
	public static class class_1793 {
		class_2960 key;
		boolean blockPrefixed;
		final Map<class_9331<?>, Object> components = new java.util.LinkedHashMap<>();

		public class_1793() {}

		<T> class_1793 component(class_9331<T> type, T value) {
			components.put(type, value);
			return this;
		}

		class_1793 maxCount(int n) {
			return component(class_9334.field_50071, n);
		}

		class_1793 maxDamage(int n) {
			component(class_9334.field_50072, n);
			component(class_9334.field_50071, 1);
			return component(class_9334.field_49629, 0);
		}

		class_1793 rarity(class_1814 rarity) {
			return component(class_9334.field_50073, rarity);
		}
	}

	/** Stand-in for net/minecraft/item/Item$TooltipContext. */
	public interface class_9635 {
		class_9635 field_51353 = new class_9635() {}; // DEFAULT
	}
}
