// Stand-in for Minecraft's net.minecraft.component.ComponentType (plain, see README).
package net.minecraft;

/** A data component type; its id comes from the component-type registry. */
public final class class_9331<T> {
	/** How values of a type are written to / read from NBT (stacks are stored as NBT by the mod). */
	interface Nbt<T> {
		class_2520 write(T value);

		/** Reads a value; throws IllegalArgumentException for input it cannot read. */
		T read(class_2520 nbt, class_7225.class_7874 registries);
	}

	final Nbt<T> nbt;

	class_9331(Nbt<T> nbt) {
		this.nbt = nbt;
	}

	@Override
	public String toString() {
		class_2960 id = class_7923.field_49658.method_10221(this);
		return id == null ? "<unregistered component>" : id.toString();
	}
}
