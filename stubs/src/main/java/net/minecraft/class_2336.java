// Stand-in for Minecraft's net.minecraft.block.EnderChestBlock (plain, see README).
package net.minecraft;

public class class_2336 extends class_2248 {
	public class_2336(class_4970.class_2251 settings) {
		// Declares no properties, unlike the game's ender chest, which has FACING and WATERLOGGED.
		super(settings);
	}
}
