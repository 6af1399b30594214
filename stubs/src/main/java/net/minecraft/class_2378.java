// Stand-in for Minecraft's net.minecraft.registry.Registry (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** A plain id <-> value map; entries keep their registration order. */
public class class_2378<T> implements class_7225<T>, Iterable<T> {
	private final class_5321<? extends class_2378<T>> key;
	private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
	private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
	private final List<T> byRawId = new ArrayList<>();

	public class_2378(class_5321<? extends class_2378<T>> key) {
		this.key = key;
	}

	public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) { // register
		registry.add(id, value);
		return value;
	}

	public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) { // registerReference
		return registry.add(id, value);
	}

	private class_6880.class_6883<T> add(class_2960 id, T value) {
		// Only a repeated id throws; a value registered twice replaces its entry in the value map,
		// whereas the game's registry throws for a duplicate value too and refuses additions once
		// frozen, which never happens here.
		if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.method_29177());
		class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
		byId.put(id, ref);
		byValue.put(value, ref);
		byRawId.add(value);
		return ref;
	}

	public T method_63535(class_2960 id) { // get
		class_7923.bootstrap();
		class_6880.class_6883<T> ref = byId.get(id);
		return ref == null ? null : ref.comp_349();
	}

	public class_2960 method_10221(T value) { // getId
		class_7923.bootstrap();
		class_6880.class_6883<T> ref = byValue.get(value);
		return ref == null ? null : ref.method_40237().method_29177();
	}

	public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) { // getEntry
		class_7923.bootstrap();
		return Optional.ofNullable(byId.get(id));
	}

	@Override
	public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) { // getOptional
		return method_10223(key.method_29177());
	}

	public boolean method_10250(class_2960 id) { // containsId
		class_7923.bootstrap();
		return byId.containsKey(id);
	}

	public Set<class_2960> method_10235() { // getIds
		class_7923.bootstrap();
		return Collections.unmodifiableSet(byId.keySet());
	}

	public Stream<T> method_10220() { // stream
		class_7923.bootstrap();
		return byRawId.stream();
	}

	@Override
	public Iterator<T> iterator() {
		class_7923.bootstrap();
		return Collections.unmodifiableList(byRawId).iterator();
	}

	/** Puts {@code value} into {@code tag} (tags are plain sets of entries). */
	void bindTag(class_6862<T> tag, T value) {
		class_6880.class_6883<T> ref = byValue.get(value);
		if (ref != null) ref.tags.add(tag);
	}

	/** Whether {@code value}'s entry is in {@code tag}. */
	boolean isIn(T value, class_6862<T> tag) {
		class_6880.class_6883<T> ref = byValue.get(value);
		return ref != null && ref.tags.contains(tag);
	}

	@Override
	public String toString() {
		return "Registry[" + key.method_29177() + " (" + byRawId.size() + ")]";
	}
}
