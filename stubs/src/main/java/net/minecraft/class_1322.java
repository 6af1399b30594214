// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributeModifier (plain, see README).
package net.minecraft;

public record class_1322(class_2960 id, double comp_2449, class_1322.class_1323 comp_2450) {
	/** Stand-in for net/minecraft/entity/attribute/EntityAttributeModifier$Operation. */
	public enum class_1323 {
		field_6328, // ADD_VALUE
		field_6330, // ADD_MULTIPLIED_BASE
		field_6331 // ADD_MULTIPLIED_TOTAL
	}
}
