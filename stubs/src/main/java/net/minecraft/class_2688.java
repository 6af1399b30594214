// Stand-in for Minecraft's net.minecraft.state.State (plain, see README).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/** An owner (a block) with a value for each of its properties. */
public abstract class class_2688<O, S> {
	protected final O field_24739; // owner
	private final Map<class_2769<?>, Comparable<?>> entries;
	private final BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory;

	protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
		this.field_24739 = owner;
		this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
		this.factory = factory;
	}

	public <T extends Comparable<T>> T method_11654(class_2769<T> property) { // get
		Comparable<?> value = entries.get(property);
		if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_24739);
		return castValue(value);
	}

	@SuppressWarnings("unchecked")
	private static <T> T castValue(Object value) {
		return (T) value;
	}

	public boolean method_28498(class_2769<?> property) { // contains
		return entries.containsKey(property);
	}

	public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) { // with
		if (!entries.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
		if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
		Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(entries);
		copy.put(property, value);
		// Builds a new state on every call, even when the value is unchanged; Minecraft returns
		// this or a shared, precomputed state, so identity comparison works there but only equals
		// works here.
		return factory.apply(field_24739, copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2688<?, ?> s && s.field_24739 == field_24739 && s.entries.equals(entries);
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(field_24739) + entries.hashCode();
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public String toString() {
		StringBuilder b = new StringBuilder(String.valueOf(field_24739));
		if (!entries.isEmpty()) {
			b.append('[');
			boolean first = true;
			for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
				b.append(first ? "" : ",").append(e.getKey().method_11899()).append('=').append(((class_2769) e.getKey()).method_11901(e.getValue()));
				first = false;
			}
			b.append(']');
		}
		return b.toString();
	}
}
