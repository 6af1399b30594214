// Stand-in for Minecraft's net.minecraft.state.property.EnumProperty (plain, see README).
package net.minecraft;

import java.util.List;

public final class class_2754<T extends Enum<T>> extends class_2769<T> {
	private final List<T> values;

	private class_2754(String name, List<T> values) {
		super(name);
		this.values = List.copyOf(values);
	}

	@SafeVarargs
	public static <T extends Enum<T>> class_2754<T> method_11849(String name, Class<T> type, T... values) { // of
		return new class_2754<>(name, values.length == 0 ? List.of(type.getEnumConstants()) : List.of(values));
	}

	@Override
	public List<T> method_11898() { return values; } // getValues

	/**
	 * Falls back to name() for enums without class_3542 here, unlike Minecraft, whose EnumProperty
	 * only takes StringIdentifiable enums.
	 */
	@Override
	public String method_11901(T value) { // name
		return value instanceof class_3542 s ? s.method_15434() : value.name();
	}
}
