// Stand-in for Minecraft's client.network.PlayerListEntry (plain, see README).
package net.minecraft;

public class class_640 {
	public int method_2959() { return 0; } // getLatency
	public com.mojang.authlib.GameProfile method_2966() { return null; } // getProfile
	public class_2561 method_2971() { return null; } // getDisplayName
}
