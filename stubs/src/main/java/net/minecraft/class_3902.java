// Stand-in for Minecraft's net.minecraft.util.Unit (plain, see README).
package net.minecraft;

public enum class_3902 {
	field_17274 // INSTANCE
}
