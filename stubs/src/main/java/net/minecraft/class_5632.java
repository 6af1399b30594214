// Stand-in for Minecraft's item.tooltip.TooltipData (plain, see README).
package net.minecraft;

public class class_5632 {
}
