// Stand-in for Minecraft's net.minecraft.item.HoeItem (plain, see README).
package net.minecraft;

public class class_1794 extends class_1792 {
	public class_1794(class_1792.class_1793 settings) {
		super(settings);
	}
}
