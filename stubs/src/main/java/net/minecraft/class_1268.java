// Stand-in for Minecraft's net.minecraft.util.Hand (plain, see README).
package net.minecraft;

public enum class_1268 {
	field_5808, // MAIN_HAND
	field_5810 // OFF_HAND
}
