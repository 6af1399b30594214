// Stand-in for Minecraft's net.minecraft.block.BlockRenderType (plain, see README).
package net.minecraft;

public enum class_2464 {
	field_11455, // INVISIBLE
	field_11458 // MODEL
}
