// Stand-in for Minecraft's net.minecraft.block.BarrelBlock (plain, see README).
package net.minecraft;

public class class_3708 extends class_2248 {
	/**
	 * This is a plain block here; the game's barrel has facing and open states and a block entity,
	 * and it opens its inventory on use.
	 */
	public class_3708(class_4970.class_2251 settings) {
		super(settings);
	}
}
