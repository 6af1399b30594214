// Stand-in for Minecraft's network.packet.s2c.play.SubtitleS2CPacket (plain, see README).
package net.minecraft;

public class class_5903 {
}
