// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.TitleS2CPacket (plain, see README).
package net.minecraft;

public record class_5904(class_2561 comp_2281) implements class_2596<class_2602> {
}
