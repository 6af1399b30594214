// Stand-in for Minecraft's network.packet.c2s.play.CloseHandledScreenC2SPacket (plain, see README).
package net.minecraft;

public class class_2815 {
}
