// Stand-in for Minecraft's net.minecraft.item.AxeItem (plain, see README).
package net.minecraft;

public class class_1743 extends class_1792 {
	public class_1743(class_1792.class_1793 settings) {
		super(settings);
	}
}
