// Stand-in for Minecraft's item.BrushItem (plain, see README).
package net.minecraft;

public class class_8162 {
}
