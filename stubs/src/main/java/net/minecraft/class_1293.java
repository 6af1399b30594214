// Stand-in for Minecraft's entity.effect.StatusEffectInstance (plain, see README).
package net.minecraft;

public class class_1293 {
	public int method_5578() { return 0; } // getAmplifier
}
