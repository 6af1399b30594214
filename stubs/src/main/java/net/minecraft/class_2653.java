// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.ScreenHandlerSlotUpdateS2CPacket (plain, see README).
package net.minecraft;

public class class_2653 implements class_2596<class_2602> {
	private final int syncId;
	private final int revision;
	private final int slot;
	private final class_1799 stack;

	public class_2653(int syncId, int revision, int slot, class_1799 stack) {
		this.syncId = syncId;
		this.revision = revision;
		this.slot = slot;
		// Stores the stack as given, while Minecraft's packet stores a copy.
		this.stack = stack;
	}

	public int method_11452() { return syncId; } // getSyncId
	public int method_37439() { return revision; } // getRevision
	public int method_11450() { return slot; } // getSlot
	public class_1799 method_11449() { return stack; } // getStack
}
