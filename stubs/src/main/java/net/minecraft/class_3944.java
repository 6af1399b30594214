// Stand-in for Minecraft's network.packet.s2c.play.OpenScreenS2CPacket (plain, see README).
package net.minecraft;

public class class_3944 {
	public int method_17592() { return 0; } // getSyncId
	public class_3917 method_17593() { return null; } // getScreenHandlerType
	public class_2561 method_17594() { return null; } // getName
}
