// Stand-in for Minecraft's world.WorldAccess (plain, see README).
package net.minecraft;

public class class_1936 {
	public void method_8406(class_2394 a0, double a1, double a2, double a3, double a4, double a5, double a6) { } // addParticle
	public class_5819 method_8409() { return null; } // getRandom
}
