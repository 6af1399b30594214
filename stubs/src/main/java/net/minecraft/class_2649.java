// Stand-in for Minecraft's network.packet.s2c.play.InventoryS2CPacket (plain, see README).
package net.minecraft;

public class class_2649 {
}
