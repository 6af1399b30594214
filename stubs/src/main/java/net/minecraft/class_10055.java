// Stand-in for Minecraft's client.render.entity.state.PlayerEntityRenderState (plain, see README).
package net.minecraft;

public class class_10055 {
	public class_2561 field_53525; // playerName
	public int field_53528; // id
}
