// Stand-in for Minecraft's client.render.OverlayTexture (plain, see README).
package net.minecraft;

public class class_4608 {
	public static int field_21444; // DEFAULT_UV
}
