// Stand-in for Minecraft's net.minecraft.block.ShulkerBoxBlock (plain, see README).
package net.minecraft;

public class class_2480 extends class_2248 {
	public class_2480(class_4970.class_2251 settings) {
		super(settings);
	}
}
