// Stand-in for Minecraft's item.OnAStickItem (plain, see README).
package net.minecraft;

public class class_1758 {
}
