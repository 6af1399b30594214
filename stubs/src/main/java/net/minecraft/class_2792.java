// Stand-in for Minecraft's net.minecraft.network.listener.ServerPlayPacketListener (plain, see README).
package net.minecraft;

/**
 * Declares no handlers, unlike Minecraft's ServerPlayPacketListener.
 */
public interface class_2792 extends class_2547 {
}
