// Stand-in for Minecraft's client.network.ClientPlayNetworkHandler (plain, see README).
package net.minecraft;

public class class_634 {
	public class_640 method_2871(java.util.UUID a0) { return null; } // getPlayerListEntry
	public class_637 method_2875() { return null; } // getCommandSource
	public java.util.Collection method_2880() { return null; } // getPlayerList
	public class_5455.class_6890 method_29091() { return null; } // getRegistryManager
	public void method_45729(java.lang.String a0) { } // sendChatMessage
	public void method_45730(java.lang.String a0) { } // sendChatCommand
}
