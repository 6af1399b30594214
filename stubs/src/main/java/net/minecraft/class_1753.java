// Stand-in for Minecraft's net.minecraft.item.BowItem (plain, see README).
package net.minecraft;

public class class_1753 extends class_1792 {
	public class_1753(class_1792.class_1793 settings) {
		super(settings);
	}
}
