// Stand-in for Minecraft's client.render.entity.state.PlayerEntityRenderState (plain, see README).
package net.minecraft;

public class class_10055 extends class_10034 {
	public class_2561 field_53525; // playerName (the text shown below the name)
	public int field_53528; // id (entity id)
	public boolean field_62758; // newer flag: one more label line above the name
	public class_8685 skinTextures; // host-facing: the player's skin (the game's skinTextures)
}
