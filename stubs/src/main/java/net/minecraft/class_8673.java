// Stand-in for Minecraft's net.minecraft.client.network.ClientCommonNetworkHandler (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_8673 {
	/** Host-facing: every packet the mod sent, in order. */
	public final List<class_2596<?>> sentPackets = new ArrayList<>();

	/** Prints "[packet] <packet>" and keeps it in sentPackets. */
	public void method_52787(class_2596<?> packet) { // sendPacket
		sentPackets.add(packet);
		System.out.println("[packet] " + packet);
	}
}
