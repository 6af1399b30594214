// Stand-in for Minecraft's client.gui.screen.ChatScreen (plain, see README).
package net.minecraft;

public class class_408 {
}
