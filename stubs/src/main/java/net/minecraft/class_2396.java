// Stand-in for Minecraft's particle.ParticleType (plain, see README).
package net.minecraft;

public class class_2396 {
}
