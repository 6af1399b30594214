// Stand-in for Minecraft's particle.ParticleEffect (plain, see README).
package net.minecraft;

public class class_2394 {
	public class_2396 method_10295() { return null; } // getType
}
