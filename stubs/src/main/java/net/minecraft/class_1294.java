// Stand-in for Minecraft's entity.effect.StatusEffects (plain, see README).
package net.minecraft;

public class class_1294 {
}
