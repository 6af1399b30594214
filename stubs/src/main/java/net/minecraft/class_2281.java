// Stand-in for Minecraft's net.minecraft.block.ChestBlock (plain, see README).
package net.minecraft;

public class class_2281 extends class_2248 {
	public static final class_2754<class_2350> field_10768 = class_2741.field_12481; // FACING
	public static final class_2754<class_2745> field_10770 = class_2741.field_12506; // CHEST_TYPE

	public class_2281(class_4970.class_2251 settings) {
		// Only FACING and CHEST_TYPE are declared here; the game's chest also has a WATERLOGGED
		// property.
		super(settings.properties(field_10768, field_10770));
	}

	/** The direction from this half of a double chest to the other half. */
	public static class_2350 method_9758(class_2680 state) { // getFacing
		class_2350 facing = state.method_11654(field_10768);
		class_2350 clockwise = facing.method_10170();
		// counter-clockwise: three turns clockwise
		return state.method_11654(field_10770) == class_2745.field_12574 ? clockwise : clockwise.method_10170().method_10170();
	}
}
