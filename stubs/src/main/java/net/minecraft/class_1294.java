// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffects (plain, see README).
package net.minecraft;

public class class_1294 {
	public static final class_6880<class_1291> field_5904 = class_6880.method_40223(new class_1291("effect.minecraft.speed")); // SPEED
	public static final class_6880<class_1291> field_5909 = class_6880.method_40223(new class_1291("effect.minecraft.slowness")); // SLOWNESS
}
