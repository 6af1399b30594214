// Stand-in for Minecraft's net.minecraft.network.message.SignedMessage (plain, see README).
package net.minecraft;

/** A signed chat message as it came from the server; only passed through to chat listeners here. */
public class class_7471 {
}
