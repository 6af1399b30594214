// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender (plain, see README).
package net.fabricmc.fabric.api.networking.v1;

/** Handed to connection listeners; the mod sends nothing through it, so it has no members here. */
public interface PacketSender {
}
