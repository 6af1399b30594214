// Stand-in for Minecraft's client.render.OverlayTexture (plain, see README).
package net.minecraft;

public class class_4608 {
	public static final int field_21444 = 10 << 16; // DEFAULT_UV (packUv(0, 10))
}
