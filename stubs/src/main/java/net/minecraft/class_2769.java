// Stand-in for Minecraft's net.minecraft.state.property.Property (plain, see README).
package net.minecraft;

import java.util.List;

/** A block state property: a name and its values (the first is the default). */
public abstract class class_2769<T extends Comparable<T>> {
	/**
	 * Compared by identity here, while Minecraft's Property compares by name and value class.
	 */
	private final String name;

	protected class_2769(String name) {
		this.name = name;
	}

	public String method_11899() { return name; } // getName

	public abstract List<T> method_11898(); // getValues

	public abstract String method_11901(T value); // name

	@Override
	public String toString() {
		return "Property{name=" + name + ", values=" + method_11898() + "}";
	}
}
