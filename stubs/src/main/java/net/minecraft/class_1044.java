// Stand-in for Minecraft's client.texture.AbstractTexture (plain, see README): a texture the texture manager holds.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
	/**
	 * Releases nothing here, where the game's AbstractTexture frees its GPU texture.
	 */
	@Override
	public void close() {
	}
}
