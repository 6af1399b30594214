// Stand-in for Minecraft's net.minecraft.particle.ParticleEffect (plain, see README).
package net.minecraft;

public interface class_2394 {
	class_2396<?> method_10295(); // getType
}
