// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.OpenScreenS2CPacket (plain, see README).
package net.minecraft;

/**
 * Holds fields only; Minecraft's packet also serializes them.
 */
public class class_3944 implements class_2596<class_2602> {
	private final int syncId;
	private final class_3917<?> type;
	private final class_2561 name;

	public class_3944(int syncId, class_3917<?> type, class_2561 name) {
		this.syncId = syncId;
		this.type = type;
		this.name = name;
	}

	public int method_17592() { return syncId; } // getSyncId
	public class_3917<?> method_17593() { return type; } // getScreenHandlerType
	public class_2561 method_17594() { return name; } // getName
}
