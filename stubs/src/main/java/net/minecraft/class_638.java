// Stand-in for Minecraft's client.world.ClientWorld (plain, see README).
package net.minecraft;

public class class_638 {
	public java.lang.Iterable method_18112() { return null; } // getEntities
}
