// Stand-in for Minecraft's net.minecraft.util.Nameable (plain, see README).
package net.minecraft;

public interface class_1275 {
	class_2561 method_5477(); // getName

	default class_2561 method_5476() { // getDisplayName
		return method_5477();
	}
}
