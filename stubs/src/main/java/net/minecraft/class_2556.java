// Stand-in for Minecraft's net.minecraft.network.message.MessageType (plain, see README).
package net.minecraft;

/** A chat message type; only its parameters are handed to chat listeners here. */
public class class_2556 {
	/** Stand-in for net/minecraft/network/message/MessageType$Parameters; the mod reads none of its members. */
	public static final class class_7602 {
	}
}
