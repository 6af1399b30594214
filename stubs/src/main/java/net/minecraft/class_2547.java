// Stand-in for Minecraft's net.minecraft.network.listener.PacketListener (plain, see README).
package net.minecraft;

/**
 * Declares no methods here, unlike Minecraft's PacketListener.
 */
public interface class_2547 {
}
