// Stand-in for Minecraft's net.minecraft.command.CommandRegistryAccess (plain, see README).
package net.minecraft;

/** Registry access handed to command registration; the mod's commands do not read it, so it has no members. */
public interface class_7157 {
}
