// Stand-in for Minecraft's net.minecraft.util.ActionResult (plain, see README).
package net.minecraft;

public sealed interface class_1269 permits class_1269.class_9857, class_1269.class_9859 {
	class_1269.class_9859 field_5811 = new class_9859(); // PASS
	class_1269.class_9857 field_5814 = new class_9857(); // FAIL

	/** Stand-in for net/minecraft/util/ActionResult$Fail. */
	record class_9857() implements class_1269 {
	}

	/** Stand-in for net/minecraft/util/ActionResult$Pass. */
	record class_9859() implements class_1269 {
	}
}
