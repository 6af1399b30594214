// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.InventoryS2CPacket (plain, see README).
package net.minecraft;

import java.util.List;

/** The full contents of a screen handler (components after comp_3837 are numbered in order, inferred). */
public record class_2649(int comp_3837, int comp_3838, List<class_1799> comp_3839, class_1799 comp_3840)
		implements class_2596<class_2602> {
}
