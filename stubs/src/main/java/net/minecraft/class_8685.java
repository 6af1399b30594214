// Stand-in for Minecraft's net.minecraft.client.util.SkinTextures (plain, see README).
package net.minecraft;

/**
 * The game's record also holds cape, elytra, model and a secure flag.
 */
public record class_8685(class_8685.Texture comp_1626) {
	/** Stand-in for the body texture asset (its id and its texture path); the mod never names this type. */
	public record Texture(class_2960 id, class_2960 comp_3627) {
	}
}
