// Stand-in for Minecraft's net.minecraft.client.network.AbstractClientPlayerEntity (plain, see README).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
	/** The skin; the game's default wide skin unless the host sets another. */
	public class_8685 skinTextures = new class_8685(new class_8685.Texture(
			class_2960.method_60656("entity/player/wide/steve"),
			class_2960.method_60656("textures/entity/player/wide/steve.png")));

	protected class_742(class_638 world, GameProfile profile) {
		super(world, profile);
	}

	/**
	 * A stored field here; Minecraft reads the player-list entry's skin.
	 */
	public class_8685 method_52814() { return skinTextures; } // getSkinTextures
}
