// Stand-in for Minecraft's net.minecraft.network.packet.c2s.play.UpdateSelectedSlotC2SPacket (plain, see README).
package net.minecraft;

/**
 * Holds the slot only, with no getter.
 */
public class class_2868 implements class_2596<class_2792> {
	private final int selectedSlot;

	public class_2868(int selectedSlot) { this.selectedSlot = selectedSlot; }

	@Override
	public String toString() { return "UpdateSelectedSlot slot=" + selectedSlot; }
}
