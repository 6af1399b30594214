// Stand-in for Minecraft's client.particle.ParticleManager (plain, see README): no particle factories are registered, so no particle is created.
package net.minecraft;

public class class_702 {
	public class_703 method_3056(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) { // addParticle
		return method_3055(effect, x, y, z, vx, vy, vz);
	}

	public class_703 method_3055(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) { // createParticle
		return null; // like Minecraft for a type without a registered factory
	}
}
