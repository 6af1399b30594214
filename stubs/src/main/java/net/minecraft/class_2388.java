// Stand-in for Minecraft's particle.BlockStateParticleEffect (plain, see README).
package net.minecraft;

public class class_2388 {
}
