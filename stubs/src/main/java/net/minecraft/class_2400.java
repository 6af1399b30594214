// Stand-in for Minecraft's net.minecraft.particle.SimpleParticleType (plain, see README).
package net.minecraft;

/** A particle type without parameters: it is its own effect. */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
	@Override
	public class_2400 method_10295() { return this; } // getType
}
