// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.OverlayMessageS2CPacket (plain, see README).
package net.minecraft;

public record class_5894(class_2561 comp_2279) implements class_2596<class_2602> {
}
