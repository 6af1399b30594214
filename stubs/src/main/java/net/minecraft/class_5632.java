// Stand-in for Minecraft's net.minecraft.item.tooltip.TooltipData (plain, see README).
package net.minecraft;

public interface class_5632 {
}
