// Stand-in for Minecraft's net.minecraft.network.packet.Packet (plain, see README).
package net.minecraft;

/**
 * Declares no methods here, unlike Minecraft's Packet, which has apply and getPacketType.
 */
public interface class_2596<T extends class_2547> {
}
