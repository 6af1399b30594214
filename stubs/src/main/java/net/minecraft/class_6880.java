// Stand-in for Minecraft's net.minecraft.registry.entry.RegistryEntry (plain, see README).
package net.minecraft;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public interface class_6880<T> {
	T comp_349(); // value

	Optional<class_5321<T>> method_40230(); // getKey

	boolean method_40220(class_6862<T> tag); // isIn

	default boolean method_55838(class_6880<T> other) { // matches
		return this == other || (method_40230().isPresent() && method_40230().equals(other.method_40230()));
	}

	static <T> class_6880<T> method_40223(T value) { // of
		return new class_6881<>(value);
	}

	/** Stand-in for net/minecraft/registry/entry/RegistryEntry$Direct. */
	record class_6881<T>(T comp_349) implements class_6880<T> {
		@Override
		public Optional<class_5321<T>> method_40230() { return Optional.empty(); }

		@Override
		public boolean method_40220(class_6862<T> tag) { return false; }
	}

	/** Stand-in for net/minecraft/registry/entry/RegistryEntry$Reference. */
	class class_6883<T> implements class_6880<T> {
		private final class_5321<T> key;
		private final T value;
		final Set<class_6862<T>> tags = new HashSet<>();

		class_6883(class_5321<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public T comp_349() { return value; } // value

		public class_5321<T> method_40237() { return key; } // registryKey

		@Override
		public Optional<class_5321<T>> method_40230() { return Optional.of(key); }

		/**
		 * Tags never added give false here, while Minecraft's Reference throws as long as its tags
		 * are unbound.
		 */
		@Override
		public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }

		@Override
		public String toString() {
			return "Reference{" + key + "=" + value + "}";
		}
	}
}
