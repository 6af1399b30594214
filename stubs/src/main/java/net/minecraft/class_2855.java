// Stand-in for Minecraft's network.packet.c2s.play.RenameItemC2SPacket (plain, see README).
package net.minecraft;

public class class_2855 {
}
