// Stand-in for Minecraft's net.minecraft.entity.effect.StatusEffect (plain, see README).
package net.minecraft;

public class class_1291 {
	private final String translationKey;

	public class_1291(String translationKey) { this.translationKey = translationKey; }

	@Override
	public String toString() { return translationKey; }
}
