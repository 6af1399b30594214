// Stand-in for Minecraft's world.EntityView (plain, see README).
package net.minecraft;

public class class_1924 {
	public java.util.List method_18456() { return null; } // getPlayers
	public class_1657 method_18470(java.util.UUID a0) { return null; } // getPlayerByUuid
}
