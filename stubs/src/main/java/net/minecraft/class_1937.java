// Stand-in for Minecraft's world.World (plain, see README).
package net.minecraft;

public class class_1937 {
	public class_5321 method_27983() { return null; } // getRegistryKey
	public void method_31595(class_2338 a0, class_2680 a1) { } // addBlockBreakParticles
	public class_269 method_8428() { return null; } // getScoreboard
	public class_1297 method_8469(int a0) { return null; } // getEntityById
	public boolean method_8477(class_2338 a0) { return false; } // isPosLoaded
	public void method_8486(double a0, double a1, double a2, class_3414 a3, class_3419 a4, float a5, float a6, boolean a7) { } // playSound
	public void method_8547(double a0, double a1, double a2, double a3, double a4, double a5, java.util.List a6) { } // addFireworkParticle
}
