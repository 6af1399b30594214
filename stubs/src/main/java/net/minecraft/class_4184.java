// Stand-in for Minecraft's client.render.Camera (plain, see README).
package net.minecraft;

public class class_4184 {
	public float method_19329() { return (float) 0; } // getPitch
	public float method_19330() { return (float) 0; } // getYaw
}
