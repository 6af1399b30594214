// Stand-in for Mojang authlib's com.mojang.authlib.minecraft.MinecraftSessionService (plain, see README).
package com.mojang.authlib.minecraft;

import java.util.UUID;

/** Tells the session server that a player joins a server. */
public interface MinecraftSessionService {
	void joinServer(UUID profileId, String authenticationToken, String serverId);
}
