// Stand-in for Minecraft's particle.DustParticleEffect (plain, see README).
package net.minecraft;

public class class_2390 {
}
