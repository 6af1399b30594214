// Stand-in for Minecraft's client.network.ClientCommonNetworkHandler (plain, see README).
package net.minecraft;

public class class_8673 {
	public void method_52787(class_2596 a0) { } // sendPacket
}
