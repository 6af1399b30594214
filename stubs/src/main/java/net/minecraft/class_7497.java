// Stand-in for Minecraft's util.ApiServices (the client's Mojang services) (plain, see README).
package net.minecraft;

import com.mojang.authlib.minecraft.MinecraftSessionService;

/**
 * The game's record has more components than this one, such as the profile repository.
 */
public record class_7497(MinecraftSessionService comp_837) { // sessionService
}
