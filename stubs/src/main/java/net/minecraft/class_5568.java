// Stand-in for Minecraft's net.minecraft.world.entity.EntityLike (plain, see README).
package net.minecraft;

public interface class_5568 {
	int method_5628(); // getId
	java.util.UUID method_5667(); // getUuid
	class_2338 method_24515(); // getBlockPos
}
