// Stand-in for Minecraft's net.minecraft.util.hit.HitResult (plain, see README).
package net.minecraft;

public abstract class class_239 {
	protected final class_243 pos;

	protected class_239(class_243 pos) { this.pos = pos; }

	public abstract class_239.class_240 method_17783(); // getType

	/** Stand-in for net/minecraft/util/hit/HitResult$Type. */
	public enum class_240 {
		field_1333, // MISS
		field_1332, // BLOCK
		field_1331 // ENTITY
	}
}
