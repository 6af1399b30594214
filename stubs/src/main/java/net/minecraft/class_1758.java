// Stand-in for Minecraft's net.minecraft.item.OnAStickItem (plain, see README).
package net.minecraft;

public class class_1758<T> extends class_1792 {
	public class_1758(class_1792.class_1793 settings) {
		super(settings);
	}
}
