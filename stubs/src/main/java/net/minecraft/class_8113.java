// Stand-in for Minecraft's entity.decoration.DisplayEntity (plain, see README).
package net.minecraft;

public class class_8113 {
	/** Stand-in for net/minecraft/entity/decoration/DisplayEntity$BlockDisplayEntity. */
	public static class class_8115 {
	}
	/** Stand-in for net/minecraft/entity/decoration/DisplayEntity$ItemDisplayEntity. */
	public static class class_8122 {
	}
}
