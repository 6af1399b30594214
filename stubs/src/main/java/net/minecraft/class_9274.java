// Stand-in for Minecraft's net.minecraft.component.type.AttributeModifierSlot (plain, see README).
package net.minecraft;

import java.util.function.Predicate;

/**
 * The game's enum also has a BODY group, which is absent here.
 */
public enum class_9274 implements class_3542 {
	ANY("any", s -> true),
	MAINHAND("mainhand", s -> s == class_1304.field_6173),
	OFFHAND("offhand", s -> s == class_1304.field_6171),
	HAND("hand", s -> s == class_1304.field_6173 || s == class_1304.field_6171),
	FEET("feet", s -> s == class_1304.field_6166),
	LEGS("legs", s -> s == class_1304.field_6172),
	CHEST("chest", s -> s == class_1304.field_6174),
	HEAD("head", s -> s == class_1304.field_6169),
	ARMOR("armor", class_1304::method_46643);

	private final String name;
	private final Predicate<class_1304> slots;

	class_9274(String name, Predicate<class_1304> slots) {
		this.name = name;
		this.slots = slots;
	}

	public boolean method_57286(class_1304 slot) { return slots.test(slot); } // matches

	@Override
	public String method_15434() { return name; } // asString
}
