// Stand-in for Minecraft's entity.player.PlayerInventory (plain, see README).
package net.minecraft;

public class class_1661 {
	public void method_61496(int a0) { } // setSelectedSlot
}
