// Stand-in for Minecraft's item.BlockItem (plain, see README).
package net.minecraft;

public class class_1747 {
}
