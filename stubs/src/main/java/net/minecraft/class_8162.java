// Stand-in for Minecraft's net.minecraft.item.BrushItem (plain, see README).
package net.minecraft;

public class class_8162 extends class_1792 {
	public class_8162(class_1792.class_1793 settings) {
		super(settings);
	}
}
