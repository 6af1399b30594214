// Stand-in for Minecraft's particle.ParticleTypes (plain, see README).
package net.minecraft;

public class class_2398 {
}
