// Stand-in for Minecraft's client.particle.ParticleManager (plain, see README): no particle factories are registered, so no particle is created; each one asked for is printed.
package net.minecraft;

/** Adds particles: the stand-in has no particle factories, so it prints "[particle] TYPE" for each particle asked for. */
public class class_702 {
	public class_703 method_3056(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) { // addParticle
		return method_3055(effect, x, y, z, vx, vy, vz);
	}

	public class_703 method_3055(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) { // createParticle
		System.out.println("[particle] " + class_7923.field_41180.method_10221(effect.method_10295()));
		return null; // like Minecraft for a type without a registered factory
	}
}
