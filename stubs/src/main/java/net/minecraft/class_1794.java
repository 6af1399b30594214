// Stand-in for Minecraft's item.HoeItem (plain, see README).
package net.minecraft;

public class class_1794 {
}
