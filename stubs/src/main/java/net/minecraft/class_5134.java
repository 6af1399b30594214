// Stand-in for Minecraft's net.minecraft.entity.attribute.EntityAttributes (plain, see README).
package net.minecraft;

public class class_5134 {
	public static final class_6880<class_1320> field_23719 = class_6880.method_40223( // MOVEMENT_SPEED
			new class_1320("attribute.name.movement_speed", 0.7, 0.0, 1024.0));
	public static final class_6880<class_1320> field_47760 = class_6880.method_40223( // SCALE
			new class_1320("attribute.name.scale", 1.0, 0.0625, 16.0));

	/** The attributes every living entity has here. */
	static final java.util.List<class_6880<class_1320>> LIVING = java.util.List.of(field_23719, field_47760);
}
