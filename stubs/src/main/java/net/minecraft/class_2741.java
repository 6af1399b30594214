// Stand-in for Minecraft's net.minecraft.state.property.Properties (plain, see README).
package net.minecraft;

public class class_2741 {
	public static final class_2754<class_2350> field_12481 = class_2754.method_11849("facing", class_2350.class, // HORIZONTAL_FACING
			class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
	public static final class_2754<class_2745> field_12506 = class_2754.method_11849("type", class_2745.class); // CHEST_TYPE
}
