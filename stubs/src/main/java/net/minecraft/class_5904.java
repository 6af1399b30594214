// Stand-in for Minecraft's network.packet.s2c.play.TitleS2CPacket (plain, see README).
package net.minecraft;

public class class_5904 {
}
