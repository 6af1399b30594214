// Stand-in for Minecraft's client.network.AbstractClientPlayerEntity (plain, see README).
package net.minecraft;

public class class_742 {
	public class_8685 method_52814() { return null; } // getSkinTextures
}
