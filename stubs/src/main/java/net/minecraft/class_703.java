// Stand-in for Minecraft's client.particle.Particle (plain, see README).
package net.minecraft;

public class class_703 {
}
