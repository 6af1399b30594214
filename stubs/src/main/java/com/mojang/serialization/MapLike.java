// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapLike (working replacement, see README).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

/** Read access to a map-shaped value of some DynamicOps. */
public interface MapLike<T> {
	/** The value under {@code key}, null if absent. */
	T get(T key);

	T get(String key);

	Stream<Pair<T, T>> entries();

	static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
		return new MapLike<>() {
			@Override
			public T get(T key) {
				return map.get(key);
			}

			@Override
			public T get(String key) {
				return get(ops.createString(key));
			}

			@Override
			public Stream<Pair<T, T>> entries() {
				return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
			}

			@Override
			public String toString() {
				return "MapLike[" + map + "]";
			}
		};
	}
}
