// Stand-in for Minecraft's network.packet.s2c.play.PlaySoundS2CPacket (plain, see README).
package net.minecraft;

public class class_2767 {
	public class_6880 method_11894() { return null; } // getSound
}
