// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributeInstance (plain, see README).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
	private final class_6880<class_1320> type;
	private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
	/**
	 * Nothing sets the base value here; the game's instance lets it change and caches the computed
	 * value.
	 */
	private double baseValue;

	public class_1324(class_6880<class_1320> type) {
		this.type = type;
		this.baseValue = type.comp_349().method_6169();
	}

	public void method_26835(class_1322 modifier) { // addTemporaryModifier
		if (modifiers.putIfAbsent(modifier.id(), modifier) != null)
			throw new IllegalArgumentException("Modifier is already applied on this attribute!");
	}

	public boolean method_6196(class_2960 id) { return modifiers.containsKey(id); } // hasModifier
	public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; } // removeModifier

	/** Base value, plus the added values, times the base multipliers, times each total multiplier. */
	public double method_6194() { // getValue
		double value = baseValue;
		for (class_1322 m : modifiers.values())
			if (m.comp_2450() == class_1322.class_1323.field_6328) value += m.comp_2449();
		double result = value;
		for (class_1322 m : modifiers.values())
			if (m.comp_2450() == class_1322.class_1323.field_6330) result += value * m.comp_2449();
		for (class_1322 m : modifiers.values())
			if (m.comp_2450() == class_1322.class_1323.field_6331) result *= 1.0 + m.comp_2449();
		return type.comp_349().method_6165(result);
	}
}
