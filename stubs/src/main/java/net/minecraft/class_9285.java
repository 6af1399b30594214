// Stand-in for Minecraft's net.minecraft.component.type.AttributeModifiersComponent (plain, see README).
package net.minecraft;

import java.util.List;

public record class_9285(List<class_9285.class_9287> comp_2393) { // modifiers
	public static final class_9285 field_49326 = new class_9285(List.of()); // DEFAULT

	/** Stand-in for net/minecraft/component/type/AttributeModifiersComponent$Entry. */
	public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) { // attribute, modifier, slot
	}
}
