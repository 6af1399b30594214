// Stand-in for Minecraft's net.minecraft.network.packet.c2s.play.CloseHandledScreenC2SPacket (plain, see README).
package net.minecraft;

/**
 * Has no getSyncId, unlike Minecraft's packet.
 */
public class class_2815 implements class_2596<class_2792> {
	private final int syncId;

	public class_2815(int syncId) { this.syncId = syncId; }

	@Override
	public String toString() { return "CloseHandledScreen syncId=" + syncId; }
}
