// Stand-in for Minecraft's net.minecraft.entity.decoration.DisplayEntity (plain, see README).
package net.minecraft;

public abstract class class_8113 extends class_1297 {
	protected class_8113(class_1299<?> type, class_1937 world) {
		super(type, world);
	}

	/** Stand-in for net/minecraft/entity/decoration/DisplayEntity$BlockDisplayEntity. */
	public static class class_8115 extends class_8113 {
		public class_8115(class_1299<?> type, class_1937 world) { super(type, world); }
	}

	/** Stand-in for net/minecraft/entity/decoration/DisplayEntity$ItemDisplayEntity. */
	public static class class_8122 extends class_8113 {
		public class_8122(class_1299<?> type, class_1937 world) { super(type, world); }
	}
}
