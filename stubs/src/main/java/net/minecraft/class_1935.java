// Stand-in for Minecraft's net.minecraft.item.ItemConvertible (plain, see README).
package net.minecraft;

public interface class_1935 {
	class_1792 method_8389(); // asItem
}
