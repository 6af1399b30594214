// Stand-in for Minecraft's net.minecraft.registry.DefaultedRegistry (plain, see README).
package net.minecraft;

/** A registry whose lookups by an unknown id give the entry registered under the default id. */
public class class_7922<T> extends class_2378<T> {
	private final class_2960 defaultId;

	public class_7922(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
		super(key);
		this.defaultId = defaultId;
	}

	@Override
	public T method_63535(class_2960 id) { // get
		T value = id == null ? null : super.method_63535(id);
		return value != null ? value : super.method_63535(defaultId);
	}

	@Override
	public class_2960 method_10221(T value) { // getId
		class_2960 id = super.method_10221(value);
		return id != null ? id : defaultId;
	}
}
