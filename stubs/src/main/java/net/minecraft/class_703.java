// Stand-in for Minecraft's client.particle.Particle (plain, see README): the type particle calls hand back.
package net.minecraft;

public abstract class class_703 {
}
