// Stand-in for Minecraft's net.minecraft.component.ComponentChanges (plain, see README).
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Changes against an item's default components: a value set, or a component removed (empty). */
public final class class_9326 {
	public static final class_9326 field_49588 = new class_9326(Map.of()); // EMPTY

	public static final Codec<class_9326> field_49589 = new Codec<>() { // CODEC
		@Override
		public <T> DataResult<T> encode(class_9326 input, DynamicOps<T> ops, T prefix) {
			return DataResult.success(fromNbt(ops, input.toNbt()));
		}

		@Override
		public <T> DataResult<Pair<class_9326, T>> decode(DynamicOps<T> ops, T input) {
			try {
				return DataResult.success(Pair.of(fromNbt(toNbt(ops, input), registries(ops)), ops.empty()));
			} catch (IllegalArgumentException e) {
				return DataResult.error(e::getMessage);
			}
		}

		@Override
		public String toString() {
			return "DataComponentPatch";
		}
	};

	private final Map<class_9331<?>, Optional<?>> changes;

	class_9326(Map<class_9331<?>, Optional<?>> changes) {
		this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
	}

	/** The changes: a present value is set, an empty one removes the component. */
	Map<class_9331<?>, Optional<?>> changes() {
		return changes;
	}

	public boolean method_57848() { // isEmpty
		return changes.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9326 c && c.changes.equals(changes);
	}

	@Override
	public int hashCode() {
		return changes.hashCode();
	}

	@Override
	public String toString() {
		return changes.toString();
	}

	// --- NBT form: {"minecraft:custom_name": ..., "!minecraft:lore": {}} ---

	@SuppressWarnings({"unchecked", "rawtypes"})
	class_2487 toNbt() {
		class_2487 out = new class_2487();
		changes.forEach((type, value) -> {
			class_2960 id = class_7923.field_49658.method_10221(type);
			if (id == null) return;
			if (value.isEmpty()) {
				out.method_10566("!" + id, new class_2487());
			} else if (type.nbt != null) {
				out.method_10566(id.toString(), ((class_9331.Nbt) type.nbt).write(value.get()));
			}
			// components without an NBT form in this stand-in are left out
		});
		return out;
	}

	static class_9326 fromNbt(class_2520 nbt, class_7225.class_7874 registries) {
		if (!(nbt instanceof class_2487 c)) throw new IllegalArgumentException("Not a map: " + nbt);
		Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();
		for (String key : c.method_10541()) {
			boolean removed = key.startsWith("!");
			class_2960 id = class_2960.method_12829(removed ? key.substring(1) : key);
			class_9331<?> type = id == null ? null : class_7923.field_49658.method_63535(id);
			if (type == null) throw new IllegalArgumentException("No component with type: \"" + key + "\"");
			if (removed) {
				changes.put(type, Optional.empty());
			} else {
				// Types registered with no NBT form, such as food, tool, equippable, profile and
				// attribute_modifiers, make decoding fail here, while the game reads these through
				// their codecs.
				if (type.nbt == null) throw new IllegalArgumentException("Component " + id + " can't be read here");
				changes.put(type, Optional.of(type.nbt.read(c.method_10580(key), registries)));
			}
		}
		return changes.isEmpty() ? field_49588 : new class_9326(changes);
	}

	// --- shared by the stack codecs ---

	/** The registries carried by registry ops, else the client's. */
	static class_7225.class_7874 registries(DynamicOps<?> ops) {
		return ops instanceof class_6903<?> r ? r.registries() : class_5455.host();
	}

	static <T> class_2520 toNbt(DynamicOps<T> ops, T input) {
		return input instanceof class_2520 e ? e : ops.convertTo(class_2509.field_11560, input);
	}

	@SuppressWarnings("unchecked")
	static <T> T fromNbt(DynamicOps<T> ops, class_2520 nbt) {
		DynamicOps<?> base = ops instanceof class_6903<?> r ? r.delegate() : ops;
		return base == class_2509.field_11560 ? (T) nbt : class_2509.field_11560.convertTo(ops, nbt);
	}
}
