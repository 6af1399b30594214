// Stand-in for Minecraft's net.minecraft.world.WorldAccess (plain, see README).
package net.minecraft;

public interface class_1936 extends class_1924, class_4538 {
	void method_8406(class_2394 parameters, double x, double y, double z, double vx, double vy, double vz); // addParticle
	class_5819 method_8409(); // getRandom
}
