// Stand-in for Minecraft's net.minecraft.component.ComponentMap (plain, see README).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public interface class_9323 {
	class_9323 field_49584 = new class_9324().method_57838(); // EMPTY

	<T> T method_58694(class_9331<? extends T> type); // get

	Set<class_9331<?>> method_57831(); // getTypes

	default <T> T method_58695(class_9331<? extends T> type, T fallback) { // getOrDefault
		T value = method_58694(type);
		return value != null ? value : fallback;
	}

	default boolean method_57832(class_9331<?> type) { // contains
		return method_58694(type) != null;
	}

	default int method_57830() { // size
		return method_57831().size();
	}

	/** Stand-in for net/minecraft/component/ComponentMap$Builder. */
	final class class_9324 {
		private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

		public <T> class_9324 method_57840(class_9331<T> type, T value) { // add
			if (value != null) values.put(type, value);
			else values.remove(type);
			return this;
		}

		public class_9323 method_57838() { // build
			Map<class_9331<?>, Object> map = Collections.unmodifiableMap(new LinkedHashMap<>(values));
			return new class_9323() {
				@Override
				@SuppressWarnings("unchecked")
				public <T> T method_58694(class_9331<? extends T> type) {
					return (T) map.get(type);
				}

				@Override
				public Set<class_9331<?>> method_57831() {
					return map.keySet();
				}

				@Override
				public boolean equals(Object o) {
					return o instanceof class_9323 other && other.method_57831().equals(map.keySet())
							&& map.entrySet().stream().allMatch(e -> e.getValue().equals(other.method_58694(e.getKey())));
				}

				@Override
				public int hashCode() {
					return map.hashCode();
				}

				@Override
				public String toString() {
					return map.toString();
				}
			};
		}
	}
}
