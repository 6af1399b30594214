// Stand-in for Minecraft's net.minecraft.client.network.PlayerListEntry (plain, see README).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
	private final GameProfile profile;
	/** Host-facing: the tab-list name, null for the plain profile name. */
	public class_2561 displayName;
	/** Host-facing: the ping in milliseconds. */
	public int latency;

	public class_640(GameProfile profile) { this.profile = profile; }

	public GameProfile method_2966() { return profile; } // getProfile
	public class_2561 method_2971() { return displayName; } // getDisplayName
	public int method_2959() { return latency; } // getLatency
}
