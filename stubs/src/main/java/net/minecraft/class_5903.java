// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.SubtitleS2CPacket (plain, see README).
package net.minecraft;

public record class_5903(class_2561 comp_2280) implements class_2596<class_2602> {
}
