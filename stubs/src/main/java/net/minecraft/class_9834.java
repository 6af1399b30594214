// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.SetCursorItemS2CPacket (plain, see README).
package net.minecraft;

public record class_9834(class_1799 comp_2890) implements class_2596<class_2602> {
}
